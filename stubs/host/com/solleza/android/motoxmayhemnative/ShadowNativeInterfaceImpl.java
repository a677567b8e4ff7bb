/*
 * Stand-in for the native game engine (libmotoxmayhemnative), which is not here: a Robolectric
 * shadow that takes each native method of NativeInterfaceImpl and keeps what it was given, for a
 * run or a test to read. It has no game logic.
 */
package com.solleza.android.motoxmayhemnative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeInterfaceImpl.class)
public class ShadowNativeInterfaceImpl {
	/** The system calls in the order they came: create, key table, start, stop, destroy. */
	public final List<String> systemCalls = Collections.synchronizedList(new ArrayList<String>());
	/** Each block of bytes handed back by IFileReadResult. */
	public final List<byte[]> readResults = Collections.synchronizedList(new ArrayList<byte[]>());
	public volatile int frames;
	public volatile float width, height;
	public volatile int keyDown, keyUp;
	public volatile float tiltX, tiltY, tiltZ;
	public volatile int touchAction = -1, touchPointer = -1;
	public volatile float touchX, touchY;
	public volatile int webViewBackButtons, webViewLoadsFinished, webViewLoadsFailed;

	public int count(String systemCall) {
		return Collections.frequency(new ArrayList<String>(systemCalls), systemCall);
	}

	@Implementation
	protected void ISystemCreate() {
		systemCalls.add("ISystemCreate");
	}

	@Implementation
	protected void ISystemStart() {
		systemCalls.add("ISystemStart");
	}

	@Implementation
	protected void ISystemStop() {
		systemCalls.add("ISystemStop");
	}

	@Implementation
	protected void ISystemUpdate() {
		frames++;
	}

	@Implementation
	protected void ISystemDestroy() {
		systemCalls.add("ISystemDestroy");
	}

	@Implementation
	protected void ISetInfo(float width, float height) {
		this.width = width;
		this.height = height;
	}

	@Implementation
	protected void ISetupKeyTable() {
		systemCalls.add("ISetupKeyTable");
	}

	@Implementation
	protected void IInputKeyDown(int keyCode) {
		keyDown = keyCode;
	}

	@Implementation
	protected void IInputKeyUp(int keyCode) {
		keyUp = keyCode;
	}

	@Implementation
	protected void IInputAccelerometer(float x, float y, float z) {
		tiltX = x;
		tiltY = y;
		tiltZ = z;
	}

	@Implementation
	protected void IInputTouch(int action, int pointer, float x, float y) {
		touchX = x;
		touchY = y;
		touchPointer = pointer;
		touchAction = action;
	}

	@Implementation
	protected void IFileReadResult(byte[] data, int length) {
		readResults.add(Arrays.copyOf(data, length));
	}

	@Implementation
	protected void IOnMoreGamesWebViewBackButton() {
		webViewBackButtons++;
	}

	@Implementation
	protected void IOnMoreGamesWebViewLoadFinish() {
		webViewLoadsFinished++;
	}

	@Implementation
	protected void IOnMoreGamesWebViewLoadFailed() {
		webViewLoadsFailed++;
	}
}
