/*
 * Stand-in for the GPU, which Robolectric does not have: a GL10 that draws nothing and keeps each
 * call it was given as "name[arguments]", for a run or a test to read.
 */
package com.solleza.android.motoxmayhem1lite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * glGetString gives null here; real GL gives a string.
 */
public class RecordingGL10 implements InvocationHandler {
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);

	public Object invoke(Object proxy, Method method, Object[] args) {
		calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
