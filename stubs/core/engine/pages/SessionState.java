// Stand-in for the session state installer: starts one usage session and publishes it in the ServiceContext.
package core.engine.pages;

import core.content.ids.KeyGenerator;
import web.Dispatcher;
import web.Service;

public class SessionState implements Service {
	public static final String KEY = "session.state";

	private final String id = KeyGenerator.newKey();

	public void start(Dispatcher dispatcher) {
		dispatcher.getContext().put(KEY, this);
	}

	@Override
	public String toString() {
		return "session-" + id;
	}
}
