package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import servidor.Servidor;

/**
 * Base de les proves: fa la part del host (memòria externa muntada, servidor de prova en marxa) i
 * obre l'app com el llançador.
 */
@RunWith(CorredorRobolectric.class)
public abstract class ProvaApp {

    @Before
    public void preparaHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Servidor.arrenca();
    }

    static MainActivity obreApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Fa córrer el fil principal (i el seu rellotge) fins que es compleix la condició. */
    static void espera(BooleanSupplier condicio) {
        long limit = System.currentTimeMillis() + 20000;
        while (!condicio.getAsBoolean()) {
            if (System.currentTimeMillis() > limit)
                fail("La condició no s'ha complert a temps");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Obre, com ho faria el sistema, l'activitat que des acaba de llançar. */
    static <T extends Activity> T segueix(Activity des, Class<T> classe) {
        Intent intent = shadowOf(des).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** Toca l'event número posicio de la secció d'events i obre la seva descripció. */
    static DescripcioActivity obreDetall(MainActivity activitat, int posicio) {
        final ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> events.getCount() > posicio);
        events.performItemClick(null, posicio, posicio);
        return segueix(activitat, DescripcioActivity.class);
    }

    /** La fila de la llista d'events que comença pel nom, o -1. */
    static int posicio(ListView events, String nom) {
        for (int i = 0; i < events.getCount(); i++)
            if (text(events.getAdapter().getView(i, null, events), R.id.text).startsWith(nom))
                return i;
        return -1;
    }

    /** Toca l'event de la secció d'events que porta aquest nom i obre la seva descripció. */
    static DescripcioActivity obreEvent(MainActivity activitat, String nom) {
        final ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> posicio(events, nom) >= 0);
        return obreDetall(activitat, posicio(events, nom));
    }

    /** Espera que la descripció hagi acabat de carregar: detalls, comentaris i comptadors. */
    static DescripcioFragment esperaDetall(DescripcioActivity detall) {
        final DescripcioFragment fragment = (DescripcioFragment) detall.getSupportFragmentManager().findFragmentById(R.id.container);
        espera(() -> fragment.Llistat_visites.size() > 0 && !fragment.bEnviantDades);
        return fragment;
    }

    /** El fragment de la secció que es veu al contenidor de MainActivity. */
    static Fragment visible(MainActivity activitat) {
        Fragment darrer = null;
        for (Fragment f : activitat.getSupportFragmentManager().getFragments())
            if (f != null && f.isVisible() && f.getId() == R.id.container)
                darrer = f;
        return darrer;
    }

    static String text(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static String text(Activity activitat, int id) {
        return ((TextView) activitat.findViewById(id)).getText().toString();
    }

    /** Toca l'entrada del calaix de navegació, com un usuari. */
    static void triaSeccio(MainActivity activitat, int posicio) {
        ListView menu = (ListView) activitat.findViewById(R.id.navigation_drawer);
        menu.performItemClick(menu.getChildAt(posicio), posicio, posicio);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
