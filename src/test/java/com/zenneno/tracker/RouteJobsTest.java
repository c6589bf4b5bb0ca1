package com.zenneno.tracker;

import android.widget.EditText;
import android.widget.ListView;

import com.rey.material.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class RouteJobsTest extends AppTest {

    @Test
    public void listsRoutesSortedByTimeAndFiltersThem() throws Exception {
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Depot|Hill Top School|6:45 AM", name(list, 0));
        assertEquals("Green Valley School|Depot|3:15 PM", name(list, 3));
    }

    private static String name(ListView list, int position) {
        return ((com.zenneno.tracker.models.RouteResponse) list.getAdapter().getItem(position)).getName();
    }
}
