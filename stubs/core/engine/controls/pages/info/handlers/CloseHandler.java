// Stand-in for the engine's info-page close installer: publishes itself so handlers find it.
package core.engine.controls.pages.info.handlers;

import web.Dispatcher;
import web.Service;

public class CloseHandler implements Service {
	public static final String KEY = CloseHandler.class.getName();

	@Override
	public void start(Dispatcher d) {
		d.getContext().put(KEY, this);
	}
}
