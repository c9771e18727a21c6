// Stand-in for the app store's purchase check (a billing service, not rebuilt here). It always
// answers unpaid; only a test's own call to setPaidVersion changes that.
package dev.app.util.status;

import android.content.Context;

public final class AppStatus {
	private static boolean paid = false;

	private AppStatus() {
	}

	public static boolean isPaidVersion(Context context) {
		return paid;
	}

	/** For tests only. */
	public static void setPaidVersion(boolean isPaid) {
		paid = isPaid;
	}
}
