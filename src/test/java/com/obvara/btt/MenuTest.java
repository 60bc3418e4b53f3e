/*
 * Robolectric tests for the options menu and for the personal-data form shown in MainActivity.
 * obreFormulari opens the form through action_settings, and omple fills fields given as id/text
 * pairs. desa presses the fab, waits for the saved notice read by missatge, then reloads the first
 * record from dades_App.xml. The form tests cover stored data shown on opening, the order of
 * validation messages, the user id returned by the server, and keeping personal values out of the
 * system log. The other tests drive the apps, share and terms entries and check the intents or
 * views they produce.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

public class MenuTest extends ProvaApp {

    @Test
    public void lesDadesPersonalsEsMostrenIEsDesen() {
        // A record is stored directly through Utils.GuardaDadesApp before the activity starts, so
        // the form must show it when it opens.
        Dades_App desades = new Dades_App();
        desades.Data[Dades_App.DATO_INT_NOM] = "Marta";
        desades.Data[Dades_App.DATO_INT_COGNOM] = "Vidal Roca";
        desades.Data[Dades_App.DATO_INT_POBLACIO] = "Girona";
        desades.Data[Dades_App.DATO_INT_EMAIL] = "marta@mail.example";
        desades.Data[Dades_App.DATO_INT_NAIXEMENT] = "05-06-1990";
        desades.Data[Dades_App.DATO_INT_DNI] = "12345678Z";
        ArrayList<Dades_App> llista = new ArrayList<>();
        llista.add(desades);
        new Utils().GuardaDadesApp(RuntimeEnvironment.getApplication(), "dades_App.xml", "dades", llista);

        MainActivity activitat = obreFormulari();
        assertTrue(visible(activitat) instanceof DadesPersonalsFragment);
        assertEquals(activitat.getString(R.string.mnu_configuracio), activitat.getSupportActionBar().getTitle());
        assertEquals("Marta", text(activitat, R.id.edtNom));
        assertEquals("12345678Z", text(activitat, R.id.edtDNI));
        assertEquals("05-06-1990", text(activitat, R.id.EdtDataNaixement));

        // Only the EdtLlicencia field changes. After saving, its text is found in
        // DATO_INT_POBLACIO, and the untouched name is kept.
        omple(activitat, R.id.EdtLlicencia, "Figueres");
        Dades_App dades = desa(activitat);
        assertEquals("Figueres", dades.Data[Dades_App.DATO_INT_POBLACIO]);
        assertEquals("Marta", dades.Data[Dades_App.DATO_INT_NOM]);
        // The stored user id is compared after trim, so padding around it does not matter.
        assertEquals("1", dades.Data[Dades_App.DATO_INT_ID_USUARI].trim());
    }

    @Test
    public void elFormulariComprovaElsCampsEnOrdre() {
        MainActivity activitat = obreFormulari();
        String data = activitat.getString(R.string.txtDataNaixement) + " (dd-mm-aaaa) " + activitat.getString(R.string.infoIncorrecto);
        String buit = " " + activitat.getString(R.string.infobuit);
        // Fields are never cleared between steps, so each step keeps earlier values and the toast
        // names the first field still invalid. Three birth dates are rejected: empty, with
        // slashes, and a dashed 1930 date. A DNI with the wrong letter gets infoIncorrecto, while
        // the right one moves the check on to the name.
        Object[][] passos = {
                {R.id.EdtDataNaixement, "", data},
                {R.id.EdtDataNaixement, "05/06/1990", data},
                {R.id.EdtDataNaixement, "05-06-1930", data},
                {R.id.EdtDataNaixement, "05-06-1990", activitat.getString(R.string.txtEmail) + buit},
                {R.id.edtEmail, "anna@mail.example", activitat.getString(R.string.txtDNI) + buit},
                {R.id.edtDNI, "12345678A", activitat.getString(R.string.txtDNI) + " " + activitat.getString(R.string.infoIncorrecto)},
                {R.id.edtDNI, "12345678Z", activitat.getString(R.string.txtNom) + buit},
                {R.id.edtNom, "Anna", activitat.getString(R.string.txtCognom) + buit},
                {R.id.edtCognom, "Soler", activitat.getString(R.string.txtPoblacio) + buit}};
        for (Object[] pas : passos) {
            omple(activitat, pas[0], pas[1]);
            activitat.findViewById(R.id.fab).performClick();
            // The value just entered is the failure message, so a failing step shows which input
            // caused it.
            assertEquals((String) pas[1], pas[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void unUsuariNouRepElSeuIdentificador() throws Exception {
        // n is an 8-digit number from 10000000 to 99999998, so each run very likely creates a user
        // the server does not already hold.
        int n = 10000000 + new Random().nextInt(89999999);
        // The letter appended is the one at n mod 23 in the table, and the save below must succeed
        // with it.
        String dni = n + "" + "TRWAGMYFPDXBNJZSQVHLCKE".charAt(n % 23);
        MainActivity activitat = obreFormulari();
        omple(activitat, R.id.EdtDataNaixement, "05-06-1990", R.id.edtEmail, "nou@mail.example", R.id.edtDNI, dni,
                R.id.edtNom, "Nou", R.id.edtCognom, "Usuari" + n, R.id.EdtLlicencia, "Reus");
        Dades_App dades = desa(activitat);

        // The surname carries n, so the query names this run's user. The reply must equal the id
        // the form stored and be greater than 1.
        String consulta = "nom=Nou&cognoms=Usuari" + n;
        // The server is asked directly, outside the app, using the same URL prefix the fragment
        // uses.
        try (InputStream resposta = new URL(DadesPersonalsFragment.ADREÇA_ID_USUARI + consulta).openStream()) {
            String id = new String(resposta.readAllBytes(), StandardCharsets.UTF_8).trim();
            assertEquals(id, dades.Data[Dades_App.DATO_INT_ID_USUARI].trim());
            assertTrue(id, Integer.parseInt(id) > 1);
        }
    }

    @Test
    public void lesAppsRecomanadesObrenLaSevaFitxa() {
        MainActivity activitat = obreApp();
        activitat.onOptionsItemSelected(new RoboMenuItem(R.id.action_apps));
        shadowOf(Looper.getMainLooper()).idle();
        AppsFragment apps = (AppsFragment) visible(activitat);
        ListView llista = (ListView) apps.getView().findViewById(R.id.lstEvent);
        // The adapter is set after the fragment appears, so the test waits for both the adapter
        // and a non-empty count.
        espera(() -> llista.getAdapter() != null && llista.getCount() > 0);
        ArrayList<String> noms = new ArrayList<>();
        // Each row is built through the adapter rather than read from child views, so rows off
        // screen are included.
        for (int i = 0; i < llista.getCount(); i++)
            noms.add(((TextView) llista.getAdapter().getView(i, null, llista).findViewById(R.id.txtNomApp)).getText().toString());
        // Two expected entries must be listed and one must be absent.
        assertTrue(noms.toString(), noms.contains("Running Obvara") && noms.contains("Esportius") && !noms.contains("Courses Populaires"));

        int posicio = noms.indexOf("Running Obvara");
        // Clicking the entry must open its store page with ACTION_VIEW.
        llista.performItemClick(null, posicio, posicio);
        Intent obert = shadowOf(activitat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, obert.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.obvara.running", obert.getDataString());
    }

    @Test
    public void senseServidorLesAppsAvisenDelError() {
        MainActivity activitat = obreApp();
        // The event list is loaded before the server stops, so the error toast can only come from
        // the apps request.
        espera(() -> ((ListView) activitat.findViewById(R.id.lstEvent)).getCount() > 0);
        Servidor.atura();
        activitat.onOptionsItemSelected(new RoboMenuItem(R.id.action_apps));
        espera(() -> "Error de comunicación".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void compartirEnviaElEnllacDeLaApp() {
        MainActivity activitat = obreApp();
        activitat.onOptionsItemSelected(new RoboMenuItem(R.id.action_compartir));
        Intent enviat = shadowOf(activitat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, enviat.getAction());
        assertEquals("text/plain", enviat.getType());
        // Only the link prefix is checked, not the package id after it.
        assertTrue(enviat.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void elsTermesMostrenElSeuText() {
        MainActivity activitat = obreApp();
        activitat.onOptionsItemSelected(new RoboMenuItem(R.id.action_termes));
        TeminosActivity termes = segueix(activitat, TeminosActivity.class);
        // android.R.id.content holds the inflated layout. Its first child's first child is the
        // TextView with the terms.
        ViewGroup contingut = (ViewGroup) ((ViewGroup) termes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(termes.getString(R.string.txtTermes), ((TextView) contingut.getChildAt(0)).getText().toString());
    }

    static MainActivity obreFormulari() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        // Settings opens only after the event list has rows. The looper is then idled so the form
        // fragment is attached before fields are looked up.
        espera(() -> events.getCount() > 0);
        activitat.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        shadowOf(Looper.getMainLooper()).idle();
        return activitat;
    }

    /** Omple els camps donats com a parells id, text. */
    static void omple(MainActivity activitat, Object... camps) {
        // camps must alternate an Integer id and a String. An odd count throws at camps[i + 1].
        for (int i = 0; i < camps.length; i += 2)
            ((EditText) activitat.findViewById((Integer) camps[i])).setText((String) camps[i + 1]);
    }

    /** Envia el formulari, espera l'avís de dades desades i torna el que ha quedat a dades_App.xml. */
    static Dades_App desa(MainActivity activitat) {
        String desat = activitat.getString(R.string.InfoDadesOK);
        activitat.findViewById(R.id.fab).performClick();
        // dades_App.xml is read only after the saved notice appears, so it holds this save's
        // values.
        espera(() -> desat.equals(missatge()));
        ArrayList<Dades_App> llista = new ArrayList<>();
        new Utils().cargarDadesApp(activitat, "dades_App.xml", llista);
        // Only the first record is returned. An empty file would throw IndexOutOfBoundsException.
        return llista.get(0);
    }

    /**
     * Returns null when there is no toast, the toast has no view, or the view lacks
     * R.id.toastMessage, so espera can poll it before any toast exists.
     */
    static String missatge() {
        Toast avis = ShadowToast.getLatestToast();
        View vista = avis == null ? null : avis.getView();
        TextView text = vista == null ? null : (TextView) vista.findViewById(R.id.toastMessage);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void lesDadesPersonalsNoQuedenAlRegistreDelSistema() {
        MainActivity activitat = obreFormulari();
        omple(activitat, R.id.EdtDataNaixement, "14-03-1987", R.id.edtEmail, "pere@mail.example", R.id.edtDNI, "87654321X",
                R.id.edtNom, "Pere", R.id.edtCognom, "Serra", R.id.EdtLlicencia, "Olot", R.id.edtTelefon, "972000111");
        assertEquals("87654321X", desa(activitat).Data[Dades_App.DATO_INT_DNI]);
        // Every log line Robolectric captured during the test, under any tag, is searched for the
        // DNI, email, phone and birth year just saved.
        for (org.robolectric.shadows.ShadowLog.LogItem linia : org.robolectric.shadows.ShadowLog.getLogs())
            for (String dada : new String[]{"87654321X", "pere@mail.example", "972000111", "1987"})
                assertTrue(linia.tag + ": " + linia.msg, !linia.msg.contains(dada));
    }
}
