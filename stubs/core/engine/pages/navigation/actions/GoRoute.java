// Stand-in for the "go" action: redirects to the page named by "url" with the other parameters as its query
// (go?url=getInfoFoi&id=7 -> getInfoFoi?id=7); without "url", the engine's URLToShowIFoi names the target of "id".
package core.engine.pages.navigation.actions;

import core.handlers.BaseHandler;
import web.http.Request;
import web.http.Response;

import java.io.IOException;
import java.util.Map;

public class GoRoute extends BaseHandler {

	@Override
	public void handle(Request request, Response response) throws IOException {
		Request target = request;
		if (request.getParameter("url") == null && request.getParameter("id") != null) {
			String show = getDispatcher().getParameter("URLToShowIFoi");
			if (show != null)
				target = new Request(show.replace("#ID", request.getParameter("id")));
		}
		String url = target.getParameter("url");
		if (url == null || url.length() == 0) {
			sendToErrorUrl(request, response);
			return;
		}
		StringBuilder b = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : target.getParameters().entrySet()) {
			if ("url".equals(e.getKey()))
				continue;
			b.append(sep).append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
			sep = '&';
		}
		response.sendRedirect(b.toString());
	}
}
