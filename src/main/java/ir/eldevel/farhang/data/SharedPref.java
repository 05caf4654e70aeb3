/*
 * Wraps two SharedPreferences stores behind typed getters and setters: a private file named by
 * SHARED_PREF_NAME holds login, token, location, cart, notification and cached JSON data, while
 * the app's default preferences supply only the notification setting. Info and BuyerProfile
 * objects are stored as Gson JSON strings and parsed again on each read. Writes use apply, which
 * updates the in-memory values at once, so a read right after a write sees the new value. logout
 * clears only the private file.
 */
package ir.eldevel.farhang.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.BuyerProfile;
import ir.eldevel.farhang.model.Info;

/**
 * Each instance reads the same two stores, so several instances created from any Context see the
 * same values.
 */
public class SharedPref {

    private Context context;

    /**
     * Private app file holding almost every key below; logout wipes it entirely.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Default preference file, read only by getNotification.
     */
    private SharedPreferences prefs;

    private static final String FIRST_LAUNCH = "_.FIRST_LAUNCH";
    private static final String SHARED_PREF_NAME = "farhangme";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FULLNAME = "keyfullname";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String TOKEN = "_.TOKEN";
    private static final String NOTIF = "_.NOTIF";
    private static final String LOG = "_.LOG";
    private static final String CART = "_.CART";
    private static final String TYPE = "_.TYPE";
    private static final String UTYPE = "_.UTYPE";
    private static final String SHOWBADGE = "_.SHOWBADGE";
    private static final String DELIVER_KEY = "_.DELIVER_KEY";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String INFO_DATA = "_.INFO_DATA_KEY";
    private static final String BUYER_PROFILE = "_.BUYER_PROFILE_KEY";
    private static final String NITEMTYPE = "_.NITEMTYPE";
    private static final String NITEMID = "_.NITEMID";
    private static final String HOUR = "_.HOUR";

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setFirstLaunch(boolean isFirstTime) {
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH, isFirstTime).apply();
    }

    /**
     * Defaults to true, so a fresh install or a state after logout reports a first launch until
     * setFirstLaunch(false) is called.
     */
    public boolean isFirstLaunch() {
        return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
    }

    /**
     * Login is judged only by whether a full name is stored; user id and token are not checked.
     */
    public Boolean isLoggedIn() {
        return sharedPreferences.getString(KEY_FULLNAME, null) != null;
    }


    public void setloginfullname(String fullname) {
        sharedPreferences.edit().putString(KEY_FULLNAME, fullname).apply();
    }

    public String getloginfullname() {
        return sharedPreferences.getString(KEY_FULLNAME, null);
    }

    public void setMobileNumber(String number) {
        sharedPreferences.edit().putString(KEY_MOBILE_NUMBER, number).apply();
    }

    public String getMobileNumber() {
        return sharedPreferences.getString(KEY_MOBILE_NUMBER, null);
    }

    public void setuserid(String userid) {
        sharedPreferences.edit().putString(KEY_USER_ID, userid).apply();
    }
    public void settype(String type) {
        sharedPreferences.edit().putString(TYPE, type).apply();
    }
    /**
     * Returns the string "0" when no type has been saved.
     */
    public String getType() {
        return sharedPreferences.getString(TYPE, "0");
    }
    public void setutype(String type) {
        sharedPreferences.edit().putString(UTYPE, type).apply();
    }
    /**
     * Falls back to "normal" when no user type has been stored.
     */
    public String getuType() {
        return sharedPreferences.getString(UTYPE, "normal");
    }

    /**
     * True once a latitude has been saved; the longitude is not checked.
     */
    public Boolean islat() {
        return sharedPreferences.getString(KEY_LAT, null)!=null;
    }

    public String getlat() {
        return sharedPreferences.getString(KEY_LAT, null);
    }
    public String getlon() {
        return sharedPreferences.getString(KEY_LON, null);
    }
    public void setlat(String lat) {
        sharedPreferences.edit().putString(KEY_LAT, lat).apply();
    }
    public void setlon(String lon) {
        sharedPreferences.edit().putString(KEY_LON, lon).apply();
    }

    public String getuserid() {
        return sharedPreferences.getString(KEY_USER_ID, null);
    }

    public void settoken(String token) {
        sharedPreferences.edit().putString(TOKEN, token).apply();
    }

    public String gettoken() {
        return sharedPreferences.getString(TOKEN, null);
    }


    public void setcart(String cart) {
        sharedPreferences.edit().putString(CART, cart).apply();
    }

    public String getcart() {
        // The cart value is a string that defaults to "0" when unset.
        return sharedPreferences.getString(CART, "0");
    }


    public void setlog(String log) {
        sharedPreferences.edit().putString(LOG, log).apply();
    }

    public String getlog() {
        return sharedPreferences.getString(LOG, "0");
    }

    /**
     * Reads from the default preferences under the key text of the R.string.pref_title_notif
     * resource and is true until the user turns it off.
     */
    public boolean getNotification() {
        return prefs.getBoolean(context.getString(R.string.pref_title_notif),true);
    }


    /**
     * Clears everything in the private file, including the first-launch flag, cached info, buyer
     * profile and notification flags; the default preferences keep the notification setting.
     */
    public void logout() {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

    /**
     * The caller's key shares the private file with every other key here, so the flag is also
     * removed by logout.
     */
    public void setNeverAskAgain(String key, boolean neverAskAgain) {
        sharedPreferences.edit().putBoolean(key, neverAskAgain).apply();
    }

    public boolean getNeverAskAgain(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * A null argument returns null and leaves any stored data untouched. Otherwise the object is
     * serialised and read back, so the returned Info is a fresh copy parsed from the stored JSON.
     */
    public Info setInfoData(Info data) {
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson(data, Info.class);
        sharedPreferences.edit().putString(INFO_DATA, json).apply();
        return getInfoData();
    }

    public void clearInfoData() {
        // Storing null through the editor removes the key, so getInfoData returns null afterwards.
        sharedPreferences.edit().putString(INFO_DATA, null).apply();
    }

    public Info getInfoData() {
        String json = sharedPreferences.getString(INFO_DATA, null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        Info obj = gson.fromJson(json, Info.class);
        return obj;
    }

    /**
     * Parses the stored JSON just to test it, so each call costs a full deserialisation.
     */
    public boolean isInfoLoaded() {
        return getInfoData() != null;
    }

    /**
     * Same pattern as setInfoData: null is ignored and returns null, and otherwise the returned
     * profile is reparsed from what was just stored.
     */
    public BuyerProfile setBuyerProfile(BuyerProfile data) {
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        String json = gson.toJson(data, BuyerProfile.class);
        sharedPreferences.edit().putString(BUYER_PROFILE, json).apply();
        return getBuyerProfile();
    }

    public void clearBuyerProfile() {
        sharedPreferences.edit().putString(BUYER_PROFILE, null).apply();
    }

    public BuyerProfile getBuyerProfile() {
        String json = sharedPreferences.getString(BUYER_PROFILE, null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        BuyerProfile obj = gson.fromJson(json, BuyerProfile.class);
        return obj;
    }

    /**
     * Reads the NOTIF flag and is false until setnotif(true) has been called.
     */
    public boolean hasnotif() {
        return Get_Boolean(NOTIF);
    }
    public void setnotif(boolean val) {
        Set_Boolean(NOTIF, val);
    }
    /**
     * Returns "0" when no item id is stored, through Get_String's default.
     */
    public String genotiftitemid() {
        return Get_String(NITEMID);
    }
    public void setnotifitemid(String val) {
        Set_String(NITEMID, val);
    }
    public String getnotifitemtype() {
        return Get_String(NITEMTYPE);
    }
    public void setnotifitemtype(String val) {
        Set_String(NITEMTYPE, val);
    }
    public boolean newnotif() {
        return Get_Boolean(SHOWBADGE);
    }
    public void setnewnotif(boolean val) {
        Set_Boolean(SHOWBADGE, val);
    }



    /**
     * Shared helpers for notification keys; booleans default to false and strings default to "0".
     */
    private void Set_Boolean(String key, Boolean val) {
        sharedPreferences.edit().putBoolean(key, val).apply();
    }

    private boolean Get_Boolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    private void Set_String(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String Get_String(String key) {
        return sharedPreferences.getString(key, "0");
    }


}
