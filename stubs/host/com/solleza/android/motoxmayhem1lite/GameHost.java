/*
 * The host's part of the game, which Robolectric stands in for: the Android device that launches
 * the activity and the GL thread that gets a surface. The README's start command runs it; it is no
 * test, so a plain mvn test does not. It prints each step and what the engine stand-in then holds.
 */
package com.solleza.android.motoxmayhem1lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.solleza.android.motoxmayhemnative.ShadowNativeInterfaceImpl;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
	/** The device's accelerometer, added before launch so that the renderer registers with it. */
	public static Sensor addAccelerometer() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		return accelerometer;
	}

	/** Creates, starts and resumes the activity, as the launcher does. */
	public static ActivityController<MotoXMayhemLite> launch() {
		addAccelerometer();
		return Robolectric.buildActivity(MotoXMayhemLite.class).setup();
	}

	public static ShadowNativeInterfaceImpl engine(MotoXMayhemLite activity) {
		return Shadow.extract(ReflectionHelpers.getField(activity, "m_NativeInterface"));
	}

	public static MotoXMayhemRenderer renderer(MotoXMayhemLite activity) {
		return ReflectionHelpers.getField(activity, "m_Renderer");
	}

	public static GLSurfaceView glView(MotoXMayhemLite activity) {
		return ReflectionHelpers.getField(activity, "m_GLView");
	}

	/** Runs work on the GL thread, then waits until the events that it queued have run too. */
	public static void onGlThread(MotoXMayhemLite activity, Runnable work) throws InterruptedException {
		GLSurfaceView view = glView(activity);
		CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(() -> {
			work.run();
			view.queueEvent(done::countDown);
		});
		if (!done.await(5, TimeUnit.SECONDS)) {
			throw new IllegalStateException("the GL thread did not run the events");
		}
	}

	/** The GL thread's part once it has a surface of the display's size: create, size, frames. */
	public static RecordingGL10 playSurface(MotoXMayhemLite activity, int frames) throws InterruptedException {
		RecordingGL10 gpu = new RecordingGL10();
		MotoXMayhemRenderer renderer = renderer(activity);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		onGlThread(activity, () -> {
			renderer.onSurfaceCreated(gpu.gl, null);
			renderer.onSurfaceChanged(gpu.gl, metrics.widthPixels, metrics.heightPixels);
			for (int i = 0; i < frames; i++) {
				renderer.onDrawFrame(gpu.gl);
			}
		});
		return gpu;
	}

	private static void print(String step, MotoXMayhemLite activity) {
		ShadowNativeInterfaceImpl engine = engine(activity);
		System.out.println("== " + step);
		System.out.println("   engine: calls " + engine.systemCalls + ", screen " + engine.width + " x " + engine.height
				+ ", frames " + engine.frames + ", key down " + engine.keyDown + " up " + engine.keyUp
				+ ", tilt " + engine.tiltX + " " + engine.tiltY + " " + engine.tiltZ);
	}

	@Test
	public void play() throws Exception {
		DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		System.out.println("== device display " + display.widthPixels + " x " + display.heightPixels);
		ActivityController<MotoXMayhemLite> controller = launch();
		MotoXMayhemLite activity = controller.get();
		System.out.println("== launched: title \"" + activity.getTitle() + "\", content "
				+ activity.findViewById(android.R.id.content).getClass().getSimpleName() + " > "
				+ ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
		print("launched", activity);

		playSurface(activity, 30);
		print("GL thread: surface created and changed, 30 frames drawn", activity);
		Thread.sleep(1200);
		ShadowCountingGLSurfaceView view = Shadow.extract(glView(activity));
		System.out.println("== 1.2 s later the onStart timer has asked for " + view.renderRequests + " frames");

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0.5f, -9.8f, 1.25f }).build());
		print("accelerometer reading 0.5, -9.8, 1.25", activity);

		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		print("game key DPAD_LEFT (" + KeyEvent.KEYCODE_DPAD_LEFT + ") pressed and released", activity);

		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		System.out.println("== Back pressed: finishing " + activity.isFinishing());
		controller.pause().stop().destroy();
		print("activity paused, stopped and destroyed", activity);
		System.out.println("   process killed: " + ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
