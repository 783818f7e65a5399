// Stand-in for the engine's info-page viewport installer: publishes itself so handlers find it.
package core.engine.controls.pages.info.handlers;

import web.Dispatcher;
import web.Service;

public class InfoPageViewportHandler implements Service {
	public static final String KEY = InfoPageViewportHandler.class.getName();

	@Override
	public void start(Dispatcher d) {
		d.getContext().put(KEY, this);
	}
}
