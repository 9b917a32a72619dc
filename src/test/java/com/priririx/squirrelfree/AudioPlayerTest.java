/*
 * Checks under Robolectric that AudioPlayer merges requests. Twenty PlayPop calls before one
 * Update give one pop playback, and an Update with nothing asked for plays nothing. Later cheer
 * and sad requests play once each without replaying the pop.
 */
package com.priririx.squirrelfree;

import static com.priririx.squirrelfree.Player.Peek;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.priririx.squirrelfree.helpers.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest
{
	@Test
	public void EachSoundAskedForPlaysOnceAFrame()
	{
		AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
		player.SetPop(R.raw.pop);
		player.SetCheer(R.raw.cheer);
		player.SetSad(R.raw.aww);
		// The pool is fetched by the name of AudioPlayer's private field so its shadow can count
		// playbacks of each raw resource.
		ShadowSoundPool pool = shadowOf((SoundPool) Peek(player, "soundpool"));
		for (int pop = 0; pop < 20; pop++)
			player.PlayPop();
		player.Update();
		// This Update finds the pop flag already cleared, so the count stays at 1.
		player.Update();
		assertEquals(1, pool.getResourcePlaybacks(R.raw.pop).size());
		player.PlayCheer();
		player.PlaySad();
		player.Update();
		assertEquals(1, pool.getResourcePlaybacks(R.raw.cheer).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.aww).size());
		assertEquals(1, pool.getResourcePlaybacks(R.raw.pop).size());
	}
}
