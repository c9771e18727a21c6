// Stand-in for Google's mobile ads SDK (an ad service, not rebuilt here): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
	private final int code;
	private final String message;

	LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + " " + message;
	}
}
