/*
 * Robolectric tests for the event detail screen, DescripcioActivity with its DescripcioFragment.
 * They cover opening an event from MainActivity, its poster, map and comment list, the visit,
 * attend and like counters, the chat reached from a comment, the web, share, mail and route
 * buttons, and the fields each source fills in. Tests press views by id and then wait with espera
 * for the fragment's asynchronous work to settle, read through flags such as bEnviantDades and
 * nEstat. The static helpers at the end flatten views into single strings, so that one assertion
 * can compare several values.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowActivity;

import servidor.Servidor;

/**
 * Builds on ProvaApp, whose helpers (obreApp, obreEvent, esperaDetall, espera, text, segueix,
 * posicio) all of these tests use.
 */
public class DescripcioTest extends ProvaApp {

    @Test
    public void elDetallMostraLEventIDesaElsComentarisDelDetallIDelXat() {
        MainActivity activitat = obreApp();
        DescripcioActivity detall = obreEvent(activitat, "Carrera Nocturna de Sevilla");
        DescripcioFragment fragment = esperaDetall(detall);
        // Title and town are joined with | so one assertion checks both fields.
        assertEquals("Carrera Nocturna de Sevilla|Sevilla", text(detall, R.id.txtTitol) + "|" + text(detall, R.id.txtPoblacio));
        ImageView cartell = (ImageView) detall.findViewById(R.id.imgIcon);
        // The poster is set later, so the test waits until the ImageView's drawable has become a
        // BitmapDrawable.
        espera(() -> cartell.getDrawable() instanceof BitmapDrawable);
        // textos gathers the text of every TextView under the map, so the marker's title and
        // coordinates appear as the pair "name\nlat, lon".
        assertTrue(textos(detall.findViewById(R.id.mapView)).contains("Carrera Nocturna de Sevilla\n37.3891, -5.9845"));
        ListView comentaris = (ListView) detall.findViewById(R.id.lstComentaris);
        assertTrue(missatges(comentaris).contains("Sí, junto a la meta"));
        // The visits counter must end up equal to the first entry of the fragment's
        // Llistat_visites.
        espera(() -> text(detall, R.id.txtVisi).equals(fragment.Llistat_visites.get(0).sVisites));

        // The System.nanoTime suffix makes each comment unique, so contains() cannot match a
        // comment left behind by an earlier run.
        String sDelDetall = "Quin recorregut " + System.nanoTime();
        envia(detall, sDelDetall);
        // The comment is listed straight after sending; the next line waits for the send flag to
        // clear before the chat is opened.
        assertTrue(missatges(comentaris).contains(sDelDetall));
        espera(() -> !fragment.bEnviantDades);

        // Clicking the first comment starts ChatBubbleActivity.
        comentaris.performItemClick(null, 0, 0);
        ChatBubbleActivity xat = segueix(detall, ChatBubbleActivity.class);
        ListView bombolles = (ListView) xat.findViewById(R.id.listView1);
        // The chat bubbles must equal the detail list minus the comment just sent from the detail,
        // which is removed together with its trailing newline.
        assertEquals(missatges(comentaris).replace(sDelDetall + "\n", ""), missatges(bombolles));
        String sDelXat = "Hi haurà llebres " + System.nanoTime();
        envia(xat, sDelXat);
        assertTrue(missatges(bombolles).contains(sDelXat));
        espera(() -> !xat.bEnviantDades);

        // A fresh detail for the same event must list both comments, showing they were stored and
        // not only added to the views that sent them.
        String sDesats = missatges((ListView) esperaDetall(obreEvent(activitat, "Carrera Nocturna de Sevilla")).getView().findViewById(R.id.lstComentaris));
        assertTrue(sDesats.contains(sDelDetall) && sDesats.contains(sDelXat));
    }

    @Test
    public void elsBotonsDAssistireIAgradaPugenElsComptadors() {
        MainActivity activitat = obreApp();
        DescripcioActivity detall = obreEvent(activitat, "Trail de la Alpujarra");
        // comptadors yields "visits|attend|like", so endsWith checks only the attend and like
        // counts of the first Visites entry.
        Visites visites = esperaDetall(detall).Llistat_visites.get(0);
        espera(() -> comptadors(detall).endsWith("|" + visites.sAssistire + "|" + visites.sAgrada));
        // Expected values are the stored strings parsed and incremented: "4" attends and "9" likes
        // give sPujats "5|10".
        String sAssistire = "" + (Integer.parseInt(visites.sAssistire) + 1);
        String sPujats = sAssistire + "|" + (Integer.parseInt(visites.sAgrada) + 1);

        // The attend button raises only txtAss, and the star then raises the like count as well.
        detall.findViewById(R.id.lytassistire).performClick();
        espera(() -> text(detall, R.id.txtAss).equals(sAssistire));
        detall.findViewById(R.id.star_button).performClick();
        espera(() -> comptadors(detall).endsWith("|" + sPujats));

        // A second detail instance must load the raised counts, which shows they were saved rather
        // than only drawn.
        DescripcioActivity altre = obreEvent(activitat, "Trail de la Alpujarra");
        esperaDetall(altre);
        espera(() -> comptadors(altre).endsWith("|" + sPujats));
    }

    @Test
    public void senseFilaDeComptadorsAlServidorMostraUnaVisita() {
        // An event built in the test with only a name and source "5" has no counters row, so the
        // screen must fall back to "1|0|0".
        Dades_Comunitat_App event = new Dades_Comunitat_App();
        event.Data[Dades_Comunitat_App.DATO_INT_NOM] = "Cursa sense comptadors " + System.nanoTime();
        event.Data[Dades_Comunitat_App.DATO_INT_FONT] = "5";
        DescripcioActivity detall = Robolectric.buildActivity(DescripcioActivity.class, new Intent().putExtra("EVENT", event)).setup().get();
        espera(() -> comptadors(detall).equals("1|0|0"));
    }

    @Test
    public void assistireIAgradaDespresDeFallarLesVisitesNoTanquenElDetall() {
        MainActivity activitat = obreApp();
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> posicio(events, "Cursa Popular de Ronda") >= 0);
        // The server is stopped before the detail opens, so the visits load fails; the fragment
        // must still return to ESTAT_NONE with no send pending.
        Servidor.atura();
        DescripcioActivity detall = obreEvent(activitat, "Cursa Popular de Ronda");
        DescripcioFragment fragment = (DescripcioFragment) detall.getSupportFragmentManager().findFragmentById(R.id.container);
        espera(() -> fragment.nEstat == DescripcioFragment.ESTAT_NONE && !fragment.bEnviantDades);
        // With the server back, each button press must again leave the fragment at ESTAT_NONE with
        // nothing being sent.
        Servidor.arrenca();
        detall.findViewById(R.id.lytassistire).performClick();
        espera(() -> fragment.nEstat == DescripcioFragment.ESTAT_NONE && !fragment.bEnviantDades);
        detall.findViewById(R.id.star_button).performClick();
        espera(() -> fragment.nEstat == DescripcioFragment.ESTAT_NONE && !fragment.bEnviantDades);
    }

    @Test
    public void unaPaginaDeLaFontSenseElsSeusMarcadorsDeixaCarregarElDetall() {
        // Each pair gives a source value and a page that lacks that source's markers; the detail
        // must still load and show the default "1|0|0".
        for (String[] font : new String[][]{{"1", "http://mychip.example/evento/retirada"}, {"7", "http://inforunning.example/evento/retirada"}}) {
            Dades_Comunitat_App event = new Dades_Comunitat_App();
            event.Data[Dades_Comunitat_App.DATO_INT_NOM] = "Cursa retirada " + System.nanoTime();
            event.Data[Dades_Comunitat_App.DATO_INT_FONT] = font[0];
            event.Data[Dades_Comunitat_App.DATO_INT_HREF] = font[1];
            DescripcioActivity detall = Robolectric.buildActivity(DescripcioActivity.class, new Intent().putExtra("EVENT", event)).setup().get();
            espera(() -> comptadors(detall).equals("1|0|0"));
        }
    }

    @Test
    public void laRutaNomesEscoltaElGpsUnCopIDeixaDeFerHoEnTancarElDetall() {
        MainActivity activitat = obreApp();
        // Permissions are granted before the tap, so the route button registers a location
        // listener instead of asking for permission.
        shadowOf(activitat.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        espera(() -> posicio(events, "Subida al Castillo de Jaén") >= 0);
        events.performItemClick(null, posicio(events, "Subida al Castillo de Jaén"), 0);
        // The activity is built through a kept ActivityController so the test can later drive
        // pause, stop and destroy itself.
        ActivityController<DescripcioActivity> controlador = Robolectric.buildActivity(DescripcioActivity.class, shadowOf(activitat).getNextStartedActivity()).setup();
        DescripcioActivity detall = controlador.get();
        esperaDetall(detall);
        ShadowLocationManager gps = shadowOf((LocationManager) detall.getSystemService(Context.LOCATION_SERVICE));
        detall.findViewById(R.id.lytgps).performClick();
        detall.findViewById(R.id.lytgps).performClick();
        // Copying the listeners into a HashSet counts distinct ones, so the second tap must not
        // register another listener.
        assertEquals(1, new HashSet<>(gps.getLocationUpdateListeners()).size());
        controlador.pause().stop().destroy();
        // Destroying the detail must remove every listener it registered.
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void elsBotonsWebCompartirCorreuIRutaEnvienElSeuIntent() {
        DescripcioActivity detall = obreEvent(obreApp(), "Subida al Castillo de Jaén");
        esperaDetall(detall);
        detall.findViewById(R.id.lytweb).performClick();
        // The web button opens ACTION_VIEW on the base constant followed by the event's slug.
        assertEquals(DescripcioFragment.MOSTRA_WEB_DEPORTICKET + "subida-castillo-jaen", seguent(detall, Intent.ACTION_VIEW).getDataString());
        detall.findViewById(R.id.imgCompartir).performClick();
        assertTrue(seguent(detall, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("http://www.deporticket.com/dpk-detalle-evento/evento/subida-castillo-jaen\n"));
        detall.findViewById(R.id.lytmail).performClick();
        assertEquals("mailto:contact@mail.example", seguent(detall, Intent.ACTION_SENDTO).getDataString());

        // Without granted permissions, the route tap first starts a permission request; the grant
        // is then delivered by calling onRequestPermissionsResult directly.
        detall.findViewById(R.id.lytgps).performClick();
        seguent(detall, PackageManager.ACTION_REQUEST_PERMISSIONS);
        shadowOf(detall.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest peticio = shadowOf(detall).getLastRequestedPermission();
        detall.onRequestPermissionsResult(peticio.requestCode, peticio.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location lloc = new Location(LocationManager.GPS_PROVIDER);
        lloc.setLatitude(37.5);
        lloc.setLongitude(-3.5);
        // The simulated fix at 37.5,-3.5 becomes saddr of the maps link, and the event's own
        // coordinates become daddr.
        shadowOf((LocationManager) detall.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lloc);
        espera(() -> shadowOf(detall).peekNextStartedActivity() != null);
        assertEquals("http://maps.google.com/maps?saddr=37.5,-3.5&daddr=37.7696,-3.7903", seguent(detall, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void cadaFontLlegeixElsDetallsDeLaSevaPagina() {
        MainActivity activitat = obreApp();
        // Each camps call opens the event and joins the fragment's Data entries at the given
        // positions, so one line checks every field that source's page fills.
        assertEquals("Sevilla Corre|21:30|8 km|960969084|<div class=\"col\">Recorrido nocturno junto al Guadalquivir</div>\n",
                camps(activitat, "Carrera Nocturna de Sevilla", 11, 4, 5, 12, 48));
        assertEquals("08:30|Senderos de montaña con dos avituallamientos", camps(activitat, "Trail de la Alpujarra", 4, 48));
        assertEquals("Asociación Málaga Solidaria|10:30|Málaga|Toda la recaudación va a la asociación",
                camps(activitat, "Carrera Solidaria de Málaga", 11, 4, 3, 48));
        assertEquals("Ayuntamiento de Cádiz|18:00|6 km|http://carreraspopulares.com/imatges/san-silvestre-cadiz.png|"
                + "http://carreraspopulares.com/inscripcion/san-silvestre-cadiz", camps(activitat, "San Silvestre de Cádiz", 11, 4, 5, 17, 50));
        assertEquals("Club Jaén Montaña|Ascenso al castillo de Santa Catalina", camps(activitat, "Subida al Castillo de Jaén", 11, 48));
        // This source is checked through the rendered txtInfo text rather than through Data
        // entries.
        DescripcioActivity runedia = obreEvent(activitat, "Milla Urbana de Córdoba");
        esperaDetall(runedia);
        assertTrue(text(runedia, R.id.txtInfo).endsWith("\n1,6 km\nUna milla por el centro históricoCategorías infantiles por la mañana"));
    }

    /**
     * Works for both the detail and the chat, since both screens use the chatText and buttonSend
     * ids.
     */
    static void envia(Activity activitat, String sComentari) {
        ((EditText) activitat.findViewById(R.id.chatText)).setText(sComentari);
        activitat.findViewById(R.id.buttonSend).performClick();
    }

    /**
     * Pops the next started intent and asserts its action; if nothing was started, intent is null
     * and getAction throws.
     */
    static Intent seguent(Activity activitat, String sAccio) {
        Intent intent = shadowOf(activitat).getNextStartedActivity();
        assertEquals(sAccio, intent.getAction());
        return intent;
    }

    /**
     * Positions 4 and 48 give "Data[4]|Data[48]"; the separator is added only before the second
     * and later values.
     */
    static String camps(MainActivity activitat, String nom, int... posicions) {
        DescripcioFragment fragment = esperaDetall(obreEvent(activitat, nom));
        StringBuilder sb = new StringBuilder();
        for (int n : posicions)
            sb.append(sb.length() > 0 ? "|" : "").append(fragment.j.Data[n]);
        return sb.toString();
    }

    /**
     * For example "1|0|0" means one visit, no attends and no likes.
     */
    static String comptadors(Activity detall) {
        return text(detall, R.id.txtVisi) + "|" + text(detall, R.id.txtAss) + "|" + text(detall, R.id.txtLike);
    }

    /**
     * Each adapter item is cast to ChatMessage, and every message is followed by a newline, so an
     * empty list yields "".
     */
    static String missatges(ListView llista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < llista.getAdapter().getCount(); i++)
            sb.append(((ChatMessage) llista.getAdapter().getItem(i)).message).append('\n');
        return sb.toString();
    }

    /**
     * Depth-first: a TextView contributes its text and a newline, then a ViewGroup's children are
     * added in order; the loop condition rechecks instanceof, so plain views add no children.
     */
    static String textos(View vista) {
        StringBuilder sb = new StringBuilder(vista instanceof TextView ? ((TextView) vista).getText() + "\n" : "");
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++)
            sb.append(textos(((ViewGroup) vista).getChildAt(i)));
        return sb.toString();
    }
}
