/*
 * Robolectric tests for ResultatsFragment, drawer section 5 of MainActivity, which searches the
 * server for results by name and lists them. cerca types the text and presses the search button,
 * and the tests then wait on the list or on toasts. One test skips the network: it sets the
 * fragment's result to table markup built by fila, calls decodifica_runedia directly, and reads
 * the entries parsed into j. The others cover an empty search, no results, a stopped server, and
 * leaving during a search.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

public class ResultatsTest extends ProvaApp {

    @Test
    public void unNomCercatMostraElsSeusResultats() {
        ResultatsFragment resultats = obreResultats();
        cerca(resultats, "Joan Garcia Puig");
        ListView llista = (ListView) resultats.getView().findViewById(R.id.lstEvent);
        // The test waits for exactly two rows, the two results the server holds for this name.
        espera(() -> llista.getAdapter() != null && llista.getAdapter().getCount() == 2);

        View fila = llista.getAdapter().getView(0, null, llista);
        assertEquals("Joan Garcia Puig", text(fila, R.id.txtNomResultat));
        // The date is 30 days before today, in the format fa builds.
        assertEquals(fa(30), text(fila, R.id.txtDataResultat));
        assertEquals("Cursa de Sant Antoni", text(fila, R.id.txtCursaResultat));
        assertEquals("10km", text(fila, R.id.txtDistanciaResultat));
        assertEquals("http://results.example/resultats/sant-antoni/joan-garcia-puig", text(fila, R.id.txtEnllac));
        assertEquals("Trail de Collserola", text(llista.getAdapter().getView(1, null, llista), R.id.txtCursaResultat));
    }

    @Test
    public void unaFilaQueFallaEsSaltaILaRestaEsQueda() {
        ResultatsFragment resultats = obreResultats();
        // There are four rows. The first has padding and newlines in its cells, the second an
        // empty name, the third is plain, and the fourth has an href that is not a link. Only the
        // first and third must survive, in order.
        resultats.result = "<table>\n"
                + fila("Anna Puig ", " 3/4/2024\n ", "Cursa A", " 5 km\n", "http://results.example/a")
                + fila("", "1/1/2024 ", "Cursa B", "8 km ", "http://results.example/b")
                + fila("Pau Roca ", "2/2/2024 ", "Cursa C", "21 km ", "http://results.example/c")
                + fila("Jordi Mas ", "9/9/2024 ", "Cursa D", "42 km ", "sense enllaç")
                + "</table>";
        resultats.decodifica_runedia();

        assertEquals(2, resultats.j.size());
        Busqueda a = resultats.j.get(0);
        assertEquals("Anna Puig", a.sNom);
        assertEquals("3/4/2024", a.sData);
        assertEquals("Cursa A", a.sCursa);
        // Spaces are removed from the distance, so "5 km" gives "5km", and the link is stored in
        // sTemps.
        assertEquals("5km", a.sDistancia);
        assertEquals("http://results.example/a", a.sTemps);
        assertEquals("Pau Roca", resultats.j.get(1).sNom);
        assertEquals("http://results.example/c", resultats.j.get(1).sTemps);
    }

    @Test
    public void campBuitSenseResultatsIServidorAturat() {
        ResultatsFragment resultats = obreResultats();
        cerca(resultats, "");
        // An empty search must do nothing: after 7 seconds of looper time there is no dialog and
        // no toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        cerca(resultats, "Ningú Inexistent");
        espera(() -> "No hay resultados".equals(ShadowToast.getTextOfLatestToast()));

        Servidor.atura();
        cerca(resultats, "Joan Garcia Puig");
        espera(() -> "Error de comunicación".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sortirDeLAppDurantLaCercaNoFalla() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        triaSeccio(app.get(), 5);
        ResultatsFragment resultats = (ResultatsFragment) visible(app.get());
        Servidor.atura();
        cerca(resultats, "Joan Garcia Puig");
        app.pause().stop().destroy();
        // The search fails against the stopped server after the activity is destroyed. The test
        // waits for bErrorComuni and idles 7 seconds so any late work runs, and it passes if
        // nothing throws.
        espera(() -> resultats.bErrorComuni);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    static ResultatsFragment obreResultats() {
        MainActivity activitat = obreApp();
        triaSeccio(activitat, 5);
        return (ResultatsFragment) visible(activitat);
    }

    static void cerca(ResultatsFragment resultats, String sText) {
        ((EditText) resultats.getView().findViewById(R.id.edtCerca)).setText(sText);
        resultats.getView().findViewById(R.id.btnBuscar).performClick();
    }

    /**
     * Builds one table row in the shape decodifica_runedia reads: name, date, race as span title
     * and text, distance, and the link as the anchor href.
     */
    static String fila(String sNom, String sData, String sCursa, String sDistancia, String sEnllac) {
        return "<tr><td style=\"width:125px;\">" + sNom + "</td><td>" + sData + "</td><td><span title=\"" + sCursa + "\">"
                + sCursa + "</span></td><td>" + sDistancia + "</td><td><a href=\"" + sEnllac + "\">Clasificación</a></td></tr>\n";
    }

    /**
     * Gives the date dies days before today as day/month/year with no zero padding, like
     * MapaTest.data with the sign reversed.
     */
    static String fa(int dies) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -dies);
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }
}
