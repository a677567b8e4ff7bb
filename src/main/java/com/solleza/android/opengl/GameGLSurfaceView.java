package com.solleza.android.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;

/**
 * The game's GL view. Its GL thread runs the renderer, and touches are handed to the engine on
 * that thread.
 */
public class GameGLSurfaceView extends GLSurfaceView {
	private NativeInterfaceImpl m_NativeInterface;

	public GameGLSurfaceView(Context context) {
		super(context);
	}

	public void setAbstractRender(Renderer renderer) {
		setRenderer(renderer);
	}

	public void setNativeInterface(NativeInterfaceImpl nativeInterface) {
		m_NativeInterface = nativeInterface;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only copied values go to the GL thread, because the MotionEvent may be recycled once
		// this method returns.
		final int index = event.getActionIndex();
		final int action = event.getActionMasked();
		final int pointer = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		// The runnable runs on the GL thread. m_NativeInterface must be set before the first
		// touch, or run throws NullPointerException.
		queueEvent(new Runnable() {
			public void run() {
				m_NativeInterface.IInputTouch(action, pointer, x, y);
			}
		});
		// Returning true claims the whole gesture, so the later moves and the up also arrive here.
		return true;
	}
}
