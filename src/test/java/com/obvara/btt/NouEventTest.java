/*
 * Robolectric tests for the new-event form in drawer section 4 of MainActivity. omple fills date,
 * web, name, place and email, and always adds a distance and community position CEUTA. The fab
 * sends the form, and dialegFinal separates the result dialog from the progress dialog shown while
 * sending. The tests check that an accepted event appears under its community, that leaving
 * mid-send does not crash, the order of field checks, the offline notice, and the error toast for
 * a rejected event.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NouEventTest extends ProvaApp {

    /**
     * The same spinner position is used in the form's community spinner and in the list's, so the
     * sent event is looked for where it was filed.
     */
    static final int CEUTA = 17;

    @Test
    public void unEventEnviatSurtALaLlistaDeLaSevaComunitat() {
        MainActivity activitat = obreApp();
        triaSeccio(activitat, 4);
        // nanoTime makes the name unique, so the lookup finds this run's event and not one left by
        // an earlier run.
        String sNom = "Cursa Alta " + System.nanoTime();
        // The web address carries & and =, and these must come back unchanged in DATO_INT_WEB.
        omple(activitat, avui(), "http://races.example/alta?cursa=1&any=2", sNom, "Ceuta", "alta@mail.example");
        activitat.findViewById(R.id.fab).performClick();
        espera(() -> dialegFinal() != null);
        assertEquals(activitat.getString(R.string.InfoAltaOK), shadowOf(dialegFinal()).getMessage().toString());

        // Section 0 is the event list, and selecting the same community position loads the events
        // the new one was filed under.
        triaSeccio(activitat, 0);
        ((Spinner) activitat.findViewById(R.id.spnComunitats)).setSelection(CEUTA);
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> posicio(events, sNom) >= 0);
        CursesFragment curses = (CursesFragment) visible(activitat);
        // The row position indexes CursesFragment.Llistat_events directly, which relies on the
        // list and the model keeping the same order.
        assertEquals("5", curses.Llistat_events.get(posicio(events, sNom)).Data[Dades_Comunitat_App.DATO_INT_FONT]);
        assertEquals("http://races.example/alta?cursa=1&any=2", curses.Llistat_events.get(posicio(events, sNom)).Data[Dades_Comunitat_App.DATO_INT_WEB]);
    }

    @Test
    public void sortirDeLAppAbansDelResultatNoFalla() {
        // The controller is kept so the activity can be paused, stopped and destroyed right after
        // sending.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        triaSeccio(app.get(), 4);
        omple(app.get(), avui(), "http://races.example/sortida", "Cursa Sortida " + System.nanoTime(), "Ceuta", "sortida@mail.example");
        app.get().findViewById(R.id.fab).performClick();
        app.pause().stop().destroy();
        // The test waits for the send flag to clear after destruction, then runs 3 more seconds of
        // looper time. It passes if the late result throws nothing.
        espera(() -> !app.get().nFragment.bEnviantDades);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void elFormulariComprovaElsCampsEnOrdre() {
        MainActivity activitat = obreApp();
        triaSeccio(activitat, 4);
        String sBuit = " " + activitat.getString(R.string.infobuit);
        String sDataMal = activitat.getString(R.string.txtDataAlta) + " " + activitat.getString(R.string.infoIncorrecto);
        // Each row holds date, web, name, place, email and the expected toast. The dates fail as a
        // single-digit day, day 32 and month 13. The later rows each blank one field, which shows
        // the check order web, name, place, email.
        String[][] casos = {
                {"5-11", "w", "n", "l", "e", sDataMal},
                {"32-01", "w", "n", "l", "e", sDataMal},
                {"01-13", "w", "n", "l", "e", sDataMal},
                {avui(), "", "n", "l", "e", activitat.getString(R.string.txtWeb) + sBuit},
                {avui(), "w", "", "l", "e", activitat.getString(R.string.txtNomEvent) + sBuit},
                {avui(), "w", "n", "", "e", activitat.getString(R.string.txtLloc) + sBuit},
                {avui(), "w", "n", "l", "", activitat.getString(R.string.txtEmail) + sBuit}};
        for (String[] cas : casos) {
            omple(activitat, cas[0], cas[1], cas[2], cas[3], cas[4]);
            // The toast record is reset so a toast from the previous case cannot satisfy the
            // assertion.
            ShadowToast.reset();
            activitat.findViewById(R.id.fab).performClick();
            assertEquals(cas[0] + "|" + cas[1] + "|" + cas[2] + "|" + cas[3] + "|" + cas[4], cas[5], ShadowToast.getTextOfLatestToast());
        }

        // With no active network the form must stop before sending: the offline toast shows and no
        // dialog opens.
        shadowOf((ConnectivityManager) activitat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        omple(activitat, avui(), "w", "n", "l", "e");
        activitat.findViewById(R.id.fab).performClick();
        assertEquals(activitat.getString(R.string.InfoNotOnline), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void unaRespostaMalMostraElError() {
        MainActivity activitat = obreApp();
        triaSeccio(activitat, 4);
        // "31-02" passes the form's checks, so the request is sent, and the reply must end in the
        // ErrorAlta toast with no result dialog.
        omple(activitat, "31-02", "http://races.example/mal", "Cursa Impossible", "Ceuta", "mal@mail.example");
        activitat.findViewById(R.id.fab).performClick();
        espera(() -> activitat.getString(R.string.ErrorAlta).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialegFinal() == null);
    }

    static void omple(MainActivity activitat, String sData, String sWeb, String sNom, String sLloc, String sEmail) {
        int[] camps = {R.id.EdtDataEvent, R.id.EdtWebEvent, R.id.EdtNomEvent, R.id.EdtPoblacio, R.id.EdtEmail};
        String[] valors = {sData, sWeb, sNom, sLloc, sEmail};
        for (int i = 0; i < camps.length; i++)
            ((EditText) activitat.findViewById(camps[i])).setText(valors[i]);
        ((EditText) activitat.findViewById(R.id.EdtDistanciaEvent)).setText("10 km");
        ((Spinner) activitat.findViewById(R.id.spnComunitatsEvent)).setSelection(CEUTA);
    }

    /**
     * Returns today as zero-padded dd-MM, the format the form accepts.
     */
    static String avui() {
        Calendar c = Calendar.getInstance();
        return String.format("%02d-%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1);
    }

    /** El diàleg que mostra el resultat, no el de progrés. */
    static AlertDialog dialegFinal() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. A dialog no
        // longer showing also counts as none.
        return d instanceof ProgressDialog || d == null || !d.isShowing() ? null : d;
    }
}
