/*
 * Shows the current route's children in two tabs, set up for picking up or for dropping off.
 * onCreate builds the toolbar and pager and loads the stored previous-day time. It then picks the
 * mode with selectionFragment before calling loadChildrenList. loadChildrenList clears the cached
 * lists of every stored route when the day has changed. It then builds the tabs from the cache, or
 * fetches from the server when all three cached lists are empty. Both paths end in setUpData,
 * which hides the progress view.
 */
package com.zenneno.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rey.material.widget.ProgressView;
import com.zenneno.tracker.adaptor.ViewPagerAdapter;
import com.zenneno.tracker.fragment.AllChildrenFragment;
import com.zenneno.tracker.fragment.AllDropChildrenFragment;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <h1>ChildrenTabActivity</h1>
 * <p>
 * It contains TabLayout having two fragemnts showing drop and pick children detail...
 * </p>
 */
public class ChildrenTabActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    private ViewPagerAdapter adapter;
    private AllChildrenFragment allChildrenFragment;
    private AllDropChildrenFragment allDropChildrenFragment;
    AppUfony appUfony;
    private ProgressView progressView;
    /**
     * Milliseconds from getPreviousDayTime. It is turned into lastDayCal for the day-change test.
     */
    private long lastday;
    private boolean isPick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_tab_activity);
        context = this;
        appUfony = (AppUfony) getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("All Children");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        progressView = (ProgressView) findViewById(R.id.progressView);

        lastday = PreferenceManager.getPreviousDayTime(context);
        lastDayCal = Calendar.getInstance();
        lastDayCal.setTimeInMillis(lastday);
        Logger.logger("lastDayCal = " + lastDayCal.getTime());
        Logger.logger("sameDayCal = " + Calendar.getInstance().getTime());
        // The mode is chosen from the cached lists as they are before loadChildrenList may clear
        // them for a new day.
        isPick = selectionFragment();

        loadChildrenList();


    }

    public void loadChildrenList() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        long routeId = PreferenceManager.getRouteId(context);
        // On a new day the cached children lists are cleared
        if (!IOUtils.isSameDay(Calendar.getInstance().getTime(), lastDayCal.getTime(), false)) {
            // Stores now, so later loads on the same day skip the clear.
            PreferenceManager.setPreviousDayTime(context, Calendar.getInstance().getTimeInMillis());
            Logger.logger("Data Clear //////////////////////////////");
            ArrayList<RouteResponse> routeResponses = PreferenceManager.getAllRoutes(context);
            for (RouteResponse r : routeResponses) {
                // Clears the keys of every route from getAllRoutes, not only the current one. Each
                // key is a prefix followed by the route id, and each route's removals are
                // committed together.
                SharedPreferences shared = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.remove("all_Childerns" + r.getId());
                editor.remove("all_drop_Childerns" + r.getId());
                editor.remove("all_pick_Childerns" + r.getId());
                editor.commit();
            }
        }
        List<ChildrenModel> allChildList = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> allDropChildList = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> allPickChildList = PreferenceManager.getChildrenPickList(context, routeId);
        // Fetches only when all three lists are null or empty. For example, if only the drop list
        // has entries, the cached path is used.
        if ((allChildList == null || allChildList.size() == 0)
                && (allDropChildList == null || allDropChildList.size() == 0)
                && (allPickChildList == null || allPickChildList.size() == 0)) {
            TaskExecutor.execute(new TransportTask.GetAllChildsTask(context, routeId, getChildsListener));
        } else {
            setUpData();
        }


    }

    /**
     * Assigned in onCreate before loadChildrenList runs, which needs it.
     */
    Calendar lastDayCal;
    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("API Called response  = " + response);
            long routeId = PreferenceManager.getRouteId(context);
            // Only the all-children list is stored from the response. setUpData then builds the
            // tabs from the current state.
            PreferenceManager.setChildrenList(context, response, routeId);
            setUpData();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onError(String msg) {
            if (msg != null)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            else Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Each call builds a new adapter and new fragments. isPick only changes the tab titles, and
     * the second fragment also receives it.
     */
    public void setUpData() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        allChildrenFragment = new AllChildrenFragment(context);
        allDropChildrenFragment = new AllDropChildrenFragment(context, isPick);
        if (isPick) {
            adapter.addFragment(allChildrenFragment, "Ready to pick");
            adapter.addFragment(allDropChildrenFragment, "All ready picked");
        } else {
            adapter.addFragment(allChildrenFragment, "Ready to drop");
            adapter.addFragment(allDropChildrenFragment, "All ready dropped");
        }

        viewPager.setAdapter(adapter);
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Children are checked in order, and the first match decides: an inRoute id equal to the route
     * id returns true, an outRoute id equal to it returns false. If no child matches, the result
     * is false. With no all-children list, a non-empty pick list gives true.
     */
    public boolean selectionFragment() {
        boolean isPick = false;
        long routeId = PreferenceManager.getRouteId(context);
        Logger.logger("routeId  = " + routeId);
        List<ChildrenModel> allChildList = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> allDropChildList = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> allPickChildList = PreferenceManager.getChildrenPickList(context, routeId);
        // When this list has entries, the pick and drop lists are never consulted, even if no
        // child matches.
        if (allChildList != null && allChildList.size() > 0) {
            for (ChildrenModel model : allChildList) {
                Logger.logger("Child Route = " + new Gson().toJson(model));
                if (model.getInRoute() != null) {
                    if (routeId == model.getInRoute().getId()) {
                        return true;
                    }
                }
                if (model.getOutRoute() != null) {
                    if (routeId == model.getOutRoute().getId()) {
                        return false;
                    }
                }
            }
        } else if (allPickChildList != null && allPickChildList.size() > 0) {
            isPick = true;
        } else if (allDropChildList != null && allDropChildList.size() > 0) {
            isPick = false;
        }
        return isPick;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes directly, without going through onBackPressed. Every item
        // returns true, so each one is treated as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Delegates to onBackPressed, which through BaseActivity sets RESULT_CANCELED and finishes.
     */
    public void backButton(View v) {
        onBackPressed();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
