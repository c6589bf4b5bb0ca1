/*
 * Checks the Play Store web page for this app in the background and reports the store's version
 * string when one can be read. ASyncCheck downloads the page line by line and keeps the text that
 * follows the software-version marker. It then turns the outcome into one of five integer codes.
 * onPostExecute passes the version to the listener only for VERSION_DOWNLOADABLE_FOUND and calls
 * onError("") for every other code.
 */
package com.zenneno.tracker.network;

import android.content.Context;
import android.os.AsyncTask;

import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class that launch an ASyncTask to check to Google play, if the app is up to date
 * 
 */
public class VersionCheck {
	private static final String TAG = VersionCheck.class.getSimpleName();

	/**
	 * AsyncTask that check the current version
	 * 
	 */
	public static class ASyncCheck extends
			AsyncTask<String, Integer, Integer> {
		/**
		 * Not final, so a run can point the update check at another store page.
		 */
		public static String PLAY_STORE_ROOT_WEB = "https://play.google.com/store/apps/details?id=";
		
		/**
		 * Page text that marks the package as absent from the store; seeing it ends the scan at
		 * once.
		 */
		private static final String PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER = "We're sorry, the requested URL was not found on this server.";
		private static final String PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION = "itemprop=\"softwareVersion\"> ";
		private static final String PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT = "  </div> </div>";

		/**
		 * Result codes handed from doInBackground to onPostExecute.
		 */
		private static final int VERSION_DOWNLOADABLE_FOUND = 0;
		private static final int MULTIPLE_APKS_PUBLISHED = 1;
		private static final int NETWORK_ERROR = 2;
		private static final int PACKAGE_NOT_PUBLISHED = 3;
		private static final int STORE_ERROR = 4;

		CustomListener.ResponseListener mResultInterface;
		Context mContext;

		/**
		 * Written on the background thread and read in onPostExecute once the task has finished.
		 */
		String mVersionDownloadable;

		public ASyncCheck(CustomListener.ResponseListener resultInterface, Context activity) {
			mResultInterface = resultInterface;
			mContext = activity;
			Logger.logger(TAG + ": ASyncCheck");
		}

		protected Integer doInBackground(final String... notused) {

			Integer returnValue = STORE_ERROR;

			// //////// Request the package version on Google Play Web Store

			if (IOUtils.isConnectingToInternet(mContext)) {

				try {

					Logger.logger(TAG + ": doInBackground");

					URL urlObj = new URL(PLAY_STORE_ROOT_WEB
							+ mContext.getPackageName());
					

					HttpURLConnection urlConnection = (HttpURLConnection) urlObj
							.openConnection();
					// A read stall over 4 s or a connect over 5 s throws SocketTimeoutException,
					// which is an IOException and so yields NETWORK_ERROR.
					urlConnection.setReadTimeout(4000);
					urlConnection.setConnectTimeout(5000);
					urlConnection.setRequestMethod("GET");
					InputStream is = urlConnection.getInputStream();

					BufferedReader r = new BufferedReader(
							new InputStreamReader(is));

					String reading;

					while ((reading = r.readLine()) != null) {

						if (reading
								.contains(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)) {

							// found a line containing the number of version
							String update = reading
									.substring(reading
											.lastIndexOf(PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION)
											+ PLAY_STORE_HTML_TAGS_TO_GET_RIGHT_POSITION
													.length());
							update = update
									.split(PLAY_STORE_HTML_TAGS_TO_REMOVE_USELESS_CONTENT)[0];

							mVersionDownloadable = update;

						} else if (reading
								.contains(PLAY_STORE_PACKAGE_NOT_PUBLISHED_IDENTIFIER)) {

							// found the message of "URL not found" on Google
							// Play Store
							returnValue = PACKAGE_NOT_PUBLISHED;
							return returnValue;
						}
					}

					// With no marker line the code is STORE_ERROR, and version text with no digit
					// is treated as the page listing several APKs.
					if (mVersionDownloadable == null) {
						returnValue = STORE_ERROR;
					} else if (containsNumber(mVersionDownloadable)) {
						returnValue = VERSION_DOWNLOADABLE_FOUND;
					} else {
						returnValue = MULTIPLE_APKS_PUBLISHED;
					}

				} catch (IOException ignore) {
					returnValue = NETWORK_ERROR;

				}

			} else {
				returnValue = NETWORK_ERROR;
			}

			return returnValue;
		}

		public final boolean containsNumber(
				String string) {
			// matches must cover the whole string, hence the .* on both sides; "1.2" gives true,
			// and text with no digit gives false.
			return string.matches(".*[0-9].*");
		}

		protected void onPostExecute(final Integer returnValue) {
			Logger.logger(TAG + ": onPostExecute=" + returnValue);
			// The Integer is unboxed for this comparison, so any code other than 0 goes to
			// onError.
			if (returnValue == VERSION_DOWNLOADABLE_FOUND) {
				mResultInterface.onSuccess(mVersionDownloadable);
			} else {
				mResultInterface.onError("");

			}
		}

	}

}
