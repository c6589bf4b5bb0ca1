/*
 * Each nested AsyncTask sends one HTTP request on a background thread through NetworkUtils and
 * then reports on the main thread through a listener. In doInBackground only listed status codes
 * keep the response body. Any other code, or any exception, leaves the result null. In
 * onPostExecute a null result becomes onError(null) and anything else becomes onSuccess(body). If
 * the listener throws, it is called again through onError with the exception message. The tasks
 * share no state; each instance holds its own listener and request data.
 */
package com.zenneno.tracker.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.ChildPickDropRequestModel;
import com.zenneno.tracker.models.ResponseData;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Only a namespace for the task classes; it has no fields or methods of its own.
 */
public class TransportTask {
    /**
     * Posts a caller-built payload to the trip start endpoint.
     */
    public static class StartTripTask extends AsyncTask<Void, Void, String> {
        private CustomListener.ResponseListener responseListener;
        private String payload;
        private Context context;

        /**
         * authData is stored as the payload and sent unchanged as the POST body; nothing here
         * validates or encodes it.
         */
        public StartTripTask(Context context, CustomListener.ResponseListener responseListener, String authData) {
            this.context = context;
            this.responseListener = responseListener;
            payload = authData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays null unless a listed status code arrives, which is what makes onPostExecute
            // choose onError.
            String result = null;
            try {
                ResponseData responseData = NetworkUtils.sendHttpPost(Constants.BASE_URL + Constants.TRIP_START_URL, payload);
                // Only 200 and 201 keep the body; a 400 or 500, for example, matches no case, so
                // the result stays null and the server's error text is dropped.
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // AsyncTask runs this on the main thread, so listener code can touch the UI. A
                // null result gives the listener no message at all.
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Follows StartTripTask step for step; only the endpoint differs, the trip stop URL.
     */
    public static class StopTripTask extends AsyncTask<Void, Void, String> {
        private CustomListener.ResponseListener responseListener;
        private String payload;
        private Context context;

        public StopTripTask(Context context, CustomListener.ResponseListener responseListener, String authData) {
            this.context = context;
            this.responseListener = responseListener;
            payload = authData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                ResponseData responseData = NetworkUtils.sendHttpPost(Constants.BASE_URL + Constants.TRIP_STOP_URL, payload);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Posts a location update for a trip through the timeout-taking variant of the post helper,
     * with the same 200/201 rule.
     */
    public static class UpdateTripLocationTask extends AsyncTask<Void, Void, String> {
        private CustomListener.ResponseListener responseListener;
        private String payload;
        private Context context;

        public UpdateTripLocationTask(Context context, CustomListener.ResponseListener responseListener, String authData) {
            this.context = context;
            this.responseListener = responseListener;
            payload = authData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                // Unlike the start and stop tasks, this uses sendHttpPostWithTimeOut, so a slow
                // server ends the call as an exception and the listener gets onError(null).
                ResponseData responseData = NetworkUtils.sendHttpPostWithTimeOut(Constants.BASE_URL + Constants.TRIP_LOCATION_URL, payload);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }  catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Fetches routes with a GET and no body.
     */
    public static class GetRoutesTask extends AsyncTask<Void, Void, String> {
        private CustomListener.ResponseListener responseListener;
        private Context context;

        public GetRoutesTask(Context context, CustomListener.ResponseListener responseListener) {
            this.context = context;
            this.responseListener = responseListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                ResponseData responseData = NetworkUtils.sendHttpGet(Constants.BASE_URL + Constants.ROUTES_URL);
                // The accepted codes here are 200 and 409, not 201. A 409 response body reaches
                // onSuccess just like a 200, while a 201 gives onError(null).
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CONFLICT:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }


    /**
     * Fetches the children on one route and reports through AllChildsListener instead of
     * ResponseListener.
     */
    public static class GetAllChildsTask extends AsyncTask<Void, Void, String> {
        private CustomListener.AllChildsListener responseListener;
        private Context context;
        private long routeId;

        public GetAllChildsTask(Context context, long routeId, CustomListener.AllChildsListener responseListener
        ) {
            this.context = context;
            this.responseListener = responseListener;
            this.routeId = routeId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                // routeId is appended as a path segment, so routeId 42 requests BASE_URL +
                // ROUTE_CHILDERN + "/42". A route id left at 0 is still sent as "/0".
                ResponseData responseData = NetworkUtils.sendHttpGet(Constants.BASE_URL + Constants.ROUTE_CHILDERN + "/" + routeId);
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }

    /**
     * Serializes a ChildPickDropRequestModel and posts it to the pick endpoint or the drop
     * endpoint, chosen by isDrop.
     */
    public static class childPickDropTask extends AsyncTask<Void, Void, String> {
        private CustomListener.AllChildsListener responseListener;
        private ChildPickDropRequestModel childPickDrop;
        private Context context;
        private boolean isDrop;

        public childPickDropTask(Context context, ChildPickDropRequestModel childPickDrop, CustomListener.AllChildsListener responseListener,
                                 boolean isDrop
        ) {
            this.context = context;
            this.responseListener = responseListener;
            this.childPickDrop = childPickDrop;
            this.isDrop = isDrop;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;
            try {
                Gson gson = new Gson();
                // Gson writes the model's field names as keys, and by default it leaves out null
                // fields such as an unset timeStamp. The JSON is then parsed into a JSONObject and
                // written back to a string, so malformed JSON would throw and end as
                // onError(null).
                JSONObject jsonAutho = new JSONObject(gson.toJson(childPickDrop));
                String uri = Constants.BASE_URL;

                // true sends to DroppedTo and false sends to PickedTo. Both go through the same
                // POST and the same 200/201 check.
                if (isDrop) {
                    uri = uri + Constants.DroppedTo;
                } else {
                    uri = uri + Constants.PickedTo;
                }

                ResponseData responseData = NetworkUtils.sendHttpPost(uri, jsonAutho.toString());
                switch (responseData.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        result = responseData.getResponse();
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    responseListener.onError(null);
                } else {
                    responseListener.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseListener.onError(e.getMessage());
            }
        }
    }
}
