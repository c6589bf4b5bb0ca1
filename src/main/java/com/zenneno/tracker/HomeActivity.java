/*
 * Shows the list of transport routes, lets the user pick one to start a trip, and stops the trip
 * when the trip screen reports back. On creation it shows any routes cached in preferences. It
 * then either reopens the trip screen, if the location service is already running, or fetches
 * routes, orders them by a time read from each name, caches them again and rebuilds the list.
 * Picking a route maps its name back to an index in the cached list, starts the location service
 * and opens the trip screen for a result. A RESULT_OK from that screen sends a stop-trip request
 * and then stops the service.
 */
package com.zenneno.tracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.models.TripUpdateRequest;
import com.zenneno.tracker.models.UserLocation;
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

public class HomeActivity extends BaseActivity {

	/**
	 * Request code for a route picked on another screen; onActivityResult stores the picked
	 * route's id.
	 */
	private final static int PICK_ROUTE = 100;
	/**
	 * Request code for the trip screen; its result decides between stopping the trip and closing
	 * this screen.
	 */
	private final static int BUS_STATUS = 200;
	private ListView listRoute;
	private RoutesAdapter adapter;
	private EditText edittext;
	/**
	 * Names kept parallel to routes and in the same order, so an index found by name in
	 * listListener is valid for routes in startRoute.
	 */
	private ArrayList<String> routeNames;
	private ArrayList<RouteResponse> routes;
	/**
	 * The activity itself, set in onCreate; callbacks and preference calls use it, so nothing may
	 * use it before onCreate runs.
	 */
	private Context context;
	AppUfony appUfony;
	private Button btnStart;
	private Intent locationService;

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		context = HomeActivity.this;

		appUfony = (AppUfony) getApplicationContext();

		btnStart = (Button) findViewById(R.id.btnStart);
		// Built once and reused, so startRoute and stopBus start and stop the same service.
		locationService = new Intent(context, LocationService.class);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		listRoute = (ListView) findViewById(R.id.listview);

		edittext = (EditText) findViewById(R.id.edittext);
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("Text [" + s + "]");

				if (adapter != null) {
					// Only the adapter is filtered; routes and routeNames keep the full list,
					// which is why a pick is looked up by name and not by its filtered position.
					adapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Shows the cached list at once, before any fetch; with nothing cached the list stays
		// empty until a fetch succeeds.
		if (PreferenceManager.getAllRoutes(context) != null) {
			setList();
		}

		// A running location service means a trip is in progress, so the trip screen opens again
		// with ALREADY_STARTING and no fetch is made.
		if (IOUtils.isMyServiceRunning(context)) {
			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);
			intent.putExtra("ALREADY_STARTING", true);
			startActivityForResult(intent, BUS_STATUS);

		} else {

			TaskExecutor.execute(new TransportTask.GetRoutesTask(context, new CustomListener.ResponseListener() {

				@Override
				public void onSuccess(String response) {

					Logger.logger("Routes = " + new Gson().toJson(response));

					// The raw response is saved first because doManupulationOnData reads the
					// parsed list back from preferences and saves it again sorted, and setList
					// then shows that sorted order.
					PreferenceManager.setAllRoutes(context, response);
					routes = doManupulationOnData(PreferenceManager.getAllRoutes(context));
					
					setList();
				}

				@Override
				public void onError(String msg) {
					// On failure the cached list, if any, stays as shown.
					Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
				}
			}));

		}
	}

	
	/**
	 * Gives each route a sequence number from the time in its name, sorts by it and writes the
	 * sorted list back to preferences as JSON. The time part is the third pipe-separated field, or
	 * the whole name when there are fewer than three fields, and all its digits are joined into
	 * one number. Examples: "X|Y|9:15 AM" gives 915, "X|Y|2:05 PM" gives 205 + 1200 = 1405,
	 * "X|Y|12:40 AM" gives 1240 - 1200 = 40, and "X|Y|12:40 PM" falls through to 1240.
	 */
	protected ArrayList<RouteResponse> doManupulationOnData(
			ArrayList<RouteResponse> allRoutes) {
		ArrayList<String> rNames = new ArrayList<String>();
		for (RouteResponse routeResponse : allRoutes) {
			rNames.add(routeResponse.getName());
			String[] array = routeResponse.getName().split("\\|");
			String item = "";
			if (array.length > 2) {
				item = array[2];
			} else {
				item = routeResponse.getName();
			}
			// The 12 test needs 12 as the first digits followed by a non-digit, so 12 o'clock
			// times never take the +1200 here.
			if (item.contains("PM") && item.matches(".*\\d.*") && !item.matches("\\D*12\\D.*")) {
				String s = item.replaceAll("\\D+", "");
				routeResponse.setSequenceNumber(Integer.parseInt(s) + 1200);
			} else if (item.contains("AM") && item.matches("\\D*12\\D.*")) {
				String s = item.replaceAll("\\D+", "");
				Logger.logger("time AM=" + s);
				routeResponse.setSequenceNumber(Integer.parseInt(s) - 1200);
			} else {
				String s = item.replaceAll("\\D+", "");
				Logger.logger("time AM=" + s);
				int number;
				try {
					number = Integer.parseInt(s);
					routeResponse.setSequenceNumber(number);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					routeResponse.setSequenceNumber(2600);
				}
			}
		}
		Collections.sort(allRoutes, new Comparator<RouteResponse>() {
			@Override
			public int compare(RouteResponse p1, RouteResponse p2) {
				// Ascending by sequence number, so the earliest time comes first.
				return p1.getSequenceNumber() - p2.getSequenceNumber();
			}
		});
		
		for (RouteResponse routeResponse : allRoutes) {
			Logger.logger(" TIME="+routeResponse.getSequenceNumber());
			Logger.logger(" NAME="+routeResponse.getName());
		}
		PreferenceManager.setAllRoutes(context, new Gson().toJson(allRoutes));
		return allRoutes;
	}
	
	public static Date getDate(String time)
    {
        int hour = getHours(time);
        int minute = getMinutes(time);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTime();
    }


    private static int getMinutes(String time)
    {
        String[] timeParts = time.split(":");
        int minute = 0;
        return minute;
    }

    private static int getHours(String time)
    {
        int hour = 0;
        return hour;
    }

	/**
	 * Rebuilds routes and routeNames from preferences and replaces the adapter; the new adapter
	 * starts unfiltered even if text is still in the search box.
	 */
	private void setList() {
		routes = PreferenceManager.getAllRoutes(context);
		Logger.logger("Routes:" + new Gson().toJson(routes));
		routeNames = new ArrayList<String>();
		for (int i = 0; i < routes.size(); i++) {
			routeNames.add(routes.get(i).getName());
		}
		adapter = new RoutesAdapter(context, routes, listListener);
		listRoute.setAdapter(adapter);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_ROUTE) {
			Logger.logger("onActivityResult PICK_ROUTE");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				// Expects data to carry a RouteResponse under KEY_ROUTE whenever the result is
				// RESULT_OK.
				RouteResponse route = (RouteResponse) data
						.getSerializableExtra("KEY_ROUTE");
				PreferenceManager.setRouteId(context, route.getId());
			}
		}

		if (requestCode == BUS_STATUS) {
			Logger.logger("onActivityResult BUS_STATUS");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				// RESULT_OK from the trip screen means stop the trip; any other result, including
				// going back, closes this screen.
				stopBus();
			} else {
				finish();
			}
		}
	}

	/**
	 * Sends a stop request only when a trip id is stored, with 0 meaning none, and carries the
	 * last saved position. The service is stopped whether the request succeeds or fails. When it
	 * fails while offline, a dialog offers Try again, which calls this method once more.
	 */
	private void stopBus() {
		if (PreferenceManager.getTripId(context) != 0) {
			TaskExecutor.execute(new TransportTask.StopTripTask(context,
					new CustomListener.ResponseListener() {

						@Override
						public void onSuccess(String response) {

							Toast.makeText(context,
									"Trip stopped successfully.", Toast.LENGTH_SHORT).show();

							stopService(locationService);
						}

						@Override
						public void onError(String msg) {

							stopService(locationService);

							if (IOUtils.isConnectingToInternet(context)) {

								Toast.makeText(context,
										"Oops! Something goes wrong.", Toast.LENGTH_LONG).show();
							} else {

								// Both branches show the same dialog; the older one builds it
								// without the Holo light theme.
								if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
									ShowAlertDialogOLD(
											"",
											"Please check your internet and try again to stop the trip.");
								} else {

									ShowAlertDialog(
											"",
											"Please check your internet and try again to stop the trip.");
								}
							}

						}
					}, getLastKnwonLocation()));
		} else {
			stopService(locationService);
		}
	}

	/**
	 * Builds the JSON body for the stop request from the stored latitude, longitude and trip id.
	 * The coordinates are stored as strings and parsed here, so a missing or non-numeric value
	 * throws before the request is created.
	 */
	protected String getLastKnwonLocation() {
		TripUpdateRequest request = new TripUpdateRequest();
		UserLocation loc = new UserLocation();
		loc.setLatitude(Double
				.parseDouble(PreferenceManager.getLatitude(context)));
		loc.setLongitude(Double.parseDouble(PreferenceManager
				.getLongitude(context)));
		request.setLocation(loc);
		request.setId(PreferenceManager.getTripId(context));
		Gson gson = new Gson();
		String strLocation = gson.toJson(request);

		Logger.logger("TRIP LOCATION UPDATE: " + strLocation);
		return strLocation;
	}


	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void ShowAlertDialog(String title, String Msg) {

		String btnText = "Try again";

		// Build the dialogBuilder
		AlertDialog alert = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT)
				.setPositiveButton(btnText,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								stopBus();
							}
						}).create();

		// An empty title, as stopBus passes, is still set; only null is skipped.
		if (title != null) {
			alert.setTitle(title);

		}

		if (Msg != null) {

			alert.setMessage(Msg);
		}

		alert.show();
	}

	public void ShowAlertDialogOLD(String title, String Msg) {

		String btnText = "Try again";

		// Build the dialogBuilder
		AlertDialog alert = new AlertDialog.Builder(context)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopBus();
					}
				}).create();

		if (title != null) {
			alert.setTitle(title);

		}

		if (Msg != null) {

			alert.setMessage(Msg);
		}

		alert.show();
	}

	/**
	 * Receives the picked route's name, and the first case-insensitive match in routeNames gives
	 * the index. With no match, selectedPostion keeps its last value, which is 0 at first.
	 */
	CustomListener.ListListener listListener = new CustomListener.ListListener() {

		@Override
		public void onSuccess(String route) {
			for (int i = 0; i < routeNames.size(); i++) {
				if (route.equalsIgnoreCase(routeNames.get(i))) {
					selectedPostion = i;
					break;
				}
			}
			startRoute();
		}
	};
	protected int selectedPostion;

	/**
	 * When offline it only shows a toast. Otherwise it stores the route id and sets IS_FIRST
	 * before starting the service, then opens the trip screen for BUS_STATUS.
	 */
	private void startRoute() {
		if (IOUtils.isConnectingToInternet(context)) {
			PreferenceManager.setRouteId(context, routes.get(selectedPostion).getId());
			LocationService.IS_FIRST = true;
			startService(locationService);
			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);

			startActivityForResult(intent, BUS_STATUS);
		} else {
			Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}
}
