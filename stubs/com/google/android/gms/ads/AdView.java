// Stand-in for Google's mobile ads SDK (an ad service, not rebuilt here). No ad network is
// reachable, so every load fails; the callback comes later on the main thread, as the SDK's does.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The layouts give no unit id. */
	public String getAdUnitId() {
		return null;
	}

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(new LoadAdError(2, "No ad network"));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	public void pause() {
	}

	public void resume() {
	}
}
