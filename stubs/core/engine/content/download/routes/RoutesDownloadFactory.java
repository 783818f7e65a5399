// Stand-in for the engine's route download installer: publishes the manager the subclass creates.
package core.engine.content.download.routes;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import core.lib.player.routes.download.RoutesDownloadKeys;
import web.Dispatcher;
import web.Service;
import web.ServiceContext;

public abstract class RoutesDownloadFactory implements Service {
	public abstract IRoutesDownloadManager create(ServiceContext services);

	@Override
	public void start(Dispatcher d) {
		ServiceContext services = d.getContext();
		services.put(RoutesDownloadKeys.ROUTES_DOWNLOAD_MANAGER, create(services));
	}
}
