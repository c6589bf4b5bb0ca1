/*
 * Robolectric tests for the two route list screens: HomeTabActivity with its pager and
 * HomeActivity with a single list. They cover sorting by the time in each name, text filtering,
 * ticking routes into the favourites tab, and confirming a start. A confirmed start stores the
 * route id, starts LocationService and opens TransportActivity for a result. Route names have
 * three pipe-separated parts: from, to and a time.
 */
package com.zenneno.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rey.material.widget.CheckBox;
import com.zenneno.tracker.fragment.FavouriteFragment;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route screens.
 */
public class RouteTest extends AppTest {

    private static String name(ListView list, int position) {
        return ((RouteResponse) list.getAdapter().getItem(position)).getName();
    }

    /**
     * Every test here expects the four served routes, so this returns only once the adapter holds
     * all of them.
     */
    private static ListView routeList(View screen) throws InterruptedException {
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    @Test
    public void listsRoutesSortedByTimeAndFiltersThem() throws Exception {
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        final ListView list = routeList(activity.getWindow().getDecorView());
        // The order follows the time in each name, not the server's order: 6:45 AM, 7:30 AM, 12:30
        // PM, 3:15 PM.
        assertEquals("Depot|Hill Top School|6:45 AM", name(list, 0));
        assertEquals("Depot|Green Valley School|7:30 AM", name(list, 1));
        assertEquals("Hill Top School|Depot|12:30 PM", name(list, 2));
        assertEquals("Green Valley School|Depot|3:15 PM", name(list, 3));

        ((EditText) activity.findViewById(R.id.edittext)).setText("hill top");
        // The lower-case "hill top" matches "Hill Top School" in two names, so the filter ignores
        // case, and the matches keep their sorted order.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Hill Top School|Depot|12:30 PM", name(list, 1));
    }

    @Test
    public void tickedRoutesShowUnderMyRoutes() throws Exception {
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ListView all = routeList(activity.getWindow().getDecorView());
        ((CheckBox) all.getAdapter().getView(1, null, all).findViewById(R.id.routeCheckBox)).performClick();
        // Ticking row 1, the 7:30 AM Green Valley route, stores exactly one selected route with
        // its enable flag set.
        assertEquals(1, PreferenceManager.getAllSelectedRoutes(app).size());
        assertTrue(PreferenceManager.getAllSelectedRoutes(app).get(0).isEnable());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> true);
        // The pager's second fragment is FavouriteFragment, and it lists only the ticked route.
        Fragment favourites = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(favourites instanceof FavouriteFragment);
        ListView mine = (ListView) favourites.getView().findViewById(R.id.listview);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Depot|Green Valley School|7:30 AM", name(mine, 0));
    }

    @Test
    public void startConfirmedStartsTheTrip() throws Exception {
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ListView list = routeList(activity.getWindow().getDecorView());
        // Row 2 in sorted order is the 12:30 PM Hill Top route, whose id is 4.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnStart).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, PreferenceManager.getRouteId(app));
        // The flag is still set because the service has not yet received its first fix.
        assertTrue(LocationService.IS_FIRST);
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent trip = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransportActivity.class.getName(), trip.getComponent().getClassName());

        // The device creates the started service and gives it a fix.
        createService();
        fix(12.93, 77.62);
        // The trip id stays 0 until the first fix has started a trip on the server. The server
        // keeps that trip's routeId as a long, and the flag is cleared afterwards.
        waitFor(() -> PreferenceManager.getTripId(app) != 0);
        assertEquals(4L, server.trips.get(PreferenceManager.getTripId(app)).get("routeId"));
        assertEquals("Trip Started...", ShadowToast.getTextOfLatestToast());
        assertFalse(LocationService.IS_FIRST);
    }

    @Test
    public void singleListScreenListsFiltersAndStarts() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = routeList(activity.getWindow().getDecorView());
        assertEquals("Depot|Hill Top School|6:45 AM", name(list, 0));
        ((EditText) activity.findViewById(R.id.edittext)).setText("green");
        // "green" matches both Green Valley routes; the first in time order is the 7:30 AM one,
        // with id 1, and that is the route started.
        waitFor(() -> list.getAdapter().getCount() == 2);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btnStart).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, PreferenceManager.getRouteId(app));
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(TransportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
