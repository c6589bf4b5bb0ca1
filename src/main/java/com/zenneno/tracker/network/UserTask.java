/*
 * Runs the app's user-related HTTP calls off the main thread, each as its own one-shot AsyncTask.
 * Each task takes its inputs in the constructor and reports to a CustomListener callback. In every
 * task, doInBackground calls a NetworkUtils helper and maps the response code, and sometimes the
 * body, to a result Object. onPostExecute then runs on the main thread and tells success from
 * failure by that object's null-ness or runtime type. Two tasks show a ProgressDialog in
 * onPreExecute and dismiss it in onPostExecute, so their Context must be able to host a dialog.
 */
package com.zenneno.tracker.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.Authorization;
import com.zenneno.tracker.models.ResponseData;
import com.zenneno.tracker.models.VWeetContact;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.ErrorMessages;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.NetworkUtils;
import com.zenneno.tracker.utils.PreferenceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class UserTask {

	/**
	 * Sends a location update and reports only whether the server accepted it.
	 */
	public static class UpdateUserLocationTask extends AsyncTask<Void, Void, Object> {
		private CustomListener.LocationUpdateListener locationUpdateListener;
		private String TAG = "UpdateLocationTask";

		private String updatedLocation;

		public UpdateUserLocationTask(Context context, String address, CustomListener.LocationUpdateListener locationUpdateListener) {
			this.locationUpdateListener = locationUpdateListener;
			this.updatedLocation = address;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object response = null;
			try {
				// The address string is sent unchanged as the PUT body, to the same user endpoint
				// that UpdateProfileTask writes whole profiles to.
				ResponseData responseData = NetworkUtils.sendHttpPut(Constants.BASE_URL + Constants.USER_URL,
						updatedLocation);

				// Only 200, 201 and 204 set a result; any other code leaves it null, which
				// onPostExecute reports as an error.
				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
				case HttpURLConnection.HTTP_NO_CONTENT:
					Logger.logger(TAG, TAG + "SC: OK");
					response = true;
					break;
				}

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			try {

				// A null result covers both a rejected code and a thrown exception, so the
				// listener cannot tell them apart.
				if (response == null) {
					locationUpdateListener.onError();
				} else {
					locationUpdateListener.onSuccess(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs in with a user name and password and hands back the parsed Authorization.
	 */
	public static class LogInTask extends AsyncTask<Void, Void, Object> {
		private String userName, password;
		private CustomListener.LogInListener signInListener;
		private Authorization loginResponse;

		public LogInTask(Context context, String userName, String password, CustomListener.LogInListener signInListener) {
			this.userName = userName;
			this.password = password;
			this.signInListener = signInListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object response = null;
			try {
				// Builds a body such as {"username":"a","password":"b"}, with Gson escaping any
				// quotes inside either value.
				JsonObject userData = new JsonObject();
				userData.addProperty("username", userName);
				userData.addProperty("password", password);
				ResponseData responseData = NetworkUtils.sendHttpPost(Constants.BASE_URL + Constants.LOGIN_URL,
						userData.toString());
				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					try {
						Gson gson = new Gson();

						// A successful parse returns at once, so the failure-text check below is
						// reached only after a 500 or a 200 that threw while parsing.
						loginResponse = gson.fromJson(responseData.getResponse(), Authorization.class);
						return loginResponse;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					break;
				// Any code other than 200 or 500 ends with a null result, which the listener
				// receives as onError(null).
				default:
					return null;
				}
				// an unparsable OK or a server error may still report a failed login
				if (responseData.getResponse().contains("failure")) {
					// The result becomes a String that onPostExecute passes to onError as the
					// message; without "failure" in the body the result stays null.
					response = "login failed";
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				// Unknown host, timeout and refused connection all map to the same network
				// message, while any other exception leaves the result null.
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (ConnectException e) {
				e.printStackTrace();
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Object loginResponse) {
			super.onPostExecute(loginResponse);
			// Dispatch is by runtime type: ErrorMessages and String both go to onError with a
			// message, and null goes to onError(null). Anything else is cast to Authorization,
			// which holds because doInBackground returns no other type.
			if (loginResponse instanceof ErrorMessages) {
				signInListener.onError(((ErrorMessages) loginResponse).getMessage());
			} else if (loginResponse instanceof String) {
				signInListener.onError((String) loginResponse);
			} else if (loginResponse == null) {
				signInListener.onError(null);
			} else {
				signInListener.onSuccess((Authorization) loginResponse);
			}
		}
	}

	/**
	 * Asks the server to start a password reset for an email address, under a modal progress
	 * dialog.
	 */
	public static class ForgotPasswordTask extends AsyncTask<Void, Void, Object> {
		private ProgressDialog progressDialog;
		private CustomListener.ForgotPasswordListener forgotPasswordListener;

		private Context context;
		private String email;

		public ForgotPasswordTask(Context context, String email, CustomListener.ForgotPasswordListener forgotPasswordListener) {
			this.email = email;
			this.context = context;
			this.forgotPasswordListener = forgotPasswordListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground starts, so the dialog
			// already exists when onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(context, "", "Please wait.");
		}

		@Override
		protected Object doInBackground(Void... params) {

			try {

				// The email is encoded into the query and the POST has no body.
				ResponseData responseData = NetworkUtils.sendHttpPost(Constants.BASE_URL
						+ Constants.FORGOT_PASSWORD_URL + URLEncoder.encode(email, "UTF-8"), null);

				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					try {
						return responseData.getResponse();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;

				// A 404 returns the EMAIL_NOT_FOUND constant as an ordinary result, so it reaches
				// onSuccess rather than onError, and the listener must compare the string to tell
				// it apart.
				case HttpURLConnection.HTTP_NOT_FOUND:

					return Constants.EMAIL_NOT_FOUND;

				}

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Other codes, an OK that threw, and every caught exception end here as null, which
			// becomes onError().
			return null;
		}

		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The screen that showed the dialog is gone; the listener is still told.
				e.printStackTrace();
			}
			if (response == null) {
				forgotPasswordListener.onError();
			} else {
				forgotPasswordListener.onSuccess((String) response);
			}
		}
	}

	/**
	 * Saves the whole profile to the user endpoint and reports the server's reply body as a
	 * string.
	 */
	public static class UpdateProfileTask extends AsyncTask<Void, Void, Object> {
		private ProgressDialog progressDialog;
		private CustomListener.SignupListener signupListener;

		private VWeetContact profile;
		private Context context;

		public UpdateProfileTask(Context context, VWeetContact profile,
		                         CustomListener.SignupListener signupListener) {
			this.profile = profile;
			this.context = context;
			this.signupListener = signupListener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", "Updating...Please wait.");
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object response = null;
			try {
				Gson gson = new Gson();
				// Gson turns the profile into JSON text, which is parsed into an org.json
				// JSONObject and printed again before being sent as the PUT body.
				JSONObject jsonProfile = new JSONObject(gson.toJson(profile));
				ResponseData responseData = NetworkUtils.sendHttpPut(Constants.BASE_URL + Constants.USER_URL,
						jsonProfile.toString());

				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
					return responseData.getResponse();
				// Only a 500 gets a specific message; other failing codes leave the result null.
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					response = new ErrorMessages(ErrorMessages.MESSAGE_INTERNAL_SERVER_ERROR);
					break;
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (ConnectException e) {
				e.printStackTrace();
				response = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			try {

				// Dismiss is called only while the dialog is still showing.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				if (response instanceof ErrorMessages) {
					signupListener.onError(((ErrorMessages) response).getMessage());
				} else if (response == null) {
					signupListener.onError(null);
				} else {
					signupListener.onSuccess(response.toString());
				}

			} catch (Exception e) {
				// Any exception in this block, including one thrown by the listener's own
				// onSuccess, is also reported as onError(null).
				e.printStackTrace();
				signupListener.onError(null);
			}
		}
	}

	/**
	 * Fetches the signed-in user's profile, stores its raw JSON in preferences and returns it
	 * parsed.
	 */
	public static class CurrentUserTask extends AsyncTask<Void, Void, Object> {
		private CustomListener.UserListener userListener;

		private Context context;

		public CurrentUserTask(Context context, CustomListener.UserListener listener) {
			this.context = context;
			this.userListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {
			VWeetContact contact = null;
			try {

				ResponseData responseData = NetworkUtils.sendHttpGet(Constants.BASE_URL + Constants.USER_URL);

				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
					Logger.logger("setting setCurrentUser:" + responseData.getResponse());

					Gson gson = new Gson();

					// The body is parsed as a JSONObject first, so a body that is not a JSON
					// object throws here and skips both the Gson parse and the preference write.
					JSONObject jsonObject = new JSONObject(responseData.getResponse());
					contact = gson.fromJson(jsonObject.toString(), VWeetContact.class);
					Logger.logger("setting setCurrentUser:" + responseData.getResponse());
					// The preferences keep the raw response text, not a re-serialised contact.
					PreferenceManager.setCurrentUser(context, responseData.getResponse());
					break;

				// 500 and 401 are named but, like any other code, leave contact null, so the
				// listener gets onError().
				case HttpURLConnection.HTTP_INTERNAL_ERROR:

					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:

					break;
				}

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return contact;
		}

		@Override
		protected void onPostExecute(Object contact) {
			super.onPostExecute(contact);
			try {

				if (contact == null) {
					userListener.onError();
				} else {
					userListener.onSuccess((VWeetContact) contact);
				}

			} catch (Exception e) {
				e.printStackTrace();
				userListener.onError();
			}
		}
	}

	/**
	 * Asks the server whether this installed version needs an upgrade and reports a yes or no.
	 */
	public static class VersionUpgradeTask extends AsyncTask<Void, Void, Object> {
		private CustomListener.VersionUpgradeListener versionUpgradeListener;
		private Context context;

		private String TAG = "USERTASK==";
		private String upgradeResponse;

		public VersionUpgradeTask(Context context, CustomListener.VersionUpgradeListener versionUpgradeListener) {
			this.context = context;
			this.versionUpgradeListener = versionUpgradeListener;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Void... params) {

			Object returnObject = null;
			try {
				// The installed versionName, for example "1.4.2", is sent for the server to
				// compare against.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String currentversion = pInfo.versionName;

				ResponseData responseData = NetworkUtils.sendHttpGetForVersonCheck(Constants.BASE_URL
						+ Constants.VESION_UPGRADE, currentversion);

				switch (responseData.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					try {
						Logger.logger(TAG + responseData.getResponse());
						upgradeResponse = responseData.getResponse();
						returnObject = upgradeResponse;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				returnObject = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				returnObject = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (ConnectException e) {
				e.printStackTrace();
				returnObject = new ErrorMessages(ErrorMessages.MESSAGE_NETWORK);
			} catch (Exception ex) {
				ex.printStackTrace();

			}

			return returnObject;

		}

		@Override
		protected void onPostExecute(Object response) {
			super.onPostExecute(response);
			// Errors and a null result both map to onSuccess(false), so this task never calls an
			// error callback.
			if (response instanceof ErrorMessages) {
				versionUpgradeListener.onSuccess(false);
			} else if (response == null) {
				versionUpgradeListener.onSuccess(false);
			} else {
				Logger.logger("VERSION" + "response=" + response.toString());
				// A plain substring test on the body: a reply such as {"upgrade":true} gives true
				// and {"upgrade":false} gives false.
				if (response.toString().contains("true")) {
					versionUpgradeListener.onSuccess(true);
				} else {
					versionUpgradeListener.onSuccess(false);
				}
			}
		}
	}

}
