/*
 * Holds values shared across the app as public static fields. These include server paths appended
 * to BASE_URL, HTTP header names and values, storage folders, request and result codes, intent
 * extra keys, message and notification type strings, user-facing texts and a few boolean flags.
 * Most fields are not final, so any class can reassign them, and every reader sees the change for
 * the rest of the process. IOUtils.isMajor answers with VERSION_MAJOR, VERSION_MINOR or
 * VERSION_NONE, and it reads ID to pick the version part it compares.
 */
package com.zenneno.tracker.utils;

public class Constants {

    /**
     * Ordinals follow declaration order (VOICE 0, TEXT 1, NOTIFICATION 2), so reordering these
     * constants changes ordinal() and any value stored from it.
     */
    public enum VWeetType {
        VOICE,
        TEXT,
        NOTIFICATION
    }

    /**
     * Ends with a slash, and the relative paths below start without one, so each path is appended
     * to it directly. Not final, so a run can point the app at another server.
     */
    public static String BASE_URL = "https://int.tracker-app.example/api/";
    /**
     * Several paths share one value: SIGNUP_URL, UPDATE_PROFILE_URL and USER_URL are all "user",
     * and CONTACT_URL and ADD_ADD_FRIEND_URL are both "contact". The path alone therefore does not
     * tell these requests apart.
     */
    public static String LOGIN_URL = "login";
    public static String SIGNUP_URL = "user";
    public static String UPDATE_PROFILE_URL = "user";
    public static String VESION_UPGRADE = "version";
    public static String UPDATE_LOCATION = "location";
    /**
     * Ends with "email=", so the address is appended straight after it: BASE_URL +
     * FORGOT_PASSWORD_URL + the address gives a path ending in "user/ForgotPassword?email="
     * followed by the address.
     */
    public static String FORGOT_PASSWORD_URL = "user/ForgotPassword?email=";
    public static String CONTACT_URL = "contact";
    public static String VWEET_URL = "Vweet";
    public static String TEXT_URL = "Text";
    public static String MESSAGE_URL = "message";
    public static String THREAD_URL = "thread";
    /**
     * Ends with "?", so the query parameters follow directly, with no separator of their own.
     */
    public static String SEARCH_BULK_URL = "search/bulk?";
    public static String SEARCH_NAME_URL = "search/name";
    /**
     * These two end with "/", so the searched email or phone becomes the last path segment, e.g.
     * SEARCH_PHONE_URL + "123" is "search/phone/123".
     */
    public static String SEARCH_EMAIL_URL = "search/email/";
    public static String SEARCH_PHONE_URL = "search/phone/";
    public static String FOLLOW_URL = "follow";
    public static String INBOX_URL = "inbox";
    public static String ADD_ADD_FRIEND_URL = "contact";
    public static String USER_URL = "user";
    public static String WALL_URL = "wall";
    public static String MEDIA_URL = "media";
    public static String REMINDER_URL = "Reminder";
    public static String ROUTES_URL = "route";
    public static String TRIP_START_URL = "trip/start";
    public static String TRIP_STOP_URL = "trip/stop";
    public static String TRIP_LOCATION_URL = "trip/location";
    public static String ROUTE_CHILDERN = "route/children";
    public static String DroppedTo = "AuthorizedGuardian/DroppedTo";
    public static String PickedTo = "AuthorizedGuardian/PickedFrom";
    public static String TAG_URL = "tag";
    /**
     * SEARCH_FIRSTNAME opens the query with "?" and SEARCH_LASTTNAME continues it with "&", so
     * they go in that order after a path: SEARCH_NAME_URL + SEARCH_FIRSTNAME + "A" +
     * SEARCH_LASTTNAME + "B" is "search/name?firstName=A&lastName=B".
     */
    public static String SEARCH_FIRSTNAME = "?firstName=";
    public static String SEARCH_LASTTNAME = "&lastName=";
    /**
     * Ends with "ids=", so the id list is appended as the query value.
     */
    public static String MESSAGE_STATUS = "messagestatus?ids=";
    public static String FB_OAUTHUSER_URL = "oauthuser";

    /**
     * Header names and their values come in pairs: CONTENT_TYPE goes with CONTENT_TYPE_JSON, and
     * ACCEPT_ENCODING goes with ACCEPT_ENCODING_TYPE.
     */
    public static String CONTENT_TYPE = "Content-Type";
    public static String CONTENT_TYPE_JSON = "application/json";
    public static String AUTHORIZATION = "Authorization";

    public static String ACCEPT_ENCODING = "Accept-Encoding";
    public static String ACCEPT_ENCODING_TYPE = "gzip";
    public static String CONTENT_ENCODING = "Content-Encoding";


    /**
     * A header name, not a version number.
     */
    public static String APP_VERSION = "x-android-version";

    /**
     * RECORD_TIME_LIMIT is 30 * 1000 = 30000, thirty times RECORD_TIME_INTERVAL.
     */
    public static long RECORD_TIME_INTERVAL = 1000;
    public static long RECORD_TIME_LIMIT = 30 * 1000;
    public static String RECORD_FILE_NAME = "ufonySound.aac";
    public static String DOCUMENT_FILE = "wordfile.doc";
    public static String IMAGE_FILE_EXTENTION = ".jpg";
    public static String IMAGE_FILE_NAME_PREFIX = "ZENNENO_IMAGE_";


    public static String IS_NEWER_THAN = "isNewerThan";

    /**
     * Starts and ends with "/", so the folders derived below append their names with no separator
     * of their own.
     */
    public static String DIR_ROOT = "/ZennenoTracker/";
    /**
     * Built once when the class loads, so reassigning DIR_ROOT later does not change these.
     * DIR_AUDIO, for example, is "/ZennenoTracker/Media/Zenneno Audio/".
     */
    public static String DIR_MEDIA = DIR_ROOT + "Media/";
    /**
     * Unlike the media folders, this one has no trailing slash, so a file name added to it needs
     * its own "/".
     */
    public static String DIR_CACHE = DIR_ROOT + "cache";
    public static String DIR_AUDIO = DIR_MEDIA + "Zenneno Audio/";
    public static String DIR_VIDEO = DIR_MEDIA + "Zenneno Video/";
    public static String DIR_IMAGES = DIR_MEDIA + "Zenneno Images/";
    public static String DIR_ATTACHMENT = DIR_MEDIA + "Zenneno Attachments/";

    public static String IMAGE_ZENNENO_PATH = "imageZomentsPath";
    public static String POSITION = "position";
    public static String ACTION_FORWORD = "forword";

    /**
     * Request codes 1 to 5 are distinct, so comparing a code tells them apart; a new code needs an
     * unused value.
     */
    public static int ACTION_IMAGE_CAPTURE = 1;
    public static int PICK_IMAGE = 2;
    public static int ACTION_IMAGE_VIEW = 3;
    public static int PICK_VIDEO = 4;
    public static int CAPTURE_VIDEO = 5;


    /**
     * Mutable flags shared through static state: a value set by one class is seen by all others
     * and lasts until it is reassigned or the process ends.
     */
    public static boolean NEED_CHAT_REFRESH = false;
    public static boolean IS_GROUP = false;
    public static boolean IS_APICALLED = true;
    public static String YES_LOGIN_USER = "YES";
    public static String NO_LOGIN_USER = "NO";

    /**
     * Names for the two boolean values: true for a thread id from the server, false for a local
     * one.
     */
    public static boolean THREAD_ID_SERVER = true;
    public static boolean THREAD_ID_LOCAL = false;


    public static int MEDIA_IMAGE = 1;
    public static int MEDIA_VIDEO = 2;
    public static String MIME_TYPE_AUDIO_ACC = "audio/aac";

    public static String REPLACER_TEXT = "-ABC3@0853*qxzawe";
    public static String LOCATION_DETAILS = "Location_Details";
    /**
     * Message status codes are strings, so they must be compared as text: "1" is editable, "0"
     * non-editable and "2" sending.
     */
    public static String MESSAGE_STATUS_EDITABLE = "1";
    public static String MESSAGE_STATUS_NON_EDITABLE = "0";
    public static String MESSAGE_STATUS_SENDING = "2";

    /**
     * Keys for intent extras: the sending and receiving sides must use the same constant, and keys
     * must stay distinct among the extras of one intent.
     */
    public static String INTENT_SEARCH_KEY = "key";
    public static String INTENT_ADD_NEW_VWEET_TYPE = "vweet_type";
    public static String INTENT_SELECTED_RECIPIENTS_ID = "recipients_ids";
    public static String INTENT_VWEET_TO_SEND = "vweet_to_send";
    public static String INTENT_CONTACT_DETAILS = "contact_details";
    public static String INTENT_IS_VWEET_CONTACT = "is_vweet_contact";
    public static String INTENT_CONTACT_ID = "contact_id";
    public static String INTENT_TAG = "tag_ids";
    public static String INTENT_LINK = "link";
    public static String INTENT_LOCAL_THREAD = "local_thread";
    public static String INTENT_SERVER_THREAD = "server_thread";
    public static String INTENT_PUSH_NOTIFICATION_MESSAGE_ID = "push_notification_id";
    public static String EMAIL_NOT_FOUND = "Email not found";


    public static String INTENT_WALL_DETAILS = "wall_details";
    public static String INTENT_WALL_THREAD = "THREAD_ID";
    public static String INTENT_MESSAGE_ID = "MESSAGE_ID";
    public static String IMAGE_CACHE_DIR = "ufony";
    public static int MENU_SLIDE_DURATON = 250;

    public static String FACEBOOK_LINK = "https://www.facebook.com/ExampleTrackerApp";
    public static String TWITTER_LINK = "https://www.twitter.com/ExampleTrackerApp";
    public static String HELP_LINK = "http://tracker-app.example/help";
    public static String TERMS_LINK = "http://tracker-app.example/terms";
    public static String PRIVACY_LINK = "http://tracker-app.example/privacy";
    public static float RADIUS = 1;

    public static String ATACHMENT_EXTENTION = ".xls";
    public static String MESSAGE_TYPE_ATACHMENT = "file/xls";
    /**
     * Has the same value as MIME_TYPE_AUDIO_ACC, but the two are separate fields, so reassigning
     * one does not change the other.
     */
    public static String MESSAGE_TYPE_AUDIO = "audio/aac";
    public static String MESSAGE_TYPE_TEXT = "text/plain";
    public static String MESSAGE_TYPE_IMAGE = "image/jpg";
    public static String MESSAGE_TYPE_REMINDER = "reminder";
    public static String MESSAGE_TYPE_VIDEO = "video/3gp";

    public static int SAMPLE_RATE = 16000;
    public static int ENCODE_BIT_RATE = 16000;
    public static String Android = "android";
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static boolean loadingFirstTime = true;

    /**
     * Values differ from the field names: AUDIO is "vweet", IMAGE is "photo" and INBOX is
     * "FriendRequest", so comparisons must use these constants and not the names.
     */
    public static String NOTIFICATION_TYPE_TEXT = "text";
    public static String NOTIFICATION_TYPE_IMAGE = "photo";
    public static String NOTIFICATION_TYPE_AUDIO = "vweet";
    public static String NOTIFICATION_TYPE_INBOX = "FriendRequest";
    public static String NOTIFICATION_TYPE_REMINDER = "reminder";
    public static String NOTIFICATION_TYPE_FRIEND_REQUEST_ACCEPTED = "FriendRequestAccepted";
    /**
     * Unlike the type keys above, these three hold whole sentences.
     */
    public static String NOTIFICATION_TYPE_PHOTO_DELEVER = "Photo Zenneno has been delivered.";
    public static String NOTIFICATION_TYPE_VOICE_DELEVER = "Voice Zenneno has been delivered.";
    public static String NOTIFICATION_TYPE_TEXT_DELEVER = "Text Zenneno has been delivered.";

    public static String APP_URL = "https://play.google.com/store/apps/details?id=com.zenneno.tracker";


    /**
     * A shared mutable flag like those above; it starts false.
     */
    public static boolean isUpgrade = false;
    public static String APP_TITLE = "Zenneno Tracker";
    public static String ADD_CONTACTS_TO_GROUP = "This group has no contacts. Please add contacts via group menu.";
    public static String MESSAGE_RESEND = "This message couldnt be send. Send it now ?";
    public static String TITLE_VESION_UPGRADE = "Zenneno Upgrade";
    public static String MESSAGE_SENDING = "Sending message.. please wait";

    public static String MESSAGE_VESION_UPGRADE = "New Zenneno version is available. Upgrade now to access cool features...";
    /**
     * Final, unlike the other messages here, so it cannot be reassigned at run time.
     */
    public static final String MESSAGE_VESION_UPGRADE_FORCE = "The current version on your phone is outdated and must be updated now to function properly.";
    public static String VESION_UPGRADE_LINK = "https://play.google.com/store/apps/details?id=com.ufony&hl=en";
    /**
     * Distinct return codes of IOUtils.isMajor: 1 when the first version part grew, 2 for any
     * other newer version, and 3 for none.
     */
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;
    public static final int VERSION_NONE = 3;

    /**
     * These codes, 100 and 200, stay apart from the request codes 1 to 5 above.
     */
    public static final int PICK_ROUTE = 100;
    public static final int BUS_STATUS = 200;
    /**
     * IOUtils.isMajor reads the version part at index ID - 1 = 0, the first part, to choose
     * between major and minor.
     */
    public static final int ID = 1;

    //FLURRY EVENTS.
    public static String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    /**
     * Each value is a whole sentence used as the event name, not a short key.
     */
    public static String FLURRY_LOGIN_EVENT = "ANDROID-User Logged In Successfully into the Zenneno...";
    public static String FLURRY_SIGNUP_EVENT = "ANDROID-User Registration Successfull to Zenneno...";
    public static String FLURRY_WALL_SCREEN = "ANDROID-User entered into Zenneno/Wall screen...";
    public static String FLURRY_New_Time_Base = "ANDROID-User entered into New Time Base Msg creation screen...";
    public static String FLURRY_NEW_LOCATION_BASE_SCREEN = "ANDROID-User entered into New Location Base Msg creation screen...";
    public static String FLURRY_EDIT_LOCATION_BASE = "ANDROID-User entered into Edit Location Base Msg creation screen...";
    public static String FLURRY_EDIT_TIME_BASE = "ANDROID-User entered into Edit Time Base Msg creation screen...";
    public static String FLURRY_CHAT_SCREEN = "ANDROID-User entered into Msg Detail/Chat screen...";
    //PERMISSION VARIABLES
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 1;
}
