/*
 * Shows the podcast settings screen loaded from the podcast_prefs XML, and keeps each list
 * preference's summary showing the entry now chosen. onCreate inflates the screen and finds the
 * play-mode list. onResume sets that list's summary and registers for changes, and
 * onSharedPreferenceChanged refreshes the summary of whichever list changed. The static
 * getDefaultPlayMode lets other code read the same stored choice without opening this activity.
 */
package com.QuariRix.maApp1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Reads the stored play-mode name from the default preferences and maps it to a PlaybackSource.
   * With nothing stored it falls back to STREAM, and a stored name that matches no constant makes
   * valueOf throw IllegalArgumentException.
   */
  public static PlaybackSource getDefaultPlayMode(Context context) {
    PlaybackSource playMode = PlaybackSource.STREAM;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    if (prefs != null) {
      playMode = PlaybackSource.valueOf(prefs.getString("DEFAULT_PLAY_MODE",
          PlaybackSource.STREAM.name()));
    }
    return playMode;
  }

  private ListPreference playModePreference;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.addPreferencesFromResource(R.xml.podcast_prefs);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, true, false);
      ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
      actionBar.setHomeButtonEnabled(false);
    }
    PreferenceScreen prefsScreen = this.getPreferenceScreen();
    this.playModePreference = (ListPreference) prefsScreen.findPreference("DEFAULT_PLAY_MODE");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The change listener fires only on later edits, so the current choice is written into the
    // summary here each time the screen comes back.
    playModePreference.setSummary(playModePreference.getEntry().toString());
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (prefs != null) {
      prefs.registerOnSharedPreferenceChangeListener(this);
    }
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    // findPreference gives null for keys that are not on this screen, and null fails the
    // instanceof test, so such changes are ignored.
    Preference pref = findPreference(key);
    if (pref instanceof ListPreference) {
      ListPreference listPref = (ListPreference) pref;
      listPref.setSummary(listPref.getEntry());
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    ActivityTracker.activityStopped(this);
  }

}
