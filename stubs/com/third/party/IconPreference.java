// Stand-in for a third-party icon preference (outside code, not served by any registry): a plain
// Preference, whose row shows the icon given with setIcon.
package com.third.party;

import android.content.Context;
import android.preference.Preference;

public class IconPreference extends Preference {
	public IconPreference(Context context) {
		super(context);
	}
}
