/*
 * Hosts a single DescripcioFragment, passing it the event from the EVENT extra under
 * DescripcioFragment.DATO_EVENT.
 */
package com.obvara.btt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Mostra DescripcioFragment per a l'event que arriba a l'extra EVENT.
 */
public class DescripcioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contenidor);

        // Only on first creation: after recreation the fragment manager restores the fragment with
        // its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable(DescripcioFragment.DATO_EVENT, getIntent().getSerializableExtra("EVENT"));
            DescripcioFragment fragment = new DescripcioFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
