// Stand-in for the native viewer's life cycle helper: keeps the running viewer activity and ends it on exit().
package cc.midevia;

public class OFAndroidLifeCycleHelper {
	static OFActivity activity = null;

	/** Ends the native app: finishes the running viewer activity if it is still open, and forgets it. */
	public static void exit() {
		if (activity != null && !activity.isFinishing()) activity.finish();
		activity = null;
	}
}
