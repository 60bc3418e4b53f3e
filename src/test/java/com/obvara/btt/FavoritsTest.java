/*
 * Robolectric tests for favourites and the reminder service Servei. A long press on an event
 * stores it in the JSON file that Utils writes and reads, and the favourites section lists what is
 * stored after removing past events. Servei posts a reminder notification for a near favourite and
 * then deletes that favourite from the file. Tests seed the file with Guarda_JSON, read it back
 * through desats, and move the main looper's clock forward with passa so the service's timed work
 * runs.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class FavoritsTest extends ProvaApp {

    @Test
    public void elsFavoritsMostrenElsQueVenenIEsborrenElsPassats() {
        // A past favourite is seeded before the app opens, so the favourites section must drop it
        // both from the list and from the file.
        ArrayList<Dades_Comunitat_App> passats = new ArrayList<Dades_Comunitat_App>();
        passats.add(VistosLikesTest.event("Cursa Ja Correguda", -1, "Ahir"));
        new Utils().Guarda_JSON(RuntimeEnvironment.getApplication(), passats);
        MainActivity activitat = obreApp();
        String nom = afegeixFavorit(activitat, 0);

        triaSeccio(activitat, 3);
        FavoritsFragment favorits = null;
        // Several fragments can be attached at once; only the visible FavoritsFragment is taken.
        for (Fragment f : activitat.getSupportFragmentManager().getFragments())
            if (f instanceof FavoritsFragment && f.isVisible())
                favorits = (FavoritsFragment) f;
        ListView lv = (ListView) favorits.getView().findViewById(R.id.lstEvent);
        assertEquals(1, lv.getCount());
        assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.text).startsWith(nom));
        // The file holds only the new favourite's name, so the past one was deleted from storage
        // and not just hidden.
        assertEquals(List.of(nom), desats());

        lv.performItemClick(null, 0, 0);
        DescripcioActivity detall = segueix(activitat, DescripcioActivity.class);
        assertEquals(nom, ((TextView) detall.findViewById(R.id.txtTitol)).getText().toString());
    }

    @Test
    public void unFavoritProperAvisaUnCopAlDiaIEnTocarLAvisObreLaSevaDescripcio() {
        MainActivity activitat = obreApp();
        // Opening the app must have started Servei, and that same intent is reused to start it
        // here.
        Intent servei = shadowOf(activitat.getApplication()).getNextStartedService();
        assertEquals(Servei.class.getName(), servei.getComponent().getClassName());
        String nom = afegeixFavorit(activitat, 0);
        String altre = afegeixFavorit(activitat, 1);
        Robolectric.buildService(Servei.class, servei).create().startCommand(0, 1);
        ShadowNotificationManager avisos = shadowOf((NotificationManager) activitat.getSystemService(Context.NOTIFICATION_SERVICE));

        // Nothing is posted after 3 minutes, but a notification appears within the next minute.
        passa(Duration.ofMinutes(3));
        assertEquals(0, avisos.size());
        passa(Duration.ofMinutes(1));
        espera(() -> avisos.size() > 0);
        Notification avis = avisos.getNotification(generatePictureStyleNotification.NOTIFICACIO_ID);
        assertEquals(activitat.getString(R.string.InfoRecordaCursa), avis.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(nom, avis.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(avis.getLargeIcon());
        // The notified favourite is removed from the file while the other stays; four more minutes
        // must not touch the remaining one.
        assertEquals(List.of(altre), desats());
        passa(Duration.ofMinutes(4));
        assertEquals(List.of(altre), desats());

        // Opening MainActivity with the notification's saved intent clears the notifications and
        // forwards to the detail of the notified event.
        MainActivity obert = Robolectric.buildActivity(MainActivity.class, shadowOf(avis.contentIntent).getSavedIntent()).setup().get();
        assertEquals(0, avisos.size());
        DescripcioFragment detall = esperaDetall(segueix(obert, DescripcioActivity.class));
        assertEquals(nom, text(detall.getView(), R.id.txtTitol));
    }

    @Test
    public void elServeiNoAvisaDUnFavoritLlunya() {
        ArrayList<Dades_Comunitat_App> favorits = new ArrayList<Dades_Comunitat_App>();
        // A favourite far in the future gets no notification and stays in the file.
        favorits.add(VistosLikesTest.event("Marató Llunyana", 60, "Lluny"));
        new Utils().Guarda_JSON(RuntimeEnvironment.getApplication(), favorits);
        Robolectric.buildService(Servei.class).create().startCommand(0, 1);

        passa(Duration.ofMinutes(4));
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(List.of("Marató Llunyana"), desats());
    }

    @Test
    public void unServeiAturatJaNoAvisa() {
        ArrayList<Dades_Comunitat_App> favorits = new ArrayList<Dades_Comunitat_App>();
        favorits.add(VistosLikesTest.event("Cursa Propera", 2, "Prop"));
        new Utils().Guarda_JSON(RuntimeEnvironment.getApplication(), favorits);
        // The service is destroyed right after starting, so no notification must be posted and the
        // file stays unchanged.
        Robolectric.buildService(Servei.class).create().startCommand(0, 1).destroy();

        passa(Duration.ofMinutes(4));
        assertEquals(0, shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(List.of("Cursa Propera"), desats());
    }

    @Test
    public void enArrencarElTelefonEsPosaEnMarxaElServei() {
        Application app = RuntimeEnvironment.getApplication();
        // No service may be started before the broadcast; idling the looper lets the receiver run.
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Servei.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Toc llarg a l'event número posicio de la secció d'events; en torna el nom. */
    static String afegeixFavorit(MainActivity activitat, int posicio) {
        final ListView events = (ListView) activitat.findViewById(R.id.lstEvent);
        // Waits until the list holds at least posicio+1 rows.
        espera(() -> events.getCount() > posicio);
        // The long-click listener is called directly with the row's child view, and a toast must
        // confirm that the favourite was added.
        events.getOnItemLongClickListener().onItemLongClick(events, events.getChildAt(posicio), posicio, posicio);
        assertEquals(activitat.getString(R.string.InfoFavoritAfegit), ShadowToast.getTextOfLatestToast());
        // The name is read from cFragment.Llistat_events at the same position that was pressed.
        return activitat.cFragment.Llistat_events.get(posicio).Data[Dades_Comunitat_App.DATO_INT_NOM];
    }

    /**
     * Reads the favourites file through Llig_JSON and returns the names in stored order, so an
     * empty file yields an empty list.
     */
    static List<String> desats() {
        ArrayList<Dades_Comunitat_App> favorits = new ArrayList<Dades_Comunitat_App>();
        new Utils().Llig_JSON(RuntimeEnvironment.getApplication(), favorits);
        List<String> noms = new ArrayList<String>();
        for (Dades_Comunitat_App f : favorits)
            noms.add(f.Data[Dades_Comunitat_App.DATO_INT_NOM]);
        return noms;
    }

    /**
     * Advances the main looper's clock by the given time, running any tasks that fall due on the
     * way.
     */
    static void passa(Duration temps) {
        shadowOf(Looper.getMainLooper()).idleFor(temps);
    }
}
