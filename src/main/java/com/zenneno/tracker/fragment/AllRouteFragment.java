/*
 * Lists every stored route in a filterable ListView and keeps the stored routes ordered by the
 * time written in each name. On view creation it shows what is already stored. When the location
 * service is not running, it also fetches routes, stores the raw reply, sorts it with
 * doManupulationOnData, stores the sorted list and redraws. setList always rebuilds the adapter
 * from preferences, and the text box filters that adapter.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenneno.tracker.AppUfony;
import com.zenneno.tracker.LocationService;
import com.zenneno.tracker.R;
import com.zenneno.tracker.RoutesAdapter;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AllRouteFragment extends Fragment {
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

    public AllRouteFragment() {

    }

    /**
     * The context given here is replaced by the activity in onCreateView. listListener is handed
     * to every RoutesAdapter that setList builds.
     */
    public AllRouteFragment(Context context, CustomListener.ListListener listListener) {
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
        listRoute = (ListView) rootView.findViewById(R.id.listview);
        edittext = (EditText) rootView.findViewById(R.id.edittext);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter only when there are routes. A missing adapter or one built from no
                // routes is rebuilt from preferences instead.
                if (adapter != null && routes.size() > 0) {
                    adapter.getFilter().filter(s.toString());
                } else {
                    setList();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows the stored routes at once, so the list is not empty while a fetch runs.
        if (PreferenceManager.getAllRoutes(context) != null) {
            setList();
        }

        // Routes are fetched only when the service is not running. Otherwise only the stored list
        // shows.
        if (!IOUtils.isMyServiceRunning(context)) {
            TaskExecutor.execute(new TransportTask.GetRoutesTask(context, new CustomListener.ResponseListener() {
                @Override
                public void onSuccess(String response) {

                    Logger.logger("Routes = " + new Gson().toJson(response));
                    PreferenceManager.setAllRoutes(context, response);
                    // Reads back the reply just stored so the sort works on parsed routes.
                    // doManupulationOnData stores the sorted list again, so the following setList
                    // shows it in order.
                    routes = doManupulationOnData(PreferenceManager.getAllRoutes(context));
                    setList();
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
                }
            }));
        }


        return rootView;
    }

    /**
     * Method used to sort a list of routes based on the time in their names
     */
    protected ArrayList<RouteResponse> doManupulationOnData(ArrayList<RouteResponse> routesTempList) {
        ArrayList<String> rNames = new ArrayList<>();
        for (RouteResponse routeResponse : routesTempList) {
            rNames.add(routeResponse.getName());

            // The bar is escaped because split takes a regex. Example: "North|Bus 4|7:45 AM" gives
            // three pieces, the time text "7:45 AM" and the number 745.
            String[] array = routeResponse.getName().split("\\|");
            /**
             * We are retrieving the route time string
             * */
            String routeTimeString = null;
            if (array.length > 2) {
                routeTimeString = array[2];
            } else {
                // With fewer than three pieces, every digit of the whole name counts, so "Route 2
                // 7:45 AM" gives 2745.
                routeTimeString = routeResponse.getName();
            }

            /**
             * Checking whether the route time is PM
             * */
            if (routeTimeString.contains("PM") && routeTimeString.matches(".*\\d.*") && !routeTimeString.matches("\\D*12\\D.*")) {
                // Example: "3:30 PM" gives 330 + 1200 = 1530. The hour is 12 only when the first
                // number is 12, and a PM name without digits falls to the last branch.
                String time = routeTimeString.replaceAll("\\D+", "");

                routeResponse.setSequenceNumber(Integer.parseInt(time) + 1200);
            }
            /**
             * Checking whether the route time is 12 AM
             * */
            else if (routeTimeString.contains("AM") && routeTimeString.matches("\\D*12\\D.*")) {

                // Example: "12:15 AM" gives 1215 - 1200 = 15, so it sorts before "1:00 AM" at 100.
                String time = routeTimeString.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);
                routeResponse.setSequenceNumber(Integer.parseInt(time) - 1200);
            } else {
                // Morning times and noon land here. "12:30 PM" fails the PM test and has no "AM",
                // so it keeps 1230, between 1159 and 1300. With no digits the number is left as it
                // was, and a digit run too long for an int gives 2600, after 11:59 PM at 2359.
                String time = routeTimeString.replaceAll("\\D+", "");
                Logger.logger("time AM=" + time);
                try {
                    if (!time.equals("")) {
                        int value = Integer.parseInt(time);
                        routeResponse.setSequenceNumber(value);

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    routeResponse.setSequenceNumber(2600);
                }
            }


        }
        // Sorts ascending by the number. Collections.sort is stable, so equal numbers keep their
        // stored order.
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
        PreferenceManager.setAllRoutes(context, new Gson().toJson(routesTempList));
        return routesTempList;
    }

    /**
     * Because both helpers return 0, the result is today at hour 0 and minute 0, keeping the
     * current seconds and milliseconds.
     */
    public static Date getDate(String str_date) {

        int hours = getHours(str_date);
        int mins = getMinutes(str_date);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, mins);
        return cal.getTime();

    }

    // Always returns 0
    private static int getMinutes(String str_date) {
        String[] array = str_date.split(":");
        return 0;
    }

    // Always returns 0
    private static int getHours(String str_date) {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isResumed keeps setList from running before onCreateView has found listRoute. The reload
        // also picks up routes stored since the view was built.
        if (isVisibleToUser && isResumed()) {
            setList();
        }
    }

    private void setList() {

        // A new unfiltered adapter is built on every call, so text typed earlier is not applied
        // until the text changes again.
        routes = PreferenceManager.getAllRoutes(context);
        Logger.logger("Routes:" + new Gson().toJson(routes));
        routeNames = new ArrayList<String>();

        // A null stored list leaves the previous adapter in place.
        if (routes != null) {
            for (int i = 0; i < routes.size(); i++) {
                routeNames.add(routes.get(i).getName());
            }
            adapter = new RoutesAdapter(context, routes, listListener);
            listRoute.setAdapter(adapter);
        }
    }


}
