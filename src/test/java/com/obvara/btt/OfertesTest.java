/*
 * Robolectric tests for OfertesActivity, which shows offers from the server in a ViewPager, one
 * page per offer. esperaPagines waits until the pager's adapter has pages. pagina finds a page's
 * view through the fragment tag FragmentPagerAdapter assigns. The tests check a page's fields and
 * link, the order of offers by discount, that closing or recreating the activity during loading
 * behaves, and that a stopped server leaves the pager empty.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

public class OfertesTest extends ProvaApp {

    @Test
    public void lesOfertesEsMostrenUnaPerPaginaIObrenElSeuEnllac() {
        MainActivity activitat = obreApp();
        triaSeccio(activitat, 6);
        OfertesActivity ofertes = segueix(activitat, OfertesActivity.class);
        // The activity is reached from drawer section 6 of MainActivity, and the InfoRellisca
        // toast is expected once page 0 exists.
        esperaPagines(ofertes);
        espera(() -> pagina(ofertes, 0) != null);
        assertEquals(ofertes.getString(R.string.InfoRellisca), ShadowToast.getTextOfLatestToast());

        View pagina = pagina(ofertes, 0);
        assertEquals("Reloj GPS Runner", text(pagina, R.id.txtTitle));
        // Prices show the currency code before the amount with two decimals, and the discount
        // appears as a negative percentage.
        assertEquals("EUR200.00", text(pagina, R.id.txtPreuOriginal));
        assertEquals("EUR100.00", text(pagina, R.id.txtPreuOferta));
        assertEquals("-50%", text(pagina, R.id.txtDescompte));
        assertEquals(4.0f, ((RatingBar) pagina.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        // Tapping the photo opens the offer's link with ACTION_VIEW.
        pagina.findViewById(R.id.imageFoto).performClick();
        Intent intent = shadowOf(ofertes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://server.example/ofertes/B000GPS002", intent.getDataString());
    }

    @Test
    public void lOrdreVaDeMesAMenysDescompteIElQueNoEsUnNumeroAlFinal() {
        // The activity is built directly, without MainActivity, since only the pager is under
        // test.
        OfertesActivity ofertes = Robolectric.buildActivity(OfertesActivity.class).setup().get();
        ViewPager pager = esperaPagines(ofertes);
        PagerAdapter adapter = pager.getAdapter();
        List<String> titols = new ArrayList<>();
        // Titles come from the adapter for every position, including pages whose fragments are not
        // yet created.
        for (int i = 0; i < adapter.getCount(); i++)
            titols.add(adapter.getPageTitle(i).toString());
        // 50, els dos 35 en l'ordre d'arribada, 20 i, al final, el "N/D", que no porta valoració
        assertEquals(Arrays.asList("Reloj GPS Runner", "Zapatillas Trail Pro", "Camiseta Transpirable", "Calcetines Técnicos", "Mochila de Hidratación"), titols);
        // The last page is selected so its fragment is created. Its offer has no rating, so the
        // bar reads 0.
        pager.setCurrentItem(4);
        espera(() -> pagina(ofertes, 4) != null);
        assertEquals(0f, ((RatingBar) pagina(ofertes, 4).findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }

    @Test
    public void tancarOGirarLaPantallaNoDeixaElRellotgeEnMarxa() {
        ActivityController<OfertesActivity> tancada = Robolectric.buildActivity(OfertesActivity.class).setup();
        // The activity is destroyed before the offers arrive, and the toast is reset so only a
        // toast shown after destruction could fail the final check.
        tancada.pause().stop().destroy();
        ShadowToast.reset();
        espera(() -> !tancada.get().bEnviantDades);
        // Three more seconds of looper time let any timer still pending fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getTextOfLatestToast());

        ActivityController<OfertesActivity> girada = Robolectric.buildActivity(OfertesActivity.class).setup();
        esperaPagines(girada.get());
        // recreate rebuilds the activity after the pages have loaded, and page 0 must come back
        // with the same title.
        girada.recreate();
        espera(() -> pagina(girada.get(), 0) != null);
        assertEquals("Reloj GPS Runner", text(pagina(girada.get(), 0), R.id.txtTitle));
    }

    @Test
    public void senseServidorNoHiHaPagines() {
        Servidor.atura();
        OfertesActivity ofertes = Robolectric.buildActivity(OfertesActivity.class).setup().get();
        ViewPager pager = (ViewPager) ofertes.findViewById(R.id.container);
        // With the server stopped, the adapter is still set but its count is 0.
        espera(() -> pager.getAdapter() != null);
        assertEquals(0, pager.getAdapter().getCount());
    }

    static ViewPager esperaPagines(OfertesActivity ofertes) {
        ViewPager pager = (ViewPager) ofertes.findViewById(R.id.container);
        espera(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return pager;
    }

    static View pagina(OfertesActivity ofertes, int posicio) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>. A
        // page not created yet has no fragment and gives null.
        Fragment f = ofertes.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + posicio);
        return f == null ? null : f.getView();
    }
}
