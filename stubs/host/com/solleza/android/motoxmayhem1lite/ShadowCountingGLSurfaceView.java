/*
 * Part of the GPU stand-in: Robolectric's GLSurfaceView never gets a surface, so no frame is drawn.
 * This shadow keeps the count of frames asked for with requestRender, for a run or a test to read.
 */
package com.solleza.android.motoxmayhem1lite;

import android.opengl.GLSurfaceView;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowCountingGLSurfaceView extends ShadowGLSurfaceView {
	public final AtomicInteger renderRequests = new AtomicInteger();

	/**
	 * Counts only; the real view draws a frame.
	 */
	@Implementation
	protected void requestRender() {
		renderRequests.incrementAndGet();
	}
}
