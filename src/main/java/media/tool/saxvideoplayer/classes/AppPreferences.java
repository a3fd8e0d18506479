/*
 * Stores and reads the app's settings and saved video state in the default SharedPreferences of
 * the given context, with one fixed key per value. Every method fetches the preferences again and
 * keeps them, and the last editor, in fields, so no setup call is needed before any other method.
 * Video lists are turned into a Gson JSON string on write and parsed back on read. Each getter
 * falls back to a fixed default when its key is absent.
 */
package media.tool.saxvideoplayer.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import models.VideoItem;

public class AppPreferences {

    /**
     * Kept for the object's lifetime; every call resolves the default preferences from it.
     */
    private Context context;
    /**
     * Overwritten by every call, so it only holds the instance fetched last and carries no state
     * between calls.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Written with commit(), which saves to disk before returning; its boolean success result is
     * dropped here.
     */
    public void setService(boolean check) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("service", check);
        editor.commit();
    }

    public void setVideoTitle(String title) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("video_title", title);
        editor.commit();
    }

    public void setVideoTotal(String total) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("video_total", total);
        editor.commit();
    }

    public void setVideoDuration(String duration) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("video_duration", duration);
        editor.commit();
    }

    public void setVideoPosition(int position) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("video_position", position);
        editor.commit();
    }

    public void setDefault(String mode) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("default", mode);
        editor.commit();
    }

    /**
     * Uses apply(), which updates the in-memory values at once and writes to disk in the
     * background, so a read right after this call already sees the new value.
     */
    public void setRememberBright(boolean check) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("remember_bright", check);
        editor.apply();
    }

    public void setNextAutoSetting(boolean check) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putBoolean("next_auto_setting", check);
        editor.apply();
    }

    public void setGridView(int viewMode) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putInt("grid_view", viewMode);
        editor.commit();
    }

    public void setValidPath(String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("valid_path", data);
        editor.commit();
    }

    public void setLastBright(String data) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("last_bright", data);
        editor.apply();
    }

    public void setScreen(String screen) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("screen", screen);
        editor.apply();
    }

    public void setPrivatePin(String pin) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("private_pin", pin);
        editor.commit();
    }

    /**
     * Stored under the key private_pin_conform, which getPrivatePinConfirm reads; both methods
     * must keep that same spelling.
     */
    public void setPrivatePinConfirm(String pin) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("private_pin_conform", pin);
        editor.commit();
    }

    /**
     * The list is stored as the single string returned by Gson.toJson(), not as separate entries.
     */
    public void setVideoList(ArrayList<VideoItem> videoItems) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        // Gson serializes the VideoItem fields by reflection, so renaming a field changes the
        // stored JSON, and lists saved earlier lose that value when read back.
        editor.putString("video_list", new Gson().toJson(videoItems));
        editor.commit();
    }

    public void setPrivateVideoList(ArrayList<VideoItem> videoItems) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putString("video_list_private", new Gson().toJson(videoItems));
        editor.apply();
    }

    /**
     * A long under video_current, kept apart from the int video_position written by
     * setVideoPosition.
     */
    public void setVideoCurrent(long position) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        editor.putLong("video_current", position);
        editor.commit();
    }

    /**
     * Returns "Ask" until setDefault has stored a mode.
     */
    public String getDefault() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("default", "Ask");
    }

    public boolean getRememberBright() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("remember_bright", false);
    }

    /**
     * Defaults to true, unlike remember_bright, which defaults to false.
     */
    public boolean getNextAutoSetting() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("next_auto_setting", true);
    }

    /**
     * getInt throws ClassCastException if grid_view was ever stored with another type, so
     * setGridView must keep writing an int.
     */
    public int getGridView() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("grid_view", 0);
    }

    public String getValidPath() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("valid_path", "");
    }

    public String getLastBright() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("last_bright", "");
    }

    /**
     * Returns "landscape" until setScreen stores a value.
     */
    public String getScreen() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("screen", "landscape");
    }

    /**
     * With no pin stored, the fallback is the four-letter string "null", not a Java null, so the
     * caller always gets a non-null string.
     */
    public String getPrivatePin() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("private_pin", "null");
    }

    public String getPrivatePinConfirm() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("private_pin_conform", "null");
    }

    public ArrayList<VideoItem> getVideoList() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Passes null as the fallback, so a missing key reaches fromJson as null. The empty braces
        // create an anonymous subclass whose supertype keeps the ArrayList<VideoItem> argument at
        // runtime, which erasure would otherwise drop.
        return new Gson().fromJson(preferences.getString("video_list", null), new TypeToken<ArrayList<VideoItem>>() {
        }.getType());
    }

    /**
     * The fallback is Gson's JSON for an empty list, so a missing key yields an empty list here,
     * while getVideoList yields null in that case.
     */
    public ArrayList<VideoItem> getPrivateVideoList() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        ArrayList<VideoItem> defaultList = new ArrayList<>();
        String listData = gson.toJson(defaultList);
        listData = preferences.getString("video_list_private", listData);
        return gson.fromJson(listData, new TypeToken<ArrayList<VideoItem>>() {
        }.getType());
    }

    public long getVideoCurrent() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("video_current", 0);
    }

    public String getVideoTitle() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("video_title", "");
    }

    /**
     * Both video_total and video_duration default to "00:00".
     */
    public String getVideoTotal() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("video_total", "00:00");
    }

    public String getVideoDuration() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("video_duration", "00:00");
    }

    public int getVideoPosition() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("video_position", 0);
    }

    /**
     * Reads send_data with the fallback "default".
     */
    public String getSendData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("send_data", "default");
    }

}
