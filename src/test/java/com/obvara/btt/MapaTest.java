/*
 * Robolectric tests for the map section of MainActivity, which is drawer entry 7 and is opened as
 * MapActivity by obreMapa. The tests read the map fragment's view tree through arrel, finestra and
 * files. Each child under files is a row whose first text line is an event date. finestra fills
 * when a row is clicked. The tests check that a row's window opens DescripcioActivity with the
 * same event, that the time spinner limits rows to a day margin, and that removed external storage
 * ends in an error toast.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapaTest extends ProvaApp {

    /** Dies des d'avui dels events de la comunitat 0 amb coordenades, segons la llavor del servidor. */
    static final int[] DIES_AMB_PUNT = {2, 9, 14, 20, 25, 30, 40, 45};
    /** L'event sense coordenades (+12) i el passat (-10). */
    static final int[] DIES_SENSE_MARCADOR = {12, -10};

    @Test
    public void elMapaMostraElsEventsIUnMarcadorObreElDetall() {
        MapActivity mapa = obreMapa();
        TextView fila = (TextView) files(mapa).getChildAt(0);
        // The title is taken before the click as the first line of the row's text, and it must
        // match the TxtData the window shows.
        String titol = fila.getText().toString().split("\n")[0];
        fila.performClick();
        ViewGroup finestra = finestra(mapa);
        // The window is filled after the click, so the main looper runs until the window has a
        // child view.
        espera(() -> finestra.getChildCount() > 0);
        String nom = ((TextView) finestra.findViewById(R.id.TxtEvent)).getText().toString();
        assertEquals(titol, ((TextView) finestra.findViewById(R.id.TxtData)).getText().toString());
        assertTrue(finestra.findViewById(R.id.ImgCartell) != null);

        // Clicking the window launches DescripcioActivity. The event travels as the serializable
        // extra EVENT, and its name and date must match what the window showed.
        finestra.performClick();
        DescripcioActivity detall = segueix(mapa, DescripcioActivity.class);
        Dades_Comunitat_App event = (Dades_Comunitat_App) detall.getIntent().getSerializableExtra("EVENT");
        assertEquals(nom, event.Data[Dades_Comunitat_App.DATO_INT_NOM]);
        assertEquals(titol, event.Data[Dades_Comunitat_App.DATO_INT_DATA]);
    }

    @Test
    public void laFinestraDeTempsMostraElsEventsDinsElMarge() {
        MapActivity mapa = obreMapa();
        Spinner temps = (Spinner) mapa.findViewById(R.id.spnTemps);
        // Margins in days for spinner positions 0 to 4. Position 0 allows 1000 days, more than
        // every offset in DIES_AMB_PUNT, so all of those rows must appear there.
        int[] marges = {1000, 8, 16, 31, 46};
        for (int posicio = marges.length - 1; posicio >= 0; posicio--) {
            temps.setSelection(posicio);
            // Runs queued main-thread work so the selection handler rebuilds the rows before they
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> titols = titols(mapa);
            int marge = marges[posicio];
            // With margin 16, days 2 and 9 (at most 11) must be listed and days 25 and later (at
            // least 21) must not. Days 14 and 20 fall in the tolerance band and are not checked.
            for (int dies : DIES_AMB_PUNT) {
                // El compte de dies de MapActivity és aproximat (mesos de 30 dies): els dies vora el marge no es miren.
                if (dies <= marge - 5)
                    assertTrue(posicio + ": +" + dies, titols.contains(data(dies)));
                if (dies >= marge + 5)
                    assertFalse(posicio + ": +" + dies, titols.contains(data(dies)));
            }
            // Events without coordinates and past events must be absent at every margin.
            for (int dies : DIES_SENSE_MARCADOR)
                assertFalse(posicio + ": " + dies, titols.contains(data(dies)));
        }
    }

    @Test
    public void senseDadesDesadesElMapaAvisaITriarTempsNoElTanca() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> events.getCount() > 0);
        // Storage is marked removed only after the event list has loaded, so the first load is
        // unaffected and the error is expected after the spinner change.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        triaSeccio(activitat, 7);
        MapActivity mapa = segueix(activitat, MapActivity.class);
        ((Spinner) mapa.findViewById(R.id.spnTemps)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error mostrando los datos", ShadowToast.getTextOfLatestToast());
    }

    static MapActivity obreMapa() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        // The map is opened only once the event list has rows, and it is returned only once its
        // own row container has children.
        espera(() -> events.getCount() > 0);
        triaSeccio(activitat, 7);
        MapActivity mapa = segueix(activitat, MapActivity.class);
        espera(() -> files(mapa).getChildCount() > 0);
        return mapa;
    }

    static ViewGroup arrel(MapActivity mapa) {
        // The map fragment's view has one wrapper whose first child is the root the other helpers
        // use. The window is that root's child 0, and the rows sit in child 0 of its child 1.
        ViewGroup vista = (ViewGroup) mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        return (ViewGroup) vista.getChildAt(0);
    }

    static ViewGroup finestra(MapActivity mapa) {
        return (ViewGroup) arrel(mapa).getChildAt(0);
    }

    static ViewGroup files(MapActivity mapa) {
        return (ViewGroup) ((ViewGroup) arrel(mapa).getChildAt(1)).getChildAt(0);
    }

    /**
     * Collects the first text line of each row, in the same format data produces, so tests can
     * check a date with contains.
     */
    static List<String> titols(MapActivity mapa) {
        List<String> titols = new ArrayList<>();
        ViewGroup files = files(mapa);
        for (int i = 0; i < files.getChildCount(); i++)
            titols.add(((TextView) files.getChildAt(i)).getText().toString().split("\n")[0]);
        return titols;
    }

    /**
     * Gives the date dies days from today as day/month/year with no zero padding. Calendar.add
     * rolls over month and year ends, and MONTH is 0-based, hence the +1.
     */
    static String data(int dies) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dies);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }
}
