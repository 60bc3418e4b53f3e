/*
 * Robolectric tests of MainActivity's two ranked lists: section 1 (vFragment, visit counts, eye
 * icon) and section 2 (lFragment, likes, heart icon). A test opens the activity, picks a section,
 * reads an event's counter from its row and taps the row to open its DescripcioFragment. It then
 * checks that both the detail and a newly opened activity show the counter raised by one. Further
 * tests check which saved events appear, and that AsyncTask results arriving after the activity is
 * destroyed do not fail. Conditions are handed to espera, and the main looper is idled after
 * clicks and back presses so fragment transactions have run before views are checked.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class VistosLikesTest extends ProvaApp {

    static final String SEVILLA = "Carrera Nocturna de Sevilla";
    static final String MERCE = "Cursa de la Mercè";
    /**
     * Used only in the filtering test, where it must never appear in either section.
     */
    static final String DESCONEGUDA = "Cursa Que Ningú Ha Comptat";

    @Test
    public void obrirUnDelsMesVistosLiSumaUnaVisita() {
        // Waits for the main event list to have rows before any section is picked.
        MainActivity activitat = obreAmbEvents();
        ListView lv = llista(activitat, 1);
        int abans = comptador(lv, 1, SEVILLA);
        DescripcioFragment detall = toca(activitat, lv, SEVILLA);
        // Opening the detail alone must raise the visit count: if the list showed 7, txtVisi must
        // reach 8.
        esperaText(detall, R.id.txtVisi, abans + 1);
        tornaALaLlista(activitat, detall, activitat.vFragment);
        // A fresh activity must also show the raised count, so the increment is not limited to the
        // open detail.
        assertEquals(abans + 1, comptador(llista(obreAmbEvents(), 1), 1, SEVILLA));
    }

    @Test
    public void unLikeAUnDelsMesEstimatsLiSumaUnLike() {
        MainActivity activitat = obreAmbEvents();
        ListView lv = llista(activitat, 2);
        int abans = comptador(lv, 2, SEVILLA);
        DescripcioFragment detall = toca(activitat, lv, SEVILLA);
        // One click on the star likes the event, and txtLike must then read one more than the list
        // showed.
        detall.getView().findViewById(R.id.star_button).performClick();
        esperaText(detall, R.id.txtLike, abans + 1);
        tornaALaLlista(activitat, detall, activitat.lFragment);
        assertEquals(abans + 1, comptador(llista(obreAmbEvents(), 2), 2, SEVILLA));
    }

    @Test
    public void nomesSurtenElsQueVenenIQueElServidorComptaPelNom() {
        ArrayList<Dades_Comunitat_App> events = new ArrayList<Dades_Comunitat_App>();
        // Three events for region 8 (saved as Cataluna.json in UtilsTest): MERCE yesterday in
        // Ahir, MERCE in five days in Futur, and DESCONEGUDA in five days in Futur.
        events.add(event(MERCE, -1, "Ahir"));
        events.add(event(MERCE, 5, "Futur"));
        events.add(event(DESCONEGUDA, 5, "Futur"));
        new Utils().Guarda_JSON(RuntimeEnvironment.getApplication(), 8, events);
        MainActivity activitat = obreApp();
        for (int seccio = 1; seccio <= 2; seccio++) {
            ListView lv = llista(activitat, seccio);
            List<String> meves = new ArrayList<String>();
            for (int i = 0; i < lv.getCount(); i++) {
                // getView with a null convertView inflates a fresh row, so its texts can be read
                // without the list being laid out.
                View fila = lv.getAdapter().getView(i, null, lv);
                String nom = text(fila, R.id.text);
                if (nom.equals(MERCE) || nom.equals(DESCONEGUDA))
                    meves.add(nom + "|" + text(fila, R.id.txtAdapCiutat));
            }
            // In both sections only the future MERCE event may appear; the past one and the
            // uncounted name are left out.
            assertEquals("secció " + seccio, List.of(MERCE + "|Futur"), meves);
            assertTrue(comptador(lv, seccio, MERCE) > 0);
        }
    }

    @Test
    public void sortirDeLAppAbansDeLaRespostaNoFalla() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        List<Runnable> consultes = new ArrayList<Runnable>();
        // From here on, AsyncTask background work is queued in consultes instead of run, so it can
        // be released after the activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(consultes::add);
        triaSeccio(app.get(), 1);
        VistosFragment vistos = app.get().vFragment;
        // The activity is destroyed while the queued work has not yet run.
        app.pause().stop().destroy();
        // Running the queued work and idling the main looper delivers results to a destroyed
        // activity. The test passes if nothing throws and vistos still fills its list.
        consultes.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vistos.Llistat_vistos.size() > 0);
    }

    static MainActivity obreAmbEvents() {
        MainActivity activitat = obreApp();
        final ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> events.getCount() > 0);
        return activitat;
    }

    static ListView llista(MainActivity activitat, int seccio) {
        triaSeccio(activitat, seccio);
        // Section 1 selects the visited list; any other value selects the liked list.
        final ListView lv = seccio == 1 ? activitat.vFragment.lv : activitat.lFragment.lv;
        // Returns only once the list has an adapter, since comptador and toca read rows through
        // it.
        espera(() -> lv.getAdapter() != null);
        return lv;
    }

    /** El comptador de la fila de l'event, comprovant que porta la icona de la secció (ull o cor). */
    static int comptador(ListView lv, int seccio, String nom) {
        View fila = lv.getAdapter().getView(posicio(lv, nom), null, lv);
        ImageView icona = (ImageView) fila.findViewById(R.id.imgfletxa);
        assertEquals(seccio == 1 ? android.R.drawable.ic_menu_view : R.drawable.heart_on,
                shadowOf(icona.getDrawable()).getCreatedFromResId());
        // txtNum must hold a plain integer; anything else throws NumberFormatException and fails
        // the test.
        return Integer.parseInt(text(fila, R.id.txtNum));
    }

    static DescripcioFragment toca(MainActivity activitat, ListView lv, String nom) {
        int posicio = posicio(lv, nom);
        // The row position is also passed as the item id; no row view is given for the click.
        lv.performItemClick(null, posicio, posicio);
        // Idling runs the fragment transaction that the click started, so the detail is then in
        // the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        DescripcioFragment detall = null;
        // Keeps the last DescripcioFragment found; if there is none, obert.getId() below throws
        // NullPointerException.
        for (Fragment f : activitat.getSupportFragmentManager().getFragments())
            if (f instanceof DescripcioFragment)
                detall = (DescripcioFragment) f;
        final DescripcioFragment obert = detall;
        assertEquals(R.id.container, obert.getId());
        assertEquals(nom, text(obert.getView(), R.id.txtTitol));
        // Returns only after the detail has loaded its visit list and is no longer sending data,
        // so a later counter check or click does not overlap that request.
        espera(() -> obert.Llistat_visites.size() > 0 && !obert.bEnviantDades);
        return obert;
    }

    static void esperaText(DescripcioFragment detall, int id, int valor) {
        // The wanted count is compared as text, so 8 must show as "8".
        espera(() -> text(detall.getView(), id).equals("" + valor));
    }

    static void tornaALaLlista(MainActivity activitat, DescripcioFragment detall, Fragment llista) {
        // Back removes the detail; after idling, the detail must be detached and the given list
        // fragment visible again.
        activitat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detall.isAdded());
        assertTrue(llista.isVisible());
    }

    static Dades_Comunitat_App event(String nom, int dies, String ciutat) {
        Calendar dia = Calendar.getInstance();
        // Calendar.add rolls over month and year, so a negative or large day offset still gives a
        // valid date.
        dia.add(Calendar.DAY_OF_MONTH, dies);
        Dades_Comunitat_App event = new Dades_Comunitat_App();
        event.Data[Dades_Comunitat_App.DATO_INT_NOM] = nom;
        event.Data[Dades_Comunitat_App.DATO_INT_CIUTAT] = ciutat;
        event.Data[Dades_Comunitat_App.DATO_INT_DIA] = "" + dia.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the +1 for the stored month number.
        event.Data[Dades_Comunitat_App.DATO_INT_MES] = "" + (dia.get(Calendar.MONTH) + 1);
        event.Data[Dades_Comunitat_App.DATO_INT_ANY] = "" + dia.get(Calendar.YEAR);
        // The date text is day/month/year built from the three fields above, without zero padding.
        event.Data[Dades_Comunitat_App.DATO_INT_DATA] = event.Data[Dades_Comunitat_App.DATO_INT_DIA] + "/" + event.Data[Dades_Comunitat_App.DATO_INT_MES] + "/" + event.Data[Dades_Comunitat_App.DATO_INT_ANY];
        // Every event from this helper gets the same font, 6.
        event.Data[Dades_Comunitat_App.DATO_INT_FONT] = "6";
        event.Data[Dades_Comunitat_App.DATO_INT_SRC] = "http://server.example/imatges/prova.png";
        return event;
    }
}
