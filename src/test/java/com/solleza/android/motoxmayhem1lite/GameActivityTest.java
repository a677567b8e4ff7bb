/*
 * Robolectric tests of the game activity as the host for the native engine. They cover the view
 * tree built at launch and how a GL surface creates, resumes and draws through the engine. They
 * also cover pause, resume, stop, exit and destroy, and how keys, accelerometer readings and
 * touches reach the engine. Engine calls are checked on the ShadowNativeInterfaceImpl returned by
 * GameHost.engine. GameHost.playSurface drives the GL surface for a given number of frames and
 * returns a RecordingGL10 whose calls list is checked for the GL calls made. Private activity
 * fields are read by name, so renaming them breaks these tests.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.engine;
import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static com.solleza.android.motoxmayhem1lite.GameHost.onGlThread;
import static com.solleza.android.motoxmayhem1lite.GameHost.playSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.google.ads.AdView;
import com.solleza.android.motoxmayhemnative.ShadowNativeInterfaceImpl;
import com.solleza.android.opengl.GameGLSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Launch, surface and frames, lifecycle and exit, keys, tilt and touch. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Generic so that callers need no cast. The type is inferred from the assignment, and a wrong
	 * type fails with ClassCastException there.
	 */
	private static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	@Test
	public void launchShowsTheGameViewAndAHiddenBannerWithARequest() {
		MotoXMayhemLite activity = launch().get();
		assertEquals("Moto X Mayhem", activity.getTitle());
		// The content view's first child is the AbsoluteLayout. The GL view is its child 0 and the
		// banner its child 1, so the banner is drawn after the game, on top of it.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof AbsoluteLayout);
		assertTrue(layout.getChildAt(0) instanceof GameGLSurfaceView);
		AdView banner = (AdView) layout.getChildAt(1);
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Arrays.asList(0, 0), Arrays.asList(at.x, at.y));
		// The banner starts hidden but has already been sent a request.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNotNull(banner.getLastRequest());
		Object nativeInterface = field(activity, "m_NativeInterface");
		// assertSame checks that the native interface was handed the activity's own renderer and
		// audio objects, the same instances the activity holds.
		assertSame(field(activity, "m_Renderer"), field(nativeInterface, "m_Renderer"));
		assertSame(field(activity, "m_SoundManager"), field(nativeInterface, "m_Sound"));
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// GPS is picked as the best provider, and the activity itself is registered as the
		// location listener.
		assertEquals(LocationManager.GPS_PROVIDER, field(activity, "m_LocationBestProvider"));
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(activity));
	}

	@Test
	public void surfaceCreatesTheEngineOnceResumesItAndDrawsFrames() throws Exception {
		MotoXMayhemLite activity = launch().get();
		ShadowNativeInterfaceImpl engine = engine(activity);
		RecordingGL10 gpu = playSurface(activity, 3);
		// A first surface runs create, key table setup, then stop and start, in exactly that
		// order.
		assertEquals(Arrays.asList("ISystemCreate", "ISetupKeyTable", "ISystemStop", "ISystemStart"), engine.systemCalls);
		// The engine is given width 470 and height 320, while the viewport is 320 by 470 and the
		// projection is rotated 90 degrees about z. The engine therefore works with the two axes
		// swapped relative to the surface.
		assertEquals(470f, engine.width, 0f);
		assertEquals(320f, engine.height, 0f);
		assertEquals(3, engine.frames);
		// In when-dirty mode a frame is drawn only when one is requested.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, GameHost.glView(activity).getRenderMode());
		assertTrue(gpu.calls.containsAll(Arrays.asList("glViewport[0, 0, 320, 470]", "glMatrixMode[5889]",
				"glOrthof[320.0, 0.0, 470.0, 0.0, -1.0, 1.0]", "glRotatef[90.0, 0.0, 0.0, 1.0]")));

		// A second surface with no frames must not create the engine again; ISystemCreate stays at
		// one call.
		playSurface(activity, 0);
		assertEquals(1, engine.count("ISystemCreate"));
		long until = SystemClock.uptimeMillis() + 3000;
		ShadowCountingGLSurfaceView view = Shadow.extract(GameHost.glView(activity));
		// Render requests come from outside the test thread. The test polls every 50 ms until the
		// view's shadow has counted at least one.
		while (view.renderRequests.get() == 0 && SystemClock.uptimeMillis() < until) {
			Thread.sleep(50);
		}
		assertTrue(view.renderRequests.get() > 0);
	}

	@Test
	public void pauseResumeStopAndExit() throws Exception {
		// Every media source is treated as a playable one-second clip, so the music players can be
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<MotoXMayhemLite> controller = launch();
		MotoXMayhemLite activity = controller.get();
		ShadowNativeInterfaceImpl engine = engine(activity);
		playSurface(activity, 1);
		MotoXMayhemAudio audio = field(activity, "m_SoundManager");
		// Creating a menu music stream gives a player whose volume pause and resume are expected
		// to change.
		MediaPlayer music = audio.mMusic[audio.CreateStream(R.raw.menu_music)];
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		controller.pause();
		// Pause mutes the music to 0 and drops the location listener. Resume sets the volume back
		// to 0.5 and registers the activity again.
		assertEquals(0f, shadowOf(music).getLeftVolume(), 0f);
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(0.5f, shadowOf(music).getRightVolume(), 0f);
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(activity));
		controller.pause().stop();
		// There are two ISystemStop calls in all: one from the first surface's start sequence, and
		// one more across this pause, resume, pause and stop. Stopping also clears the timer
		// field.
		assertEquals(2, engine.count("ISystemStop"));
		assertNull(field(activity, "m_Timer"));

		// SetWantToExit finishes the activity. Destroy then clears the banner field, removes the
		// renderer as a sensor listener, makes ISystemDestroy the last engine call, frees music
		// slot 0 and kills the process.
		activity.SetWantToExit();
		assertTrue(activity.isFinishing());
		controller.destroy();
		assertNull(field(activity, "m_AdView"));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertFalse(shadowOf(sensors).hasListener(GameHost.renderer(activity)));
		assertEquals("ISystemDestroy", engine.systemCalls.get(engine.systemCalls.size() - 1));
		assertNull(audio.mMusic[0]);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void gameKeysReachTheEngineVolumeKeysDoNotAndBackExits() {
		MotoXMayhemLite activity = launch().get();
		ShadowNativeInterfaceImpl engine = engine(activity);
		// Game keys are consumed, and both the down and the up are passed to the engine.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, engine.keyDown);
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, engine.keyUp);

		// Volume keys are not passed on. Back is consumed on key down without exiting, and the
		// activity exits on key up. The engine's last key values staying at DPAD_UP shows that
		// neither Back event reaches it.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, engine.keyDown);
		assertFalse(activity.isFinishing());
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, engine.keyUp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAccelerometerReadingReachesTheEngine() {
		MotoXMayhemLite activity = launch().get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The reading goes to the registered sensor listeners and arrives at the engine with all
		// three values unchanged.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1.5f, -2f, 9.75f }).build());
		ShadowNativeInterfaceImpl engine = engine(activity);
		assertEquals(Arrays.asList(1.5f, -2f, 9.75f), Arrays.asList(engine.tiltX, engine.tiltY, engine.tiltZ));
	}

	@Test
	public void aTouchOnTheGameViewReachesTheEngine() throws Exception {
		MotoXMayhemLite activity = launch().get();
		long now = SystemClock.uptimeMillis();
		// GameGLSurfaceView.onTouchEvent queues the touch for the GL thread. An empty task is run
		// through onGlThread before the engine fields are read, and the assertions expect the
		// queued touch to have been delivered by then.
		GameHost.glView(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		onGlThread(activity, () -> { });
		ShadowNativeInterfaceImpl engine = engine(activity);
		// A single-finger down has action index 0 and pointer id 0, and its coordinates pass
		// through unchanged.
		assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, 0), Arrays.asList(engine.touchAction, engine.touchPointer));
		assertEquals(Arrays.asList(12f, 34f), Arrays.asList(engine.touchX, engine.touchY));
	}
}
