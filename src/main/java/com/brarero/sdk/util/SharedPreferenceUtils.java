/*
 * Stores two flags and arbitrary strings in the private preferences file named foh-100. setContext
 * must supply a Context first. Until then every setter does nothing and every getter returns its
 * default, which is false or the empty string.
 */
package com.brarero.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static Context mContext;

    public static void setContext(Context context){
        mContext = context;
    }
    public static void set(boolean isOpen) {
        if (mContext == null) {
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isopen", isOpen);
        // commit writes synchronously on the calling thread, so the value is persisted by the time
        // set returns.
        edit.commit();
    }

    public static void setOpticalPower(boolean isOpen) {
        if (mContext == null) {
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("opticalPower", isOpen);
        edit.commit();
    }

    public static boolean getOpticalPower() {
        if (mContext == null) {
            return false;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        return preferences.getBoolean("opticalPower", false);
    }

    public static boolean get() {
        if (mContext == null) {
            return false;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        return preferences.getBoolean("isopen", false);
    }

    /**
     * The key shares the file with isopen and opticalPower, which the boolean methods use, so the
     * caller must keep string keys distinct from those two.
     */
    public static void setString(String key, String value) {
        if (mContext == null) {
            return;
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getString(String key) {
        if (mContext == null) {
            return "";
        }
        SharedPreferences preferences = mContext.getSharedPreferences("foh-100", Context.MODE_PRIVATE);
        // A missing key and a stored empty string both come back as empty, so callers cannot tell
        // them apart.
        return preferences.getString(key, "");
    }
}
