/*
 * Displays the activity_avis layout as a static screen; the activity does nothing beyond setting
 * that content view.
 */
package com.obvara.btt;

import android.app.Activity;
import android.os.Bundle;

public class TeminosActivity extends Activity
{
    ///////////////////// Rutines Android
    //////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avis);
    }
}
