/*
 * Lists the enabled routes from the stored selection in a filterable ListView. setList reads the
 * selected routes from preferences, keeps those whose enable flag is set and builds a new
 * RoutesAdapter, which the text box then filters. Routes are never fetched here; the list shows
 * only what is stored. doManupulationOnData orders routes by the time in their names and stores
 * the result as the list of all routes, not the selected ones.
 */
package com.zenneno.tracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenneno.tracker.AppUfony;
import com.zenneno.tracker.LocationService;
import com.zenneno.tracker.R;
import com.zenneno.tracker.RoutesAdapter;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FavouriteFragment extends Fragment {
    AppUfony appUfony;
    private Button btnStart;
    private EditText edittext;
    private ListView listRoute;
    private RoutesAdapter adapter;
    private ArrayList<String> routeNames;
    private ArrayList<RouteResponse> routes;
    private Context context;
    private Intent locationService;
    protected int selectedPostion;
    CustomListener.ListListener listListener;

    public FavouriteFragment() {

    }

    /**
     * The context is replaced by the activity in onCreateView. listListener goes to each adapter
     * that setList builds.
     */
    public FavouriteFragment(Context context, CustomListener.ListListener listListener) {
        this.context = context;
        this.listListener = listListener;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_activity, container, false);
        context = getActivity();
        appUfony = (AppUfony) getActivity().getApplicationContext();
        btnStart = (Button) rootView.findViewById(R.id.btnStart);
        locationService = new Intent(context, LocationService.class);
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        listRoute = (ListView) rootView.findViewById(R.id.listview);
        edittext = (EditText) rootView.findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text [" + s + "]");
                // Unlike AllRouteFragment, a missing adapter is not reloaded here, so typing does
                // nothing until setList has built one.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The check reads the all-routes store, while setList reads the selected routes. If the
        // selected routes are null, no adapter is set.
        if (PreferenceManager.getAllRoutes(context) != null) {
            setList();
        }
        return rootView;
    }

    protected ArrayList<RouteResponse> doManupulationOnData(ArrayList<RouteResponse> routesTempList) {
        ArrayList<String> rNames = new ArrayList<>();
        for (RouteResponse routeResponse : routesTempList) {
            rNames.add(routeResponse.getName());


            // Splits on a literal bar. The third piece is the time text; with fewer pieces the
            // whole name is used.
            String[] subName = routeResponse.getName().split("\\|");
            String timeNameText;
            if (subName.length > 2) {
                timeNameText = subName[2];
            } else {
                timeNameText = routeResponse.getName();
            }
            // Example: "4:05 PM" gives 405 + 1200 = 1605. A PM name without digits falls to the
            // last branch.
            if (timeNameText.contains("PM") && timeNameText.matches(".*\\d.*") && !timeNameText.matches("\\D*12\\D.*")) {
                String time = timeNameText.replaceAll("\\D+", "");

                routeResponse.setSequenceNumber(Integer.parseInt(time) + 1200);
            } else if (timeNameText.contains("AM") && timeNameText.matches("\\D*12\\D.*")) {
                // Example: "12:15 AM" gives 1215 - 1200 = 15, ahead of "1:00 AM" at 100.
                String time = timeNameText.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);

                routeResponse.setSequenceNumber(Integer.parseInt(time) - 1200);
            } else {
                // "12:30 PM" also lands here and keeps 1230. A text with no digits gives an empty
                // string, so parseInt throws and the route gets 2600, after every time up to 11:59
                // PM at 2359.
                String time = timeNameText.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);
                try {
                    int value = Integer.parseInt(time);
                    routeResponse.setSequenceNumber(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    routeResponse.setSequenceNumber(2600);
                }
            }


        }
        // Sorts ascending. The sort is stable, so equal numbers keep their order.
        Collections.sort(routesTempList, new Comparator<RouteResponse>() {
            @Override
            public int compare(RouteResponse o1, RouteResponse o2) {
                return o1.getSequenceNumber() - o2.getSequenceNumber();
            }
        });
        for (RouteResponse routeResponse : routesTempList) {
            Logger.logger(" TIME=" + routeResponse.getSequenceNumber());
            Logger.logger(" NAME=" + routeResponse.getName());
        }
        // Writes to the all-routes store, not to the selected routes that setList reads.
        PreferenceManager.setAllRoutes(context, new Gson().toJson(routesTempList));
        return routesTempList;
    }

    /**
     * Because both helpers return 0, the result is today at 00:00, keeping the current seconds and
     * milliseconds.
     */
    public static Date getDate(String str_date) {

        int hours = getHours(str_date);
        int mins = getMinutes(str_date);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, mins);
        return cal.getTime();

    }

    private static int getMinutes(String str_date) {
        String[] array = str_date.split(":");
        return 0;
    }

    private static int getHours(String str_date) {
        return 0;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads only after resume, so listRoute exists. The reload picks up selection changes
        // made while the fragment was hidden.
        if (isVisibleToUser && isResumed()) {
            setList();
        }
    }

    private void setList() {

        routes = PreferenceManager.getAllSelectedRoutes(context);

        routeNames = new ArrayList<String>();
        ArrayList<RouteResponse> routesList = new ArrayList<>();

        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                routeNames.add(routes.get(i).getName());
                // Disabled routes are left out of the adapter, so filtering searches only enabled
                // ones.
                if (routes.get(i).isEnable()) {
                    routesList.add(routes.get(i));
                }
            }
            adapter = new RoutesAdapter(context, routesList, listListener);
            listRoute.setAdapter(adapter);
        }

    }


}
