/*
 * Forwards every request to the info page 10-homepage, the same page HomepageRouteLoader reads its
 * route list from.
 */
package app.info;

import core.platform.handlers.ForwardingHandler;

import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class HomepageHandler extends ForwardingHandler {

	@Override
	public void handle(final Request request,
			final Response response) throws IOException {
		super.forward(request,response,"getInfoFoi?id=10-homepage",true);
	}
}
