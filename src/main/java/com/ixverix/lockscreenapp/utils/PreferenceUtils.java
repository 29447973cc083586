/*
 * Stores and reads the lock screen's user settings through one shared PreferenceStore, each
 * setting under its own fixed key with a typed setter and getter. Getters pass a default that is
 * returned when the key was never written, so callers get a usable value without saving anything
 * first.
 */
package com.ixverix.lockscreenapp.utils;

import android.content.Context;

import com.ixverix.lockscreenapp.R;

public class PreferenceUtils {
    /**
     * Built once per process by getInstance; the Context of the first call is the one handed to
     * PreferenceStore, and any Context passed later is ignored.
     */
    private static PreferenceUtils instance;

    PreferenceStore preference;
    private final String IS_FIRST_RUN_APP = "is_first_run_app";
    private final String IS_OPEN_LOCK_SCREEN = "is_open_lock_screen";
    private final String DRAWABLE = "drawable";
    private final String IMAGE_URI = "image_uri";
    private final String TURN_ON_SOUND = "sound";
    private final String TURN_ON_VIBRATION = "vibration";
    private final String DRAWABLE_THUMB = "thumb";
    private final String PASSWORD = "password";
    private final String IS_ADD_VIEW = "add_view";
    private final String UNLOCK_TIP="unlocktips";
    private final String IS_SNOW="is_snow";

    private PreferenceUtils(Context context) {
        preference = PreferenceStore.getInstance(context);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PreferenceUtils getInstance(Context context) {
        if (null == instance) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    public void setPassword(String pass) {
        preference.putString(PASSWORD, pass);
    }

    public String getPassword() {
        return preference.getString(PASSWORD, "");
    }

    public void clear() {
        preference.clear();
    }

    public void setFirstRunApp(boolean fistRunApp) {
        preference.putBoolean(IS_FIRST_RUN_APP, fistRunApp);
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setFirstRunApp(false) has
     * been written.
     */
    public boolean isFirstRunApp() {
        return preference.getBoolean(IS_FIRST_RUN_APP, true);
    }


    public void setDrawable(int drawable) {
        preference.putInt(DRAWABLE, drawable);
    }

    public int getDrawable() {
        // Falls back to the bundled drawable resource when no background was saved; the stored
        // value is an int resource id.
        return preference.getInt(DRAWABLE, R.drawable.a2);
    }


    public void setImageUri(String drawable) {
        preference.putString(IMAGE_URI, drawable);
    }

    public String getImageUri() {
        return preference.getString(IMAGE_URI, "");
    }

    public void setTurnOnSound(boolean soundOn){
        preference.putBoolean(TURN_ON_SOUND, soundOn);
    }

    public boolean getTurnOnSound(){
        return preference.getBoolean(TURN_ON_SOUND, false);
    }

    public void setTurnOnVibration(boolean vibrationOn){
        preference.putBoolean(TURN_ON_VIBRATION, vibrationOn);
    }

    /**
     * Vibration defaults to on, while sound and snow default to off.
     */
    public boolean getTurnOnVibration(){
        return preference.getBoolean(TURN_ON_VIBRATION, true);
    }

    public void setDrawableThumb(int drawable){
        preference.putInt(DRAWABLE_THUMB, drawable);
    }

    public int getDrawableThumb(){
        return preference.getInt(DRAWABLE_THUMB, R.drawable.arrow);
    }

    public void setIsAddView(boolean isAddView){
        preference.putBoolean(IS_ADD_VIEW, isAddView);
    }


    public void setUnlockTip(String tip){
        preference.putString(UNLOCK_TIP,tip);
    }
    public String getUnlockTip(){
       // The saved tip text replaces this default only once setUnlockTip has been called.
       return preference.getString(UNLOCK_TIP,"Slide To Unlock");
    }

    public void setTurnOnSnow(boolean isSnow){
        preference.putBoolean(IS_SNOW, isSnow);
    }

    public boolean getTurnOnSnow(){
        return preference.getBoolean(IS_SNOW, false);
    }
}
