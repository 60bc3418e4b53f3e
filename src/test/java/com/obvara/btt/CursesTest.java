/*
 * Exercises the events section against the test server: listing a community's upcoming events, an
 * empty community, a stopped server, two quick selections, keeping personal data across a
 * community change and adding favourites once. The static helpers read stored app data, render a
 * row by event name and build the expected date text.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

public class CursesTest extends ProvaApp {

    @Test
    public void triarUnaComunitatLlistaElsSeusEventsQueVenen() {
        MainActivity activitat = obreApp();
        Spinner comunitats = (Spinner) activitat.findViewById(R.id.spnComunitats);
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        // 19 communities; position 8 is checked by its label and flag drawable.
        assertEquals(19, comunitats.getCount());
        View bandera = comunitats.getAdapter().getView(8, null, comunitats);
        assertEquals("Cataluña", text(bandera, R.id.txtComunitat));
        assertEquals(R.drawable.catalunya72, shadowOf(((ImageView) bandera.findViewById(R.id.imgBandera)).getDrawable()).getCreatedFromResId());
        // Rows arrive asynchronously, so the test waits for a known name before reading them.
        espera(() -> fila(events, "Carrera Nocturna de Sevilla") != null);

        View sevilla = fila(events, "Carrera Nocturna de Sevilla");
        // The row title joins the event name and its first modality with a comma.
        assertEquals("Carrera Nocturna de Sevilla,Asfalto", text(sevilla, R.id.text));
        assertEquals(dataDaquiA(9), text(sevilla, R.id.textdata));
        assertEquals("Sevilla (8 km)", text(sevilla, R.id.txtAdapCiutat));
        // An event without a discount hides the discount text.
        assertEquals(View.INVISIBLE, sevilla.findViewById(R.id.txtDescompte).getVisibility());
        // Formatting 3.0 with %.2f in the default locale gives the expected amount, e.g. 3.00 or
        // 3,00 depending on the separator.
        assertEquals("Descuento -" + String.format("%.2f", 3.0) + " €", text(fila(events, "10K Huelva"), R.id.txtDescompte));
        assertNull(fila(events, "Legua de Marbella"));

        // Selecting position 8 must store "8" and save its events under community 8.
        comunitats.setSelection(8);
        espera(() -> fila(events, "Cursa de la Mercè") != null);
        assertEquals("Descuento -" + String.format("%.2f", 2.5) + " €", text(fila(events, "Cursa de la Mercè"), R.id.txtDescompte));
        assertEquals("8", dadesApp(activitat).get(0).Data[Dades_App.DATO_INT_COMUNITAT]);
        ArrayList<Dades_Comunitat_App> desats = new ArrayList<Dades_Comunitat_App>();
        new Utils().Llig_JSON(activitat.getApplication(), 8, desats);
        assertEquals("Cursa de la Mercè", desats.get(0).Data[Dades_Comunitat_App.DATO_INT_NOM]);

        // The detail screen gets the event of row 0 as its EVENT extra, compared through the same
        // name and modality join.
        DescripcioActivity detall = obreDetall(activitat, 0);
        Dades_Comunitat_App event = (Dades_Comunitat_App) detall.getIntent().getSerializableExtra("EVENT");
        assertEquals(text(events.getAdapter().getView(0, null, events), R.id.text), event.Data[Dades_Comunitat_App.DATO_INT_NOM] + "," + event.Data[Dades_Comunitat_App.DATO_INT_NOM_MODALITAT0]);
    }

    /**
     * An empty community still produces its saved file, so the file's existence marks the end of
     * the request; the list must then be empty.
     */
    @Test
    public void unaComunitatSenseEventsQuedaBuidaIEsTornaATriarEnObrirDeNou() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> events.getCount() > 0);
        ((Spinner) activitat.findViewById(R.id.spnComunitats)).setSelection(18);
        File melilla = new File(activitat.getFilesDir(), "Melilla.json");
        espera(melilla::exists);
        assertEquals(0, events.getCount());

        // Deleting the file and opening again shows that start-up restores position 18 and
        // requests it again, recreating the file.
        melilla.delete();
        MainActivity altra = obreApp();
        assertEquals(18, ((Spinner) altra.findViewById(R.id.spnComunitats)).getSelectedItemPosition());
        espera(melilla::exists);
        assertEquals(0, ((ListView) altra.findViewById(R.id.lstEvent)).getCount());
    }

    /**
     * With the server stopped before start-up, the first request fails: the error toast appears
     * and the list stays empty.
     */
    @Test
    public void ambElServidorAturatAvisaDelErrorDeComunicacio() {
        Servidor.atura();
        MainActivity activitat = obreApp();
        espera(() -> "Error de comunicación".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) activitat.findViewById(R.id.lstEvent)).getCount());
    }

    /**
     * Waits up to about five seconds for the main looper to have queued work, then triggers
     * community 8 both through setSelection and by calling the listener directly, so requests
     * overlap. The final list must be community 8's, without the Sevilla row seen at start-up and
     * with no toast.
     */
    @Test
    public void duesComunitatsSeguidesAcabenEnLaSegonaSenseError() throws InterruptedException {
        MainActivity activitat = obreApp();
        ShadowLooper principal = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && principal.isIdle(); i++)
            Thread.sleep(10);
        Spinner comunitats = (Spinner) activitat.findViewById(R.id.spnComunitats);
        comunitats.setSelection(8);
        comunitats.getOnItemSelectedListener().onItemSelected(comunitats, null, 8, 8);
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> fila(events, "Cursa de la Mercè") != null);
        assertNull(fila(events, "Carrera Nocturna de Sevilla"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Personal data saved from the form must survive a community change, because onItemSelected
     * rewrites only the community field of the loaded record.
     */
    @Test
    public void canviarDeComunitatConservaLesDadesPersonalsDesades() {
        MainActivity activitat = MenuTest.obreFormulari();
        MenuTest.omple(activitat, R.id.EdtDataNaixement, "05-06-1990", R.id.edtEmail, "pau@mail.example", R.id.edtDNI, "12345678Z",
                R.id.edtNom, "Pau", R.id.edtCognom, "Ferrer", R.id.EdtLlicencia, "Lleida");
        MenuTest.desa(activitat);
        triaSeccio(activitat, 0);
        ((Spinner) activitat.findViewById(R.id.spnComunitats)).setSelection(8);
        espera(() -> "8".equals(dadesApp(activitat).get(0).Data[Dades_App.DATO_INT_COMUNITAT]));

        MainActivity altra = MenuTest.obreFormulari();
        assertEquals("Pau", text(altra, R.id.edtNom));
        assertEquals("12345678Z", text(altra, R.id.edtDNI));
        triaSeccio(altra, 0);
        assertEquals(8, ((Spinner) altra.findViewById(R.id.spnComunitats)).getSelectedItemPosition());
    }

    @Test
    public void unTocLlargAfegeixLEventAlsFavoritsUnSolCop() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> events.getCount() > 1);
        // Rows 0, 1 and then 0 again: the repeat must not add a third favourite, though the toast
        // still shows.
        for (int i : new int[] {0, 1, 0})
            events.getOnItemLongClickListener().onItemLongClick(events, null, i, i);
        assertEquals(activitat.getString(R.string.InfoFavoritAfegit), ShadowToast.getTextOfLatestToast());
        ArrayList<Dades_Comunitat_App> favorits = new ArrayList<Dades_Comunitat_App>();
        new Utils().Llig_JSON(activitat.getApplication(), favorits);
        assertEquals(2, favorits.size());
        // Favourites keep the order they were added in.
        for (int i = 0; i < 2; i++)
            assertEquals(text(events.getAdapter().getView(i, null, events), R.id.text),
                    favorits.get(i).Data[Dades_Comunitat_App.DATO_INT_NOM] + "," + favorits.get(i).Data[Dades_Comunitat_App.DATO_INT_NOM_MODALITAT0]);
    }

    /**
     * Reads the stored app records; the load's result code is ignored.
     */
    static ArrayList<Dades_App> dadesApp(MainActivity activitat) {
        ArrayList<Dades_App> dades = new ArrayList<Dades_App>();
        new Utils().cargarDadesApp(activitat, Dades_App.DATO_FILE_STORE, dades);
        return dades;
    }

    /**
     * Renders a fresh row for the event named nom, or null when posicio finds none.
     */
    static View fila(ListView events, String nom) {
        int i = posicio(events, nom);
        return i < 0 ? null : events.getAdapter().getView(i, null, events);
    }

    /**
     * Formats the date dies days from today as day/month/year without padding; Calendar.MONTH
     * counts from 0, hence the +1.
     */
    static String dataDaquiA(int dies) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dies);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }
}
