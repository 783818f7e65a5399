// Stand-in for the forwarding handler: serves another engine URL in place of the current request.
package core.platform.handlers;

import core.handlers.BaseHandler;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public abstract class ForwardingHandler extends BaseHandler {

	/** redirect true: the web view is sent to url (it becomes the shown URL); false: url is served in this response. */
	public void forward(Request request, Response response, String url, boolean redirect) throws IOException {
		if (redirect)
			response.sendRedirect(url);
		else
			getDispatcher().dispatch(url, response);
	}
}
