/*
 * Checks the rules that the screens and the service rely on. These are the time sort of route
 * names in both home screens, version comparison into update kinds, date normalization and "ago"
 * text, and whether the children screen opens on pick or drop. They also cover the daily cache
 * reset, the route adapter's filter and tick store, the merging of pick and drop lists by child,
 * and how TransportTask reports refusals and failures. Helpers build RouteResponse lists from JSON
 * and fetch a route's children from the test server with NetworkUtils.
 */
package com.zenneno.tracker;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneno.tracker.adaptor.ChildrenAdaptor;
import com.zenneno.tracker.adaptor.NewChildrenAdapter;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.ChildPickDropRequestModel;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.NetworkUtils;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens and the service rest on.
 */
public class RulesTest extends AppTest {

    /**
     * Builds a JSON array with ids 1 to n in argument order and the names copied unescaped, so a
     * name must hold no quote or backslash. Example: routes("A", "B") parses
     * [{"id":1,"name":"A"},{"id":2,"name":"B"}].
     */
    private static ArrayList<RouteResponse> routes(String... names) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"name\":\"").append(names[i]).append("\"}");
        }
        return new Gson().fromJson(json + "]", new TypeToken<ArrayList<RouteResponse>>() {
        }.getType());
    }

    private static List<String> names(List<RouteResponse> routes) {
        List<String> names = new ArrayList<>();
        for (RouteResponse route : routes) {
            names.add(route.getName());
        }
        return names;
    }

    /**
     * Sends a GET for the route's children and parses the body into a list; any exception from the
     * request reaches the test.
     */
    private List<ChildrenModel> children(long routeId) throws Exception {
        return new Gson().fromJson(NetworkUtils.sendHttpGet(Constants.BASE_URL + Constants.ROUTE_CHILDERN + "/" + routeId).getResponse(),
                new TypeToken<List<ChildrenModel>>() {
                }.getType());
    }

    @Test
    public void routesSortByTheTimeInTheirNames() throws Exception {
        // Two names carry no time: "Depot" has no pipes, and "A|B|PM" has a time part with no
        // digits.
        String[] names = {"A|B|3:30 PM", "Depot", "A|B|12:30 PM", "A|B|1:00 AM", "A|B|12:15 AM", "A|B|5:12 PM",
                "A|B|1:12 AM", "A|B|PM"};
        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // 3:30 PM is 1530, 12:15 AM is 15, 5:12 PM is 1712, and a name without digits keeps its
        // number (0).
        assertEquals(List.of("Depot", "A|B|PM", "A|B|12:15 AM", "A|B|1:00 AM", "A|B|1:12 AM", "A|B|12:30 PM",
                "A|B|3:30 PM", "A|B|5:12 PM"), names(tabs.doManupulationOnData(routes(names))));
        // HomeActivity sorts the same names by a different rule for names without digits.
        HomeActivity list = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Here a name without digits gets 2600 and goes last.
        assertEquals(List.of("A|B|12:15 AM", "A|B|1:00 AM", "A|B|1:12 AM", "A|B|12:30 PM", "A|B|3:30 PM",
                "A|B|5:12 PM", "Depot", "A|B|PM"), names(list.doManupulationOnData(routes(names))));

        // The route screen's list sorts the server's routes the same way.
        List<Object> served = (List<Object>) server.data.get("routes");
        // With the tab screen's rule, the added "PM" route sorts first as 0 and the 5:12 PM route
        // last as 1712, among six routes in all.
        served.add(Map.of("id", 5, "name", "Lake School|Depot|5:12 PM"));
        served.add(Map.of("id", 6, "name", "Lake School|Depot|PM"));
        final ListView shown = (ListView) Robolectric.buildActivity(HomeTabActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 6);
        assertEquals("Lake School|Depot|PM", ((RouteResponse) shown.getAdapter().getItem(0)).getName());
        assertEquals("Lake School|Depot|5:12 PM", ((RouteResponse) shown.getAdapter().getItem(5)).getName());
    }

    @Test
    public void updateKindComesFromTheVersions() {
        // A higher first part gives the major kind, a higher later part gives the minor kind, and
        // an equal or older version gives none.
        assertEquals(Constants.VERSION_MAJOR, IOUtils.isMajor("1.2", "2.0"));
        assertEquals(Constants.VERSION_MINOR, IOUtils.isMajor("1.2", "1.3"));
        assertEquals(Constants.VERSION_MINOR, IOUtils.isMajor("1.2", "1.10"));
        // With one part on each side, a higher number counts as minor, not major.
        assertEquals(Constants.VERSION_MINOR, IOUtils.isMajor("1", "2"));
        assertEquals(Constants.VERSION_NONE, IOUtils.isMajor("1.2", "1.2"));
        assertEquals(Constants.VERSION_NONE, IOUtils.isMajor("2.0", "1.9"));
        // Parts compare as numbers, whatever their digit count.
        assertEquals(Constants.VERSION_MAJOR, IOUtils.isMajor("1.10", "2.0"));
        assertEquals(Constants.VERSION_NONE, IOUtils.isMajor("2.0", "1.10"));
        // An extra trailing part counts as a newer minor version.
        assertEquals(Constants.VERSION_MINOR, IOUtils.isMajor("1.2", "1.2.1"));
        // BaseActivity's own comparison also reads multi-digit parts as numbers.
        assertEquals(Constants.VERSION_MAJOR, BaseActivity.isMajor("1.10", "2.0"));
        assertEquals(Constants.VERSION_NONE, BaseActivity.isMajor("2.0", "1.10"));
    }

    @Test
    public void serverDatesParseAndReadAsDurations() {
        // Any fraction of a second becomes ".00", one is added when missing, and the result parses
        // to the same value again.
        assertEquals("2026-01-02T10:15:30.00Z", IOUtils.getValidDate("2026-01-02T10:15:30.1234567Z"));
        assertEquals("2026-01-02T10:15:30.00Z", IOUtils.getValidDate("2026-01-02T10:15:30Z"));
        assertEquals("2026-01-02T10:15:30.00Z", IOUtils.getValidDate(IOUtils.getValidDate("2026-01-02T10:15:30Z")));
        // The parsed Date holds the same instant as the UTC text.
        assertEquals(Instant.parse("2026-01-02T10:15:30Z").toEpochMilli(), IOUtils.GMTtoLocal("2026-01-02T10:15:30Z").getTime());

        long now = System.currentTimeMillis();
        // The extra two seconds put the gap just past a whole 5 minutes or 2 hours, so the text
        // reads exactly those counts.
        assertEquals("5 min. ago", IOUtils.getDuration(IOUtils.localToGMT(new Date(now - 5 * 60000 - 2000))));
        assertEquals("2 hrs. ago", IOUtils.getDuration(IOUtils.localToGMT(new Date(now - 2 * 3600000 - 2000))));
        assertTrue(IOUtils.getDuration(IOUtils.localToGMT(new Date(now - 3 * 86400000L))).contains("day"));
    }

    @Test
    public void pickOrDropFollowsTheCachedChildren() throws Exception {
        storeRoutes();
        ChildrenTabActivity activity = Robolectric.buildActivity(ChildrenTabActivity.class).setup().get();
        PreferenceManager.setRouteId(app, 1);
        PreferenceManager.setChildrenList(app, new Gson().toJson(children(1)), 1);
        // selectionFragment reads the route id and caches at call time: route 1 gives true, route
        // 2 gives false, and route 3 with only a pick list cached gives true.
        assertTrue(activity.selectionFragment());
        PreferenceManager.setRouteId(app, 2);
        PreferenceManager.setChildrenList(app, new Gson().toJson(children(2)), 2);
        assertFalse(activity.selectionFragment());
        PreferenceManager.setRouteId(app, 3);
        PreferenceManager.setChildrenPickList(app, new Gson().toJson(children(3)), 3);
        assertTrue(activity.selectionFragment());
    }

    @Test
    public void aNewDayClearsTheChildrenCache() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        String oneChild = new Gson().toJson(children(1).subList(0, 1));

        PreferenceManager.setChildrenList(app, oneChild, 1);
        // A previous-day time of now keeps the one cached child, so the first tab shows one row.
        PreferenceManager.setPreviousDayTime(app, System.currentTimeMillis());
        ChildrenTabActivity sameDay = Robolectric.buildActivity(ChildrenTabActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) sameDay.getSupportFragmentManager().getFragments().get(0).getView()).getAdapter().getItemCount());

        // Every route's pick and drop lists go too.
        PreferenceManager.setChildrenDropList(app, oneChild, 2);
        PreferenceManager.setChildrenPickList(app, oneChild, 3);
        // Moving the previous-day time back one day makes the next screen clear every cache and
        // fetch route 1's two children again.
        PreferenceManager.setPreviousDayTime(app, System.currentTimeMillis() - 86400000L);
        Robolectric.buildActivity(ChildrenTabActivity.class).setup();
        waitFor(() -> PreferenceManager.getChildrenList(app, 1) != null && PreferenceManager.getChildrenList(app, 1).size() == 2);
        assertNull(PreferenceManager.getChildrenDropList(app, 2));
        assertNull(PreferenceManager.getChildrenPickList(app, 3));
        // The stored previous-day time is moved to today.
        assertTrue(IOUtils.isSameDay(new Date(PreferenceManager.getPreviousDayTime(app)), Calendar.getInstance().getTime(), false));
    }

    @Test
    public void routeListFiltersFromAllRoutesAndStoresTicks() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RoutesAdapter adapter = new RoutesAdapter(activity, routes("Depot|Green|7:30 AM", "Green|Depot|3:15 PM", "Depot|Hill|6:45 AM"), null);
        // "GREEN" matches two names regardless of case, and an empty filter brings back all three.
        adapter.getFilter().filter("GREEN");
        waitFor(() -> adapter.getCount() == 2);
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getCount() == 3);

        RouteResponse first = (RouteResponse) adapter.getItem(0);
        first.setEnable(true);
        // Storing the same route twice keeps a single entry, updated to the latest enable flag.
        adapter.storeRouteList(first);
        first.setEnable(false);
        adapter.storeRouteList(first);
        assertEquals(1, PreferenceManager.getAllSelectedRoutes(activity).size());
        assertFalse(PreferenceManager.getAllSelectedRoutes(activity).get(0).isEnable());
        // A route stored with its flag untouched is added after the first one.
        adapter.storeRouteList((RouteResponse) adapter.getItem(2));
        assertEquals(List.of("Depot|Green|7:30 AM", "Depot|Hill|6:45 AM"), names(PreferenceManager.getAllSelectedRoutes(activity)));
    }

    @Test
    public void pickedAndDroppedListsMergeByChild() throws Exception {
        PreferenceManager.setRouteId(app, 1);
        List<ChildrenModel> children = children(1);
        ChildrenAdaptor listAdapter = new ChildrenAdaptor(app, children, false);
        NewChildrenAdapter recyclerAdapter = new NewChildrenAdapter(app, children);

        children.get(0).setDropped(true);
        // Both adapter types write to the same drop cache under route 1, and they merge by child.
        // Child 0 stored twice stays one entry holding the latest flag (false), and child 1 makes
        // the second entry.
        listAdapter.storeDropChildrenList(children.get(0));
        children.get(0).setDropped(false);
        recyclerAdapter.storeDropChildrenList(children.get(0));
        recyclerAdapter.storeDropChildrenList(children.get(1));
        List<ChildrenModel> dropped = PreferenceManager.getChildrenDropList(app, 1);
        assertEquals(2, dropped.size());
        assertFalse(dropped.get(0).isDropped());

        children.get(1).setPicked(true);
        // The same picked child stored through both adapters leaves one entry with its picked
        // flag.
        recyclerAdapter.storePickChildrenList(children.get(1));
        listAdapter.storePickChildrenList(children.get(1));
        assertEquals(1, PreferenceManager.getChildrenPickList(app, 1).size());
        assertTrue(PreferenceManager.getChildrenPickList(app, 1).get(0).isPicked());
    }

    /**
     * Records each outcome in reported with a prefix, so a test can compare one string.
     */
    private final CustomListener.ResponseListener response = new CustomListener.ResponseListener() {
        public void onSuccess(String text) {
            reported = "success: " + text;
        }

        public void onError(String errorMsg) {
            reported = "error: " + errorMsg;
        }
    };

    /**
     * On success it records only "success" and drops the text.
     */
    private final CustomListener.AllChildsListener childs = new CustomListener.AllChildsListener() {
        public void onSuccess(String text) {
            reported = "success";
        }

        public void onError(String error) {
            reported = "error: " + error;
        }
    };

    @Test
    public void tripAndChildCallsReportRefusalsAsErrors() throws Exception {
        // Id 99 is unknown to the test server, so each task reports the refusal through onError
        // with a null message, which reads "error: null".
        assertEquals("error: null", run(new TransportTask.StartTripTask(app, response, "{\"routeId\":99}")));
        assertEquals("error: null", run(new TransportTask.UpdateTripLocationTask(app, response, "{\"id\":99}")));
        assertEquals("error: null", run(new TransportTask.StopTripTask(app, response, "{\"id\":99}")));
        ChildPickDropRequestModel unknown = new ChildPickDropRequestModel();
        unknown.setChildId(99);
        assertEquals("error: null", run(new TransportTask.childPickDropTask(app, unknown, childs, true)));

        // A listener that throws on success is told of it through onError.
        assertEquals("error: For input string: \"x\"", run(new TransportTask.GetRoutesTask(app, new CustomListener.ResponseListener() {
            public void onSuccess(String text) {
                // The NumberFormatException thrown here carries the message For input string: "x",
                // which is what the assertion expects in onError.
                Long.parseLong("x");
            }

            public void onError(String errorMsg) {
                reported = "error: " + errorMsg;
            }
        })));

        // Once the server is stopped, connection failures also arrive as onError with a null
        // message.
        server.stop();
        assertEquals("error: null", run(new TransportTask.GetRoutesTask(app, response)));
        assertEquals("error: null", run(new TransportTask.GetAllChildsTask(app, 1, childs)));
    }
}
