/*
 * Caches one Typeface per identifier, created on first request from a system family (SYS prefix),
 * a file (leading '/'), or an app asset otherwise. All access is synchronized on the map. A
 * creation failure returns null without caching, so a later call retries.
 */
package com.talbevo.x_mygod_free;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	public static Typeface getTypeface(Context context, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				if(assetPath.startsWith("SYS")){
					// Any letter other than B at index 3 gives bold-italic, so SYSI_serif becomes
					// a bold-italic serif.
					int style=Typeface.BOLD_ITALIC;
					if(assetPath.charAt(3)=='B'){
						style=Typeface.BOLD;
					}
					Typeface t=Typeface.create(assetPath.substring(5),style);
					cache.put(assetPath, t);
				}else if(assetPath.startsWith("/")){
					try {
						Typeface t=Typeface.createFromFile(assetPath);
						cache.put(assetPath, t);
					} catch (Exception e) {
						return null;
					  }	
				}else{
					try {
						Typeface t=Typeface.createFromAsset(context.getAssets(),
								assetPath);
						cache.put(assetPath, t);
					  } catch (Exception e) {
						 return null;
					  }
				}
			}
			return cache.get(assetPath);
		}
	}
}
