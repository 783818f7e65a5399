// Stand-in for the engine's route executor installer: publishes the runtime context type of the app's format.
package core.engine.executors;

import core.content.AppContext;
import core.content.ContentKeys;
import core.engine.plugin.runtime.context.RuntimeContextType;
import web.Dispatcher;
import web.Service;
import web.ServiceContext;

public abstract class NewRouteExecutorProvider implements Service {
	/** Service-context key of the RuntimeContextType (absent when the format is unsupported). */
	public static final String KEY = NewRouteExecutorProvider.class.getName();

	/** null when the app's format is not supported. */
	public abstract RuntimeContextType createContextType(AppContext pluginContext);

	@Override
	public void start(Dispatcher d) {
		ServiceContext services = d.getContext();
		RuntimeContextType type = createContextType((AppContext) services.get(ContentKeys.APP_CONTEXT));
		if (type != null)
			services.put(KEY, type);
	}
}
