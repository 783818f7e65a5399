// Stand-in for the engine's route tracking installer: publishes the route listener the subclass resolves.
package core.engine.tracking;

import com.briravio.android.APlayer;

import web.Dispatcher;
import web.Service;
import web.ServiceContext;

public abstract class TypeResolver implements Service {
	/** Service-context key of the APlayer.RouteListener. */
	public static final String KEY = TypeResolver.class.getName();

	public abstract APlayer.RouteListener resolve(ServiceContext services);

	@Override
	public void start(Dispatcher d) {
		ServiceContext services = d.getContext();
		services.put(KEY, resolve(services));
	}
}
