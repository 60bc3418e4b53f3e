/*
 * Checks that the drawer lists eight entries, that the first six each show their own fragment, and
 * that the last two start OfertesActivity and MapActivity.
 */
package com.obvara.btt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class CalaixTest extends ProvaApp {

    @Test
    public void cadaEntradaDelCalaixObreLaSevaPantalla() {
        MainActivity activitat = obreApp();
        ListView menu = (ListView) activitat.findViewById(R.id.navigation_drawer);
        assertEquals(8, menu.getCount());

        // Ordered by drawer position: index i must show seccions[i].
        Class<?>[] seccions = {CursesFragment.class, VistosFragment.class, LikeFragment.class,
                FavoritsFragment.class, NouEventFragment.class, ResultatsFragment.class};
        for (int i = 0; i < seccions.length; i++) {
            triaSeccio(activitat, i);
            assertTrue(seccions[i].getSimpleName(), seccions[i].isInstance(visible(activitat)));
        }
        // Positions 6 and 7 open activities instead of fragments, checked through the next started
        // intent.
        triaSeccio(activitat, 6);
        assertEquals(OfertesActivity.class.getName(), shadowOf(activitat).getNextStartedActivity().getComponent().getClassName());
        triaSeccio(activitat, 7);
        assertEquals(MapActivity.class.getName(), shadowOf(activitat).getNextStartedActivity().getComponent().getClassName());
    }
}
