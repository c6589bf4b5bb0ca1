/*
 * Hosts two tabs of routes, all routes and favourites, whose fragments report a picked route name
 * through one shared listener, and runs the same start and stop trip flow as the list screen. On
 * creation it asks for fine location access if it is not granted, sets up the toolbar and tabs,
 * clears notifications and calls navigate. navigate either posts an ongoing notification and
 * reopens the trip screen while the location service runs, or fetches routes and saves them sorted
 * by the time in their names. When the trip screen returns anything but RESULT_OK while the
 * service still runs, navigate runs again and reopens it.
 */
package com.zenneno.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenneno.tracker.adaptor.TabPagerAdapter;
import com.zenneno.tracker.adaptor.ViewPagerAdapter;
import com.zenneno.tracker.fragment.AllRouteFragment;
import com.zenneno.tracker.fragment.FavouriteFragment;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.models.TripUpdateRequest;
import com.zenneno.tracker.models.UserLocation;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HomeTabActivity extends BaseActivity {

	private ListView listRoute;
	private EditText edittext;
	private ArrayList<String> routeNames;
	private ArrayList<RouteResponse> routes;
	private Context context;
	AppUfony appUfony;
	private Button btnStart;
	private Intent locationService;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private AllRouteFragment allRouteFragment;

	private FavouriteFragment favouriteFragment;

	private ViewPagerAdapter adapter;

	/**
	 * Ticker and body text of the ongoing trip notification.
	 */
	private static final String ONGOING_MESSAGE = "Bus is moving";

	private Toolbar toolbar;

	private TabPagerAdapter tabPagerAdapter;

	private ViewPager pager;

	private ActionBar actionBar;

	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_activity);
		context = HomeTabActivity.this;

		appUfony = (AppUfony) getApplicationContext();
		fragments = new ArrayList<>();
		locationService = new Intent(context, LocationService.class);


		// Both fragments get listListener, so a pick in either tab ends in the same startRoute.
		allRouteFragment = new AllRouteFragment(context, listListener);
		favouriteFragment = new FavouriteFragment(context, listListener);


		// Only asks for access; the answer arrives later in onRequestPermissionsResult and does
		// not hold up the rest of setup.
		if (ContextCompat.checkSelfPermission(HomeTabActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(HomeTabActivity.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					Constants.PERMISSION_ACCESS_FINE_LOCATION);
		}

		// Initializing Toolbar and setting it as the actionbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Tracker");
		setSupportActionBar(toolbar);

		// The up arrow reports android.R.id.home, which onOptionsItemSelected handles by closing
		// the screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// Page order follows the addFragment calls: all routes first, then favourites.
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(allRouteFragment, "All Route(s)");
		adapter.addFragment(favouriteFragment, "My Route(s)");

		viewPager.setAdapter(adapter);


		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications left from an earlier run; navigate posts a fresh one if the service
		// is still running.
		notificationManager.cancelAll();
		navigate();

	}

	/**
	 * Called from onCreate, and again from onActivityResult when the trip screen returns without
	 * RESULT_OK while the service runs.
	 */
	public void navigate() {
		if (IOUtils.isMyServiceRunning(context)) {
			generateNotification();

			Intent intent = new Intent();
			intent.setClass(context, TransportActivity.class);
			intent.putExtra("ALREADY_STARTING", true);
			startActivityForResult(intent, Constants.BUS_STATUS);

		} else {

			// Routes are only saved and sorted in preferences here; this screen draws no list
			// itself, and fetch errors are ignored.
			TaskExecutor.execute(new TransportTask.GetRoutesTask(context, new CustomListener.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					PreferenceManager.setAllRoutes(context, response);
					routes = doManupulationOnData(PreferenceManager.getAllRoutes(context));

				}

				@Override
				public void onError(String msg) {
				}
			}));
		}
	}

	/**
	 * Posts one ongoing notification that brings this screen to the front. Any exception is
	 * printed and swallowed, so the caller goes on to open the trip screen.
	 */
	private void generateNotification() {
		try {
			Logger.logger("generateNotification Start = ");
			long when = System.currentTimeMillis();
			// The cast binds before the division, so the millisecond clock is cut to 32 bits first
			// and the quotient becomes the notification id.
			int pushId = (int) when / 550;
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(context, HomeTabActivity.class);
			notificationIntent
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
			// replaces its contents.
			PendingIntent notificationPendingIntent = PendingIntent.getActivity(
					context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Here the message is shown in the status bar at the top.
			Notification.Builder builder = new Notification.Builder(this)
			.setSmallIcon(R.drawable.bus).setContentTitle(title)
			.setLargeIcon(largeIcon).setTicker(ONGOING_MESSAGE)
			.setContentIntent(notificationPendingIntent)
			.setContentText(ONGOING_MESSAGE)
			.setVibrate(new long[] { 300, 300, 300, 300, 300 })
			.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);
			notificationIntent
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			builder.setDefaults(Notification.DEFAULT_SOUND);
			builder.setOngoing(true);

			Notification notification = builder.getNotification();

			// These flags keep the notification in place when the user clears notifications.
			notification.flags |= Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_NO_CLEAR;

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Cancelling first leaves this as the only notification from the app.
			notificationManager.cancelAll();
			notificationManager.notify(pushId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for every item, so no selection falls through to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Same ordering as the list screen. Here an empty digit string is skipped instead of parsed,
	 * so that route keeps the sequence number it already had, not 2600. Example: "A|B|5:30 PM"
	 * gives 1730. The 12 o'clock hour is the one whose first number is 12, so "5:12 PM" still
	 * gives 1712.
	 */
	protected ArrayList<RouteResponse> doManupulationOnData(ArrayList<RouteResponse> allRoutes) {

		ArrayList<String> rNames = new ArrayList<String>();
		for (RouteResponse routeResponse : allRoutes) {
			rNames.add(routeResponse.getName());
			// The time is the third pipe-separated field; names with fewer than three fields use
			// the whole name, and all its digits are joined into one number.
			String[] array = routeResponse.getName().split("\\|");
			String item = "";
			if (array.length > 2) {
				item = array[2];
			} else {
				item = routeResponse.getName();
			}
			if (item.contains("PM") && item.matches(".*\\d.*") && !item.matches("\\D*12\\D.*")) {
				String s = item.replaceAll("\\D+", "");
				routeResponse.setSequenceNumber(Integer.parseInt(s) + 1200);
			} else if (item.contains("AM") && item.matches("\\D*12\\D.*")) {
				String s = item.replaceAll("\\D+", "");
				Logger.logger("time AM=" + s);
				routeResponse.setSequenceNumber(Integer.parseInt(s) - 1200);
			} else {
				// Covers AM hours before 12, the 12 PM hour and names with neither AM nor PM:
				// "X|Y|12:40 PM" gives 1240 and "X|Y|9:15 AM" gives 915.
				String s = item.replaceAll("\\D+", "");
				Logger.logger("time AM=" + s);
				int number;
				try {
					if (!s.equals("")) {
						number = Integer.parseInt(s);
						routeResponse.setSequenceNumber(number);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
					routeResponse.setSequenceNumber(2600);
				}
			}
		}
		Collections.sort(allRoutes, new Comparator<RouteResponse>() {
			@Override
			public int compare(RouteResponse p1, RouteResponse p2) {
				return p1.getSequenceNumber() - p2.getSequenceNumber();
			}
		});

		for (RouteResponse routeResponse : allRoutes) {
			Logger.logger(" TIME="+routeResponse.getSequenceNumber());
			Logger.logger(" NAME="+routeResponse.getName());
		}
		// Writing the sorted list back means later reads from preferences, including the next call
		// here, start from this order.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logger("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
		if (requestCode == Constants.PICK_ROUTE) {
			Logger.logger("onActivityResult PICK_ROUTE");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult RESULT_OK");
				RouteResponse route = (RouteResponse) data
						.getSerializableExtra("KEY_ROUTE");
				PreferenceManager.setRouteId(context, route.getId());
			}
		}

		// RESULT_OK means stop the trip. Otherwise a still-running service reopens the trip screen
		// through navigate, so this screen closes only when no trip is active.
		if (requestCode == Constants.BUS_STATUS) {
			Logger.logger("onActivityResult BUS_STATUS");
			if (resultCode == RESULT_OK) {
				Logger.logger("onActivityResult Stop Bus RESULT_OK");
				stopBus();
			} else {
				if (IOUtils.isMyServiceRunning(context)) {
					navigate();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Sends a stop request only when a trip id is stored, with 0 meaning none, and stops the
	 * service whether the request succeeds or fails. When it fails while offline, the dialog's Try
	 * again calls this method once more.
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

						// Both branches show the same dialog; the older one builds it without the
						// Holo light theme.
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
	 * Builds the stop request's JSON body from the stored latitude, longitude and trip id. The
	 * coordinates are stored as strings, so a missing or non-numeric value throws here, before the
	 * request is created.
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
	 * Recomputes routes and routeNames on every pick, because otherwise routes is set only by a
	 * finished fetch in navigate; this keeps the index found here in step with the list that
	 * startRoute reads. It also rewrites the sorted list to preferences. With no name match,
	 * selectedPostion keeps its last value, which is 0 at first.
	 */
	CustomListener.ListListener listListener = new CustomListener.ListListener() {
		@Override
		public void onSuccess(String route) {
			routes = doManupulationOnData(PreferenceManager.getAllRoutes(context));
			routeNames = new ArrayList<String>();
			for (int i = 0; i < routes.size(); i++) {
				routeNames.add(routes.get(i).getName());
			}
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

			startActivityForResult(intent, Constants.BUS_STATUS);
		} else {
			Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Nothing is done yet once location access is granted
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == Constants.PERMISSION_ACCESS_FINE_LOCATION) {
		}
	}
}
