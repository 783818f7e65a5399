// Stand-in for the native viewer's Java bridge: orientation and menu calls that the native app would take.
package cc.midevia;

import android.content.pm.ActivityInfo;

public class OFAndroid {

	/** Turns the running viewer activity to 0, 90, 180 or 270 degrees; any other value lets the device choose. */
	public static void setScreenOrientation(int degrees) {
		OFActivity activity = OFAndroidLifeCycleHelper.activity;
		if (activity == null) return;
		int orientation;
		switch (degrees) {
			case 0: orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
			case 90: orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
			case 180: orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; break;
			case 270: orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; break;
			default: orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		activity.setRequestedOrientation(orientation);
	}

	/** Hands a menu item to the native app; true when it handled it. No native app runs here, so none is handled. */
	public static boolean menuItemSelected(int itemId) {
		return false;
	}
}
