/*
 * Static helpers with no state of their own. They read media paths and phone contacts through
 * content providers, check phone numbers and emails, remove duplicates from id lists, read device
 * and network state, show or hide the soft keyboard, round bitmap corners, show a GPS settings
 * dialog and convert timestamps. Server timestamps pass through getValidDate, which normalises the
 * fraction to ".00Z"; GMTtoLocal then parses them in GMT, and getDuration turns the result into
 * short relative text, while localToGMT writes the same pattern back. isMajor compares version
 * strings and answers with the Constants version codes. The keyboard helpers and getContacts use
 * AppUfony.getAppContext(), so they need no Context argument.
 */
package com.zenneno.tracker.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenneno.tracker.AppUfony;
import com.zenneno.tracker.listeners.CustomListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IOUtils {

    /**
     * Reads the DATA column of the first row the provider returns. Any exception, such as a null
     * cursor, a missing column or an empty result where getString fails, falls back to
     * contentUri.getPath(). managedQuery ties the cursor to the activity's lifecycle, so it is not
     * closed here.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity c) {
        String path = "";
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = c.managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = contentUri.getPath();
        }
        return path;
    }

    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // SRC_ATOP tints only where the background is drawn. The tint stays until
                        // ACTION_UP or ACTION_CANCEL clears it, so a gesture taken over by a
                        // parent does not leave the tint on.
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling,
                // such as clicks, still runs.
                return false;
            }
        });
    }

    /**
     * Removes duplicates through a HashSet and writes the result back into the caller's list, then
     * sorts it ascending and joins the decimal digits with no separator. For example, [30, 5, 30]
     * leaves the list as [5, 30] and returns "530". An empty list returns "".
     */
    public static String md5(ArrayList<Long> selectedIDs) {
        HashSet hs = new HashSet();
        hs.addAll(selectedIDs);
        selectedIDs.clear();
        selectedIDs.addAll(hs);
        String s = "";
        Collections.sort(selectedIDs);
        for (int i = 0; i < selectedIDs.size(); i++)
            s += String.valueOf(selectedIDs.get(i));

        return s;
    }

    /**
     * Matches this exact class-name string, so moving or renaming that service class needs the
     * literal changed too; Integer.MAX_VALUE asks for every running service.
     */
    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.zenneno.tracker.LocationService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPhoneNo(CharSequence target) {
        // matches() requires the whole text to fit the platform's phone pattern, not just a part
        // of it.
        return Patterns.PHONE.matcher(target).matches();
    }

    public static boolean isEmail(CharSequence target) {
        // An email must pass both the platform pattern and the stricter regex below, whose final
        // part allows only 2 to 4 letters, so an address ending in a five-letter top-level part
        // fails.
        boolean res = Patterns.EMAIL_ADDRESS.matcher(target).matches();
        if (res) {
            String email_reg_exp = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
            Pattern p = Pattern.compile(email_reg_exp);
            Matcher m = p.matcher(target);
            return m.matches();
        } else {
            return false;
        }
    }

    public static int[] convertIntegers(ArrayList<Integer> integers) {
        int[] ret = new int[integers.size()];
        for (int i = 0; i < ret.length; i++) {
            // Unboxes each element, so a null element throws NullPointerException.
            ret[i] = integers.get(i);
        }
        return ret;
    }

    public static long[] getLongArrayFromArrayList(ArrayList<Long> all) {
        // Like md5, it removes duplicates and rewrites the caller's list, but without sorting, so
        // the array follows the HashSet's iteration order, not the input order; [7, 7, 3] gives
        // two elements.
        HashSet hs = new HashSet();
        hs.addAll(all);
        all.clear();
        all.addAll(hs);
        long[] items = new long[all.size()];
        for (int i = 0; i < all.size(); i++) {
            items[i] = all.get(i);
        }
        return items;

    }

    public static String getFormatedCountryCode(Context context, String phone) {
        try {
            // Strips every "-" and the surrounding whitespace, then drops one leading 0. Exactly
            // 10 characters return the current user's country code. Longer input returns the
            // prefix before the last 10, so "91-9876543210" becomes "919876543210" and returns
            // "91". Shorter input, or any exception such as a null phone or no current user,
            // returns "0".
            String s = phone.replace("-", "").trim();
            if (s.length() > 1 && s.charAt(0) == '0') {
                s = s.substring(1);
            }
            if (s.length() == 10) {
                return "" + PreferenceManager.getCurrentUser(context).getPhone().getCountryCode();
            } else if (s.length() > 10) {
                return s.substring(0, s.length() - 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean hasConnectedWifi = false;
        boolean hasConnectedMobile = false;

        // Only networks whose type name is WIFI or MOBILE count, in any letter case; a connected
        // network of another type leaves the result false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) hasConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) hasConnectedMobile = true;
        }

        if (hasConnectedWifi || hasConnectedMobile)
            return true;
        else
            return false;
    }

    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static String getDeviceOSVersion() {
        // The API level as decimal text, so 28 gives "28".
        int currentapiVersion = Build.VERSION.SDK_INT;
        return currentapiVersion + "";
    }

    public static void hideKeyBoard(IBinder binder) {
        InputMethodManager imm = (InputMethodManager) AppUfony.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(binder, 0);
    }

    public static void openKeyBoard(IBinder binder) {
        InputMethodManager imm = (InputMethodManager) AppUfony.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard instead of only opening it: a call while it is shown tries to hide
        // it, with HIDE_IMPLICIT_ONLY as the hide flag.
        imm.toggleSoftInputFromWindow(binder, InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showKeyBoard(View edt) {
        InputMethodManager imm = (InputMethodManager) AppUfony.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view normally needs focus for this request to take effect.
        imm.showSoftInput(edt, 0);
    }

    public static Cursor getContacts() {
        // Get all phone Contacts from address book..
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {
                BaseColumns._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };

        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // Returns every contact's _ID and DISPLAY_NAME, sorted by name with locale-aware
        // collation. The caller owns the cursor and must close it, and a null result is passed on
        // unchanged.
        Cursor c = AppUfony.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        return c;
    }

    /*Returns a copy of the bitmap with its corners rounded to the given radius.*/
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opaque alpha of this colour matters: SRC_IN keeps the bitmap's pixels where the
        // mask is opaque, so the grey never shows.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // A radius of 0 leaves square corners.
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the rounded rectangle
        // transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draw the rounded mask, then keep only the bitmap pixels inside it.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /*
     * A method to fire an alert dialog if GPS is not enabled or available.
	 * When user clicks Settings button on the dialog, it will open Location settings menu.
	 */
    public static void showSettingsAlert(final Context context, final CustomListener.GPSListener gpsListener) {
        // The Settings button calls onSuccess right after starting the settings screen, before the
        // user changes anything, and Cancel calls onError. Dismissing with Back calls neither,
        // since no cancel listener is set.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("GPS is settings");

        // Set Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button, fire an intent to open Device's Location Settings
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
                gpsListener.onSuccess();
            }
        });

        // On pressing Cancel button, simply close the dialog.
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                gpsListener.onError();
            }
        });

        // Finally, show the dialog
        alertDialog.show();
    }

    public static String getDuration(String createdOn) {
        // GMTtoLocal calls getValidDate again, which leaves an already normalised string
        // unchanged.
        Date createdON = IOUtils.GMTtoLocal(getValidDate(createdOn));
        Date now = Calendar.getInstance(TimeZone.getDefault()).getTime();

        // A resolution of one second reports nothing finer than seconds. A time equal to now reads
        // "in 0 sec.", which the last replacement turns into "1 sec. ago".
        String dateCreated = (String) DateUtils.getRelativeTimeSpanString(
                createdON.getTime(), now.getTime(), DateUtils.SECOND_IN_MILLIS);
        // Plural forms are replaced before singular ones, so "5 minutes ago" becomes "5 min. ago"
        // and not "5 min.s ago". The replacements match English text only, so other languages pass
        // through as they are.
        return dateCreated.replace("minutes", "min.")
                .replace("minute", "min.")
                .replace("seconds", "sec.")
                .replace("second", "sec.")
                .replace("hours", "hrs.")
                .replace("hour", "hrs.")
                .replace("in 0 sec.", "1 sec. ago");
    }

    public static String getValidDate(String date) {
        // Cuts at the first dot and appends ".00Z", or else turns "Z" into ".00Z", so
        // "T10:15:30.1234567Z" and "T10:15:30Z" both become "T10:15:30.00Z". A string with neither
        // is returned unchanged and then fails to parse in GMTtoLocal.
        if (date.indexOf(".") != -1) {
            return date.substring(0, date.indexOf(".")) + ".00Z";
        } else {
            return date.replace("Z", ".00Z");
        }
    }

    public static Date GMTtoLocal(String gmtDate) {
        Date dateDelivery;
        gmtDate = getValidDate(gmtDate);
        // The pattern reads the ".00" fraction as 0 ms, and the GMT zone makes the parsed instant
        // match the "Z" suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        // A Date is an instant, so setting the calendar's zone does not shift the returned moment.
        calendar.setTimeZone(TimeZone.getDefault());
        try {
            dateDelivery = dateFormat.parse(gmtDate);
            calendar.setTime(dateDelivery);
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the calendar still holds the time it was created, so the current time
        // is returned and no error reaches the caller.
        return calendar.getTime();
    }


    public static String localToGMT(Date date) {
        // SS formats milliseconds with at least two digits, so 7 ms gives ".07Z" and 123 ms gives
        // ".123Z", always in GMT whatever the device zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }


    /**
     * Returns VERSION_NONE unless the available version is newer, comparing the parts as numbers
     * from the left with a missing part counting as 0; "1.10" is newer than "1.9". A newer version
     * is VERSION_MAJOR when its first part grew. It is VERSION_MINOR otherwise, or when either
     * string has no dot. Non-numeric parts throw NumberFormatException.
     */
    public static int isMajor(String appVersion, String availableVersion) {
        // Every branch below overwrites this initial value.
        int result = Constants.VERSION_MAJOR;
        String[] current = appVersion.split("\\.");
        String[] available = availableVersion.split("\\.");
        Logger.logger("appVersion=" + current.toString() + "  availableVersion=" + available.toString());
        int compared = 0;
        // Stops at the first differing part: for current "1.9" and available "1.10" the parts are
        // equal at i = 0, then 10 against 9 gives a positive result.
        for (int i = 0; compared == 0 && i < Math.max(current.length, available.length); i++) {
            compared = Long.compare(i < available.length ? Long.parseLong(available[i]) : 0,
                    i < current.length ? Long.parseLong(current[i]) : 0);
        }
        if (compared > 0) {
            if (current != null && current.length > 1 && available != null && available.length > 1) {
                // Compares the first parts again, at index ID - 1 = 0, so "1.9" to "2.0" gives
                // VERSION_MAJOR and "1.9" to "1.10" gives VERSION_MINOR.
                if (Integer.parseInt(available[Constants.ID - 1]) <= Integer.parseInt(current[Constants.ID - 1]))
                    result = Constants.VERSION_MINOR;
                else
                    result = Constants.VERSION_MAJOR;
            } else {
                result = Constants.VERSION_MINOR;
            }
        } else {
            result = Constants.VERSION_NONE;
        }
        return result;
    }

    public static int getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        // Joins minute and second digits without padding, so 12 min 34 s gives 1234 and 5 min 7 s
        // gives 57; results range from 0 to 5959.
        int time = Integer.parseInt("" + minutes + seconds);
        return time;
    }

    public static String getTimeStamp(Calendar calendar) {
        String startDate = null;
        Date now = calendar.getTime();
        String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
        // The formatter uses the default time zone, not the calendar's, and adds no zone suffix,
        // unlike localToGMT.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT);
        try {
            startDate = formatter.format(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startDate;
    }

    public static boolean isSameDay(Date date, Date date2, boolean withoutYear) {
        // Returns true when either date is null. The deprecated getters read fields in the default
        // time zone, and withoutYear compares only month and day, so the same day in different
        // years counts as the same.
        boolean isSameDay = true;
        if (date != null && date2 != null) {
            if (withoutYear) {
                if (date.getMonth() != date2.getMonth() || date.getDate() != date2.getDate()) {
                    isSameDay = false;
                }
            } else if (date.getYear() != date2.getYear() || date.getMonth() != date2.getMonth() || date.getDate() != date2.getDate()) {
                isSameDay = false;
            }
        }
        return isSameDay;
    }

    public static TextView createCustomTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setAllCaps(false);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(2,2,2,2);
        textView.setText(text);
        // The font and size are applied last, after the colour, padding and text are set.
        FontUtils.setFont(context, textView, FontUtils.MYRIADPRO_SEMIBOLD, FontUtils.FONT_SIZE_LARGE);
        return textView;
    }
}
