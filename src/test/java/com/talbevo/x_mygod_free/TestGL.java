package com.talbevo.x_mygod_free;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test host piece: Robolectric has no EGL, so this GL10 stands in for the device. It hands out
 * texture ids and counts the calls by name.
 */
class TestGL {
	final Map<String, Integer> calls = new HashMap<String, Integer>();
	private int nextTexture;

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				calls.merge(method.getName(), 1, Integer::sum);
				if (method.getName().equals("glGenTextures")) {
					int[] ids = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						ids[(Integer) args[2] + i] = ++nextTexture;
					}
				}
				Class<?> type = method.getReturnType();
				return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
			});

	int count(String name) {
		return calls.getOrDefault(name, 0);
	}

	/** Runs the renderer as the GL thread would: a new surface of that size, then frames. */
	void start(PrayerRenderer renderer, int width, int height, int frames) {
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, width, height);
		for (int i = 0; i < frames; i++) {
			renderer.onDrawFrame(gl);
		}
	}
}
