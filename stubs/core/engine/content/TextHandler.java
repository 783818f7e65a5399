// Stand-in for the text handler (tt.txt): the readable text of page "id" (title, then description) as plain text.
package core.engine.content;

import android.text.Html;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.page.PageRequest;
import core.handlers.BaseHandler;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class TextHandler extends BaseHandler {

	@Override
	public void handle(Request request, Response response) throws IOException {
		AppContext ctx = (AppContext) getServiceContext().get(ContentKeys.APP_CONTEXT);
		PageRequest page;
		try {
			page = ctx.getContentIndex().getPage(request.getParameter("id"));
		} catch (Exception e) {
			response.setStatus(404);
			return;
		}
		response.setContentType("text/plain; charset=utf-8");
		response.write(page.getTitle() == null ? "" : page.getTitle());
		if (page.getDescription() != null)
			response.write("\n" + Html.fromHtml(page.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
	}
}
