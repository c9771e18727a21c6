package com.talbevo.x_mygod_free;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Helpers shared by the renderer, the particle engine and the screens.
 */
public class EffectUtils {
	public static Random random = new Random();

	public static void log(String message) {
		Log.d("TalbeVoCube", message);
	}

	/** True when the app holds android.permission.NAME, for example "INTERNET". */
	public static boolean hasPermission(Context context, String name) {
		return context.getPackageManager().checkPermission("android.permission." + name,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	public static FloatBuffer toFloatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/** A full path, or a file in the app's files dir; null when the file is absent. */
	public static Bitmap loadBitmap(Context context, String name) {
		String path = name.startsWith("/") ? name : NameSettings.getFilePath(context, name);
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/** An image from the assets; null when there is none. */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Note the order: height first, then width. */
	public static Bitmap scaleBitmap(Bitmap bmp, int height, int width) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/** Screens of 1280 pixels or more on their long side keep the text images at full size. */
	public static boolean isHighResolution(Context context) {
		Point size = getScreenSize(context);
		return Math.max(size.x, size.y) >= 1280;
	}

	public static ActivityManager.MemoryInfo getDeviceInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	/** A 2048 texture takes 16 MB, so only devices with at least 1 GB of memory get them. */
	public static boolean supportsLargeTexture(ActivityManager.MemoryInfo info) {
		return info.totalMem >= 1024L * 1024 * 1024;
	}
}
