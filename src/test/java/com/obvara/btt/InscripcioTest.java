/*
 * Robolectric tests for enrolment. The detail's enrol button leads to PaymentDetailsActivity,
 * which starts the Inscripcio1Activity form; the form saves the runner's data, and the paid result
 * marks the event as enrolled. Activity results are handed back by hand with receiveResult. The
 * FacturacioPagada shadow replaces IabHelper.launchPurchaseFlow with an immediate success; without
 * it, paying fails. Other tests cover the enrol button opening a web address chosen from the
 * event's fields, the form's error messages for each field, and the NIF/NIE letter check.
 */
package com.obvara.btt;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvara.btt.util.IabHelper;
import com.obvara.btt.util.IabResult;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class InscripcioTest extends ProvaApp {

    @Test
    public void sensePagamentLEventNoQuedaInscrit() {
        MainActivity main = obreApp();
        ((Spinner) main.findViewById(R.id.spnComunitats)).setSelection(8);
        DescripcioActivity detall = obreEvent(main, "Cursa de la Mercè");
        DescripcioFragment fragment = esperaDetall(detall);
        toca(fragment);
        // After the tap the payment screen opens, and it starts the form in turn.
        PaymentDetailsActivity pagament = segueix(detall, PaymentDetailsActivity.class);

        Inscripcio1Activity formulari = segueix(pagament, Inscripcio1Activity.class);
        omple(formulari);
        formulari.findViewById(R.id.fab).performClick();
        // The form finishes on a valid submit, returns RESULT_OK and saves the DNI it was given.
        espera(formulari::isFinishing);
        assertEquals(RESULT_OK, shadowOf(formulari).getResultCode());
        ArrayList<Dades_App> desades = new ArrayList<Dades_App>();
        new Utils().cargarDadesApp(formulari, Dades_App.DATO_FILE_STORE, desades);
        assertEquals("12345678Z", desades.get(0).Data[Dades_App.DATO_INT_DNI]);
        // Hands the form's result back to the payment screen, as a finished child activity would.
        shadowOf(pagament).receiveResult(formulari.getIntent(), RESULT_OK, shadowOf(formulari).getResultIntent());

        assertEquals("Cursa de la Mercè", text(pagament, R.id.txtTitol));
        assertEquals("11,50 €", text(pagament, R.id.txtPreuFinal));
        // With the real purchase helper, paying fails with InfoNoPagat and the screen sets
        // RESULT_CANCELED.
        pagament.findViewById(R.id.btnPagar).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(pagament.getString(R.string.InfoNoPagat)));
        assertEquals(RESULT_CANCELED, shadowOf(pagament).getResultCode());

        shadowOf(detall).receiveResult(pagament.getIntent(), RESULT_CANCELED, shadowOf(pagament).getResultIntent());
        // A cancelled payment leaves DATO_INT_INSCRIT other than "1", so the next tap leads to
        // payment again.
        assertNotEquals("1", fragment.j.Data[Dades_Comunitat_App.DATO_INT_INSCRIT]);
        toca(fragment);
        assertEquals(PaymentDetailsActivity.class.getName(), shadowOf(detall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = FacturacioPagada.class, instrumentedPackages = "com.obvara.btt.util")
    public void ambPagamentLEventQuedaInscritIObreLaLlistaDInscrits() {
        DescripcioActivity detall = obreEvent(obreApp(), "10K Huelva");
        DescripcioFragment fragment = esperaDetall(detall);
        toca(fragment);
        PaymentDetailsActivity pagament = segueix(detall, PaymentDetailsActivity.class);
        // The form is skipped by returning RESULT_OK with an empty intent straight to the payment
        // screen.
        shadowOf(pagament).receiveResult(shadowOf(pagament).getNextStartedActivity(), RESULT_OK, new Intent());

        pagament.findViewById(R.id.btnPagar).performClick();
        assertEquals(pagament.getString(R.string.InfoPagat), ShadowToast.getTextOfLatestToast());
        assertEquals(RESULT_OK, shadowOf(pagament).getResultCode());

        shadowOf(detall).receiveResult(pagament.getIntent(), RESULT_OK, shadowOf(pagament).getResultIntent());
        // Once paid, the event is marked "1", and the next tap opens the list of enrolled runners
        // instead of payment.
        assertEquals("1", fragment.j.Data[Dades_Comunitat_App.DATO_INT_INSCRIT]);
        assertEquals("http://races.example/curses/10k-huelva/inscritos", web(fragment));
    }

    @Test
    public void elBotoDInscripcioObreLaWebSegonsLaFont() {
        DescripcioFragment fragment = esperaDetall(obreEvent(obreApp(), "Cursa Popular de Ronda"));
        // j is the fragment's own Data array, so the edits below change which address the next tap
        // builds.
        String[] j = fragment.j.Data;
        assertEquals("http://races.example/curses/ronda/inscripcion", web(fragment));

        j[22] = "1";
        j[13] = "races.example/curses/ronda";
        assertEquals("http://races.example/curses/ronda", web(fragment));

        // An empty address starts nothing and shows InfoNoDisponible instead.
        j[13] = "";
        toca(fragment);
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
        assertEquals(fragment.getString(R.string.InfoNoDisponible), ShadowToast.getTextOfLatestToast());

        j[22] = "12";
        j[52] = "0";
        j[13] = "http://races.example/curses/10k-huelva";
        assertEquals("http://races.example/curses/10k-huelva", web(fragment));

        j[22] = "13";
        j[13] = "cross-almeria";
        // Here the address is built from ADREÇA_CARRPOPU, the value, and a community parameter.
        assertEquals(DescripcioFragment.ADREÇA_CARRPOPU + "cross-almeria&fr_id_comunidad=1", web(fragment));
    }

    @Test
    public void elFormulariDInscripcioRebutjaCadaCampIncorrecte() {
        Intent cursa = new Intent().putExtra(Inscripcio1Activity.DADES_CURSA, new Dades_Comunitat_App());
        Inscripcio1Activity f = Robolectric.buildActivity(Inscripcio1Activity.class, cursa).setup().get();
        String buit = " " + f.getString(R.string.infobuit);
        String incorrecte = " " + f.getString(R.string.infoIncorrecto);
        // camps, dolents and avisos line up by index; TxtEmail and TxtDNI appear twice to check
        // both the empty and the malformed case.
        EditText[] camps = {f.TxtDataNaixement, f.TxtEmail, f.TxtEmail, f.TxtDNI, f.TxtNom, f.TxtCognom, f.TxtPoblacio, f.TxtDNI};
        String[] dolents = {"1990-05-12", "", "a@b.es", "12345678A", "", "", "", ""};
        String[] avisos = {
                f.getString(R.string.txtDataNaixement) + " (dd-mm-aaaa)" + incorrecte,
                f.getString(R.string.txtEmail) + buit,
                f.getString(R.string.txtEmail) + " tamaño mínimo del campo debe ser 10 caracteres",
                f.getString(R.string.txtDNI) + incorrecte,
                f.getString(R.string.txtNom) + buit,
                f.getString(R.string.txtCognom) + buit,
                f.getString(R.string.txtPoblacio) + buit,
                f.getString(R.string.txtDNI) + buit};
        for (int i = 0; i < camps.length; i++) {
            // Every round starts from valid data and breaks only one field, so the toast can come
            // only from that field.
            omple(f);
            camps[i].setText(dolents[i]);
            f.findViewById(R.id.fab).performClick();
            // Idling the main looper lets the validation toast be shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
            assertFalse(f.isFinishing());
            // A rejected form must neither finish nor write the data file.
            assertFalse(new File(f.getFilesDir(), Dades_App.DATO_FILE_STORE).exists());
        }
    }

    @Test
    public void laLletraDelNifIDelNieHaDeQuadrar() {
        ComprobarNif nif = new ComprobarNif();
        // A lowercase letter is accepted, as are NIE numbers starting with X, Y or Z.
        for (String bo : new String[]{"12345678Z", "12345678z", "X1234567L", "Y1234567X", "Z1234567R"})
            assertTrue(bo, nif.Valid(bo));
        // Rejected: a wrong check letter, seven digits, an unknown leading letter, and the empty
        // string.
        for (String dolent : new String[]{"12345678A", "X1234567A", "Y1234567L", "Z1234567X", "1234567Z", "A1234567L", ""})
            assertFalse(dolent, nif.Valid(dolent));
    }

    @Implements(IabHelper.class)
    public static class FacturacioPagada {
        @Implementation
        protected void launchPurchaseFlow(Activity act, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
            // Reports an OK billing result with a null purchase to the listener straight away,
            // with no purchase screen.
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Pagat"), null);
        }
    }

    static void toca(DescripcioFragment fragment) {
        // Presses imginscripcio in the fragment's rootView.
        fragment.rootView.findViewById(R.id.imginscripcio).performClick();
    }

    /**
     * Taps enrol and returns the opened address; it fails if the started intent is not
     * ACTION_VIEW, and throws if nothing was started.
     */
    static String web(DescripcioFragment fragment) {
        toca(fragment);
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Valid values for all six fields, the baseline that each validation case breaks one field of.
     */
    static void omple(Inscripcio1Activity f) {
        f.TxtDataNaixement.setText("12-05-1990");
        f.TxtEmail.setText("laia@correu.example");
        f.TxtDNI.setText("12345678Z");
        f.TxtNom.setText("Laia");
        f.TxtCognom.setText("Puig");
        f.TxtPoblacio.setText("Girona");
    }
}
