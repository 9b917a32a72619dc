/*
 * Keeps three on/off settings in a private preferences file, defaulting to on when absent.
 * LoadPrefs must run first, since it creates the editor every setter writes through; each setter
 * saves at once.
 */
package com.priririx.squirrelfree.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SystemPrefs {

	private static final String SETTINGS_PREF_FILE = "squirrel_prefs";
	
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	private boolean setting_sound = true;
	private boolean setting_music = true;
	private boolean setting_popup = true;
	
	
	public void LoadPrefs(Activity parent) {
		
		settings = parent.getSharedPreferences(SETTINGS_PREF_FILE, Context.MODE_PRIVATE);
		settings_editor = settings.edit();
		
		// Each missing key reads as true.
		setting_sound = settings.getBoolean("setting_sound", true);
		setting_music = settings.getBoolean("setting_music", true);
		setting_popup = settings.getBoolean("setting_popup", true);
	}

	public boolean Sound() {
		return setting_sound;
	}

	public void Sound(boolean setsound) {
		setting_sound = setsound;
		settings_editor.putBoolean("setting_sound", setting_sound);
		// commit writes synchronously before returning.
		settings_editor.commit();
	}
	
	public void ToggleSound() { Sound(! setting_sound); }

	public boolean Music() {
		return setting_music;
	}

	public void Music(boolean setmusic) {
		setting_music = setmusic;
		settings_editor.putBoolean("setting_music", setting_music);
		settings_editor.commit();
	}
	
	public void ToggleMusic() { Music(! setting_music); }
	
	public boolean Popups() {
		return setting_popup;
	}
	
	public void Popups(boolean setpopups) {
		setting_popup = setpopups;
		settings_editor.putBoolean("setting_popup", setting_popup);
		settings_editor.commit();
	}
	
	public void TogglePopups() { Popups(! setting_popup); }
}
