// Stand-in for the engine's client installer: publishes itself so handlers find the client side.
package core.engine.content;

import web.Dispatcher;
import web.Service;

public class ClientHandler implements Service {
	public static final String KEY = ClientHandler.class.getName();

	@Override
	public void start(Dispatcher d) {
		d.getContext().put(KEY, this);
	}
}
