/*
 * Remembers the last configuration and screen density, and applyNewConfig reports true when the
 * locale, UI mode, screen layout or density has changed since the previous call.
 */
package lv.lanribex.mobile.loaders;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

public class InterestingConfigChanges {
	final Configuration mLastConfiguration = new Configuration();
	int mLastDensity;

	boolean applyNewConfig(Resources res) {
		// updateFrom stores the new values and returns a bitmask of changed fields; other bits,
		// such as orientation, are ignored. mLastDensity starts at 0, so the first call returns
		// true.
		int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
		boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
		if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
					|ActivityInfo.CONFIG_UI_MODE|ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
			mLastDensity = res.getDisplayMetrics().densityDpi;
			return true;
		}
		return false;
	}
}
