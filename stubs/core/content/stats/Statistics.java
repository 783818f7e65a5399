// Stand-in for usage statistics: a per-context tracker that logs each event with its session and event type.
package core.content.stats;

import core.engine.pages.SessionState;
import core.runtime.log.Logger;
import web.ServiceContext;

public final class Statistics {
	public static final String TRACKER_KEY = "stats.tracker";

	private Statistics() {
	}

	public static class Tracker {
		public void record(Object session, int eventType) {
			if (Logger.getInstance().isEnabled())
				Logger.getInstance().log("stat " + session + "/" + eventType, 3);
		}
	}

	public static Tracker getTracker(ServiceContext ctx) {
		synchronized (ctx) {
			Tracker t = (Tracker) ctx.get(TRACKER_KEY);
			if (t == null) {
				t = new Tracker();
				ctx.put(TRACKER_KEY, t);
			}
			return t;
		}
	}

	/** The usage session started by the SessionState installer (one is made if none was installed). */
	public static SessionState getSession(ServiceContext ctx) {
		synchronized (ctx) {
			SessionState s = (SessionState) ctx.get(SessionState.KEY);
			if (s == null) {
				s = new SessionState();
				ctx.put(SessionState.KEY, s);
			}
			return s;
		}
	}
}
