// Stand-in for the engine's session bridge: holds the live activity, rebound on each resume.
package core.engine.pages.bridge;

import android.app.Activity;

public class SessionBridgeImpl implements SessionBridge {
	private Activity activity;

	public SessionBridgeImpl(Activity activity) {
		this.activity = activity;
	}

	public void attach(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
}
