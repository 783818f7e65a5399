// Stand-in for the base request handler: created by class name, given the ServiceContext, handles one request.
package core.handlers;

import core.content.ContentKeys;
import web.Dispatcher;
import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseHandler {
	private ServiceContext serviceContext;

	public void setServiceContext(ServiceContext ctx) {
		serviceContext = ctx;
	}

	public ServiceContext getServiceContext() {
		return serviceContext;
	}

	/** The request's parameters (a copy, String -> String). */
	public Map getParameters(Request request) {
		return new HashMap<String, String>(request.getParameters());
	}

	public Dispatcher getDispatcher() {
		return (Dispatcher) serviceContext.get(ContentKeys.DISPATCHER);
	}

	/** Redirects to the engine's URLToGoWhenError. */
	public void sendToErrorUrl(Request request, Response response) {
		getDispatcher().sendToErrorUrl(request, response);
	}

	public abstract void handle(Request request, Response response) throws IOException;
}
