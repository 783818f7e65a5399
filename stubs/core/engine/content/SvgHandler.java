// Stand-in for the content SVG handler (cm.svg): the content library's rendering of map "MVD_ID" (the parameter of the
// map page's viewport "UMAPxxcm.svg?MVD_ID=<id>") as an SVG document.
package core.engine.content;

import core.content.ContentKeys;
import core.handlers.BaseHandler;
import core.platform.content.ContentLibrary;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class SvgHandler extends BaseHandler {

	@Override
	public void handle(Request request, Response response) throws IOException {
		ContentLibrary lib = (ContentLibrary) getServiceContext().get(ContentKeys.CONTENT_LIBRARY);
		String id = request.getParameter("MVD_ID");
		if (lib == null || id == null) {
			response.setStatus(404);
			return;
		}
		response.setContentType("image/svg+xml");
		response.write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
				+ lib.render(id) + "</svg>");
	}
}
