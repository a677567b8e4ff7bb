/*
 * Tests the music streams and sound effects of the audio object that the launched activity sets
 * up. They read its slot arrays mMusic and mStreamId directly, and its SoundPool through a private
 * field.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Music streams and sound effects, as the activity sets the audio up. */
@RunWith(RobolectricTestRunner.class)
public class GameAudioTest {
	private MotoXMayhemAudio audio;

	@Before
	public void launchGame() {
		// The host's decoder: every raw resource is a playable second of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The audio object is the activity's own instance, taken from its private field.
		audio = ReflectionHelpers.getField(launch().get(), "m_SoundManager");
	}

	@Test
	public void musicHasTwoSlotsLoopsAsAskedAndDestroyingFreesASlot() {
		int menu = audio.CreateStream(audio.GetResourceID("menu_music"));
		int motor = audio.CreateStream(R.raw.constant_speed1_2);
		// There are only two music slots. The first two streams get slots 0 and 1, and a third
		// request gets -1.
		assertEquals(Arrays.asList(0, 1, -1), Arrays.asList(menu, motor, audio.CreateStream(R.raw.click1)));
		// A loop argument of 1 makes the stream loop, and 0 plays it once.
		audio.PlayStream(menu, 1);
		audio.PlayStream(motor, 0);
		assertTrue(audio.mMusic[menu].isPlaying());
		assertTrue(audio.mMusic[menu].isLooping());
		assertFalse(audio.mMusic[motor].isLooping());
		audio.SetStreamVolume(motor, 0.25f);
		assertEquals(0.25f, shadowOf(audio.mMusic[motor]).getLeftVolume(), 0f);
		// As on a device, a player refuses a call that its state does not allow.
		shadowOf(audio.mMusic[menu]).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// With the player's state checks emulated, PlayStream after StopStream must still start
		// the player.
		audio.StopStream(menu);
		assertFalse(audio.mMusic[menu].isPlaying());
		audio.PlayStream(menu, 1);
		assertTrue(audio.mMusic[menu].isPlaying());
		// Destroying a stream empties its slot, and the next stream reuses that slot. An unknown
		// resource name gives id 0.
		audio.DestroyStream(menu);
		assertNull(audio.mMusic[menu]);
		assertEquals(menu, audio.CreateStream(R.raw.menu_music));
		assertEquals(0, audio.GetResourceID("no_such_music"));
	}

	@Test
	public void soundEffectsPlayOnceOrLoopStopAndTermSoundsReleases() {
		SoundPool pool = ReflectionHelpers.getField(audio, "mSoundPool");
		ShadowSoundPool sounds = shadowOf(pool);
		int click = audio.CreateSound(R.raw.click1);
		int crash = audio.CreateSound(R.raw.bike_crash_1);
		audio.PlaySound(click, 0);
		audio.PlaySound(crash, 1);
		// A loop argument of 0 reaches the pool as 0, a single play. An argument of 1 reaches it
		// as -1, which SoundPool loops forever.
		assertEquals(0, sounds.getResourcePlaybacks(R.raw.click1).get(0).loop);
		assertEquals(-1, sounds.getResourcePlaybacks(R.raw.bike_crash_1).get(0).loop);
		// mStreamId holds each sound's playing stream id and goes back to -1 when that sound is
		// stopped. StopSound affects only its own sound, and termSounds resets the rest.
		assertNotEquals(-1, audio.mStreamId[click]);
		audio.SetSoundVolume(crash, 0.5f);
		audio.SetSoundRate(crash, 1.5f);
		audio.StopSound(click);
		assertEquals(-1, audio.mStreamId[click]);
		assertNotEquals(-1, audio.mStreamId[crash]);
		audio.termSounds();
		assertEquals(-1, audio.mStreamId[crash]);
	}
}
