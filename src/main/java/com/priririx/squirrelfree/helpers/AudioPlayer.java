package com.priririx.squirrelfree.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the pop, cheer and sad sounds from one SoundPool. Play* only asks for a sound, and Update
 * plays each sound asked for since the last Update once, so many clears in one frame give one pop.
 */
public class AudioPlayer {

	private Context context;
	private SoundPool soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

	private int sound_pop = 0;
	private int sound_cheer = 0;
	private int sound_sad = 0;

	private boolean play_pop = false;
	private boolean play_cheer = false;
	private boolean play_sad = false;

	public AudioPlayer(Context set_context) {
		context = set_context;
	}

	public void SetPop(int resid) { sound_pop = soundpool.load(context, resid, 1); }
	public void SetCheer(int resid) { sound_cheer = soundpool.load(context, resid, 1); }
	public void SetSad(int resid) { sound_sad = soundpool.load(context, resid, 1); }

	public void PlayPop() { play_pop = true; }
	public void PlayCheer() { play_cheer = true; }
	public void PlaySad() { play_sad = true; }

	public void Update() {
		if(play_pop) {
			play_pop = false;
			soundpool.play(sound_pop, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if(play_cheer) {
			play_cheer = false;
			soundpool.play(sound_cheer, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if(play_sad) {
			play_sad = false;
			soundpool.play(sound_sad, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
