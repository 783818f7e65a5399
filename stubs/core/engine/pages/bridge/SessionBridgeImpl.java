// Stand-in for the engine's session bridge: made with the live activity, rebound on each resume.
package core.engine.pages.bridge;

import android.app.Activity;

public class SessionBridgeImpl implements SessionBridge {
	public SessionBridgeImpl(Activity activity) {
	}

	/** Nothing here reads the activity, so it is not kept. */
	public void attach(Activity activity) {
	}
}
