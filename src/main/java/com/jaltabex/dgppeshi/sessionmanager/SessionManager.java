/*
 * Keeps the logged-in worker's details in the private SharedPreferences file PeshiLogin.
 * createLoginSession writes them together with a login flag, setStatus adds the duty status
 * separately, getUserDetails reads all six back under their stored key names, and logoutUser wipes
 * the file. checkLogin sends a user without the flag to MainActivity. Every write uses apply, so
 * it is visible to reads at once and reaches disk later.
 */
package com.jaltabex.dgppeshi.sessionmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaltabex.dgppeshi.MainActivity;

import java.util.HashMap;

public class SessionManager {
    private static final String PREF_NAME = "PeshiLogin";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONENUMBER = "phonenumber";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_WORKPLACE = "workplace";
    private static final String KEY_STATUS = "status";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The status key is left alone here, so a status saved by an earlier setStatus survives a new
     * login unless logoutUser cleared the file.
     */
    public void createLoginSession(String name, String phonenumber, String password, String image, String workplace) {
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_NAME, name)
                .putString(KEY_PHONENUMBER, phonenumber)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_IMAGE, image)
                .putString(KEY_WORKPLACE, workplace)
                .apply();
    }

    public void setStatus(String status) {
        pref.edit().putString(KEY_STATUS, status).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // A key never written maps to null; for example, status stays null until setStatus has
        // been called once.
        for (String key : new String[]{KEY_NAME, KEY_PHONENUMBER, KEY_PASSWORD, KEY_IMAGE, KEY_WORKPLACE, KEY_STATUS}) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public void checkLogin() {
        if (!isLoggedIn()) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK lets a context that is not an activity start it, and CLEAR_TASK drops the
            // activities already in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public void logoutUser() {
        // Clearing also removes IsLoggedIn, so isLoggedIn returns false from here on.
        pref.edit().clear().apply();
    }
}
