// Stand-in for usage statistics: a per-context tracker that counts events per session and event type.
package core.content.stats;

import core.engine.pages.SessionState;
import core.runtime.log.Logger;
import web.ServiceContext;

import java.util.HashMap;
import java.util.Map;

public final class Statistics {
	public static final String TRACKER_KEY = "stats.tracker";

	private Statistics() {
	}

	public static class Tracker {
		private final Map<String, Integer> counts = new HashMap<String, Integer>();

		public synchronized void record(Object session, int eventType) {
			String key = session + "/" + eventType;
			Integer n = counts.get(key);
			counts.put(key, n == null ? 1 : n + 1);
			if (Logger.getInstance().isEnabled())
				Logger.getInstance().log("stat " + key, 3);
		}

		public synchronized int getCount(Object session, int eventType) {
			Integer n = counts.get(session + "/" + eventType);
			return n == null ? 0 : n;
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
