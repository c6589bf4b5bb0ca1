/*
 * Robolectric tests drive a route's children screens: opening the pick and drop tabs from the
 * transport screen's child icon, ticking pick and drop boxes, and listing a child's authorized
 * people. Most tests store the routes and a route id through PreferenceManager, build an activity,
 * and then check three things: the adapters' rows, the cached pick and drop lists, and what the
 * test server recorded. The two helpers bind a fresh RecyclerView row and fetch the first tab's
 * list, so the tests can read rows directly.
 */
package com.zenneno.tracker;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route's children.
 */
public class ChildrenTest extends AppTest {

    /**
     * Creates a new holder with view type 0 and binds the given position into it, so a row's views
     * can be read without scrolling. Each call returns a separate holder, so ticking one row's box
     * does not touch another row's views.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static RecyclerView firstTab(ChildrenTabActivity activity) {
        // Takes the first fragment the manager holds and casts its root view, so it is only usable
        // after the tabs exist; callers first wait for the tab count to reach 2.
        return (RecyclerView) activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void childIconOpensPickTabsWithTheRouteChildren() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        createService();
        // The children cache for route 1 must be filled before the transport screen is built, so
        // the child icon opens a screen that has children to show.
        waitFor(() -> PreferenceManager.getChildrenList(app, 1) != null);
        Activity transport = Robolectric.buildActivity(TransportActivity.class).setup().get();
        transport.findViewById(R.id.childIcon).performClick();
        Intent opened = shadowOf(transport).getNextStartedActivity();
        assertEquals(ChildrenTabActivity.class.getName(), opened.getComponent().getClassName());

        // The tab screen is built from the same intent the click started, so any extras it carries
        // reach the new activity.
        ChildrenTabActivity activity = Robolectric.buildActivity(ChildrenTabActivity.class, opened).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        // On route 1 the tabs read as pick tabs; the next test uses route 2 and gets drop titles
        // instead.
        assertEquals("Ready to pick", tabs.getTabAt(0).getText());
        assertEquals("All ready picked", tabs.getTabAt(1).getText());
        assertEquals(2, firstTab(activity).getAdapter().getItemCount());
    }

    @Test
    public void droppingAChildMovesItToTheDroppedTab() throws Exception {
        // Asha has a photo; Kabir is picked up on this route and dropped on another.
        List<Map<String, Object>> served = (List<Map<String, Object>>) server.data.get("children");
        // The served data is changed before storeRoutes and before the activity is built, so the
        // children fetch already sees the photo and the routes.
        served.get(0).put("imageUrl", server.url() + "images/asha.png");
        served.get(1).put("inRoute", Map.of("id", 2));
        served.get(1).put("outRoute", Map.of("id", 1));
        storeRoutes();
        PreferenceManager.setRouteId(app, 2);
        ChildrenTabActivity activity = Robolectric.buildActivity(ChildrenTabActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Ready to drop", tabs.getTabAt(0).getText());
        RecyclerView toDrop = firstTab(activity);
        RecyclerView.ViewHolder holder = holder(toDrop, 0);
        View row = holder.itemView;
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.fullName)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkBoxLayoutDrop).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.checkBoxLayoutPick).getVisibility());

        ((CheckBox) row.findViewById(R.id.dropBtn)).setChecked(true);
        // Ticking Asha's drop box must reach the server, which records child id 11, and must show
        // this toast.
        waitFor(() -> "Child dropped successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.dropped.contains(11L));
        assertEquals(1, toDrop.getAdapter().getItemCount());
        // Rebinding the same holder at position 0 now shows Kabir. This checks that a bind resets
        // the checked box, switches to the pick layout and falls back to the profile drawable when
        // there is no imageUrl.
        toDrop.getAdapter().onBindViewHolder(holder, 0);
        assertEquals("Kabir Shah", ((TextView) row.findViewById(R.id.fullName)).getText());
        assertFalse(((CheckBox) row.findViewById(R.id.dropBtn)).isChecked());
        assertEquals(View.GONE, row.findViewById(R.id.checkBoxLayoutDrop).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkBoxLayoutPick).getVisibility());
        assertEquals(R.drawable.profile, shadowOf(((ImageView) row.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
        // The drop list is cached under route 2 and keeps the child's dropped flag.
        List<ChildrenModel> dropped = PreferenceManager.getChildrenDropList(app, 2);
        assertEquals(11, dropped.get(0).getId());
        assertTrue(dropped.get(0).isDropped());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The second tab holds a ListView with just the one dropped child.
        Fragment droppedTab = activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(1, ((ListView) droppedTab.getView()).getAdapter().getCount());
    }

    /**
     * Both pick boxes are ticked before any reply arrives, and each tick must record its own
     * child, so the pick list ends with two entries, not one entry twice.
     */
    @Test
    public void ticksBeforeTheFirstReplyEachMarkTheirOwnChild() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        ChildrenTabActivity tabs = Robolectric.buildActivity(ChildrenTabActivity.class).setup().get();
        final TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
        waitFor(() -> tabLayout.getTabCount() == 2);
        final RecyclerView toPick = firstTab(tabs);
        ((CheckBox) holder(toPick, 0).itemView.findViewById(R.id.pickBtn)).setChecked(true);
        ((CheckBox) holder(toPick, 1).itemView.findViewById(R.id.pickBtn)).setChecked(true);
        waitFor(() -> toPick.getAdapter().getItemCount() == 0);
        assertEquals(2, PreferenceManager.getChildrenPickList(app, 1).size());

        PreferenceManager.setRouteId(app, 2);
        Activity all = Robolectric.buildActivity(AllClildrenActivity.class).setup().get();
        final ListView list = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.dropBtn)).setChecked(true);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.dropBtn)).setChecked(true);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(2, PreferenceManager.getChildrenDropList(app, 2).size());
    }

    @Test
    public void allChildrenAreFetchedAndATapListsTheAuthorizedPeople() throws Exception {
        // No routes are stored here; the all-children screen fetches route 1's children itself.
        PreferenceManager.setRouteId(app, 1);
        Activity activity = Robolectric.buildActivity(AllClildrenActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.firstName)).getText());
        assertEquals("Grade 2", ((TextView) row.findViewById(R.id.displayText)).getText());

        // Tapping the row's layout starts the authorized-people screen, which is then built from
        // that started intent.
        row.findViewById(R.id.layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity people = Robolectric.buildActivity(AllAuthorizedPeopleActivity.class, opened).setup().get();
        RecyclerView guardians = (RecyclerView) people.findViewById(R.id.recyclerView);
        assertEquals(2, guardians.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = holder(guardians, 0);
        View mother = card.itemView;
        assertEquals("Meena Rao", ((TextView) mother.findViewById(R.id.firstName)).getText());
        assertEquals("Mother", ((TextView) mother.findViewById(R.id.relation)).getText());
        // The image view's tag holds the guardian's photo path, which is set only when the
        // guardian has a photo.
        assertEquals("/images/user.png", mother.findViewById(R.id.imgProfile).getTag());
        // A card reused for a guardian without a photo shows the plain one.
        guardians.getAdapter().onBindViewHolder(card, 1);
        assertEquals(R.drawable.profile, shadowOf(((ImageView) mother.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
    }
}
