package com.solleza.android.motoxmayhemnative;

import android.os.Environment;

import com.solleza.android.motoxmayhem1lite.MotoXMayhemAudio;
import com.solleza.android.motoxmayhem1lite.MotoXMayhemLite;
import com.solleza.android.motoxmayhem1lite.MotoXMayhemRenderer;
import com.solleza.android.opengl.GameGLSurfaceView;

/**
 * The Java side of the native game engine. The engine calls back into the objects kept here: the
 * activity, the GL view, the renderer (files) and the audio.
 */
public class NativeInterfaceImpl {
	static {
		// The library loads once, when the class is first used; if it cannot be found, class setup
		// fails and none of the native methods below can be called.
		System.loadLibrary("motoxmayhemnative");
	}

	protected MotoXMayhemLite     m_Activity;
	protected GameGLSurfaceView   m_GLView;
	protected MotoXMayhemRenderer m_Renderer;
	protected MotoXMayhemAudio    m_Sound;

	public NativeInterfaceImpl(MotoXMayhemLite activity, GameGLSurfaceView glView) {
		m_Activity = activity;
		m_GLView = glView;
	}

	/**
	 * The renderer and the audio stay null until these setters run, and engine callbacks that
	 * reach them before that find null.
	 */
	public void SetRenderer(MotoXMayhemRenderer renderer) {
		m_Renderer = renderer;
	}

	public void SetSound(MotoXMayhemAudio sound) {
		m_Sound = sound;
	}

	/**
	 * Returns 1 when external storage can be used, else 0. With 0 as the argument a card mounted
	 * read-only counts too; any other argument asks for one that can be written.
	 */
	public int IGetExternalStorageAvailable(int needWrite) {
		String state = Environment.getExternalStorageState();
		// A writable card passes whatever the argument is; a read-only card passes only when the
		// argument is 0.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| (needWrite == 0 && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
			return 1;
		}
		return 0;
	}

	public native void ISystemCreate();
	public native void ISystemStart();
	public native void ISystemStop();
	public native void ISystemUpdate();
	public native void ISystemDestroy();
	public native void ISetInfo(float width, float height);
	public native void ISetupKeyTable();
	public native void IInputKeyDown(int keyCode);
	public native void IInputKeyUp(int keyCode);
	public native void IInputAccelerometer(float x, float y, float z);
	public native void IInputTouch(int action, int pointer, float x, float y);
	public native void IFileReadResult(byte[] data, int length);
	public native void IOnMoreGamesWebViewBackButton();
	public native void IOnMoreGamesWebViewLoadFinish();
	public native void IOnMoreGamesWebViewLoadFailed();
}
