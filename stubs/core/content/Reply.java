// Stand-in for the content layer's reply: writes a rendered page (or an error) to the response.
package core.content;

import core.content.render.PageResult;
import web.http.Response;

import java.io.IOException;

public class Reply {

	/** HTML goes out as text/html; a result that keeps the current page (an activity was launched) answers 204. */
	public void send(Response response, PageResult result) throws IOException {
		String html = result == null ? null : result.getHtml();
		if (html == null) {
			response.setStatus(204);
			return;
		}
		response.setStatus(200);
		response.setContentType("text/html; charset=utf-8");
		response.write(html);
	}

	public void sendError(Response response, String message) {
		response.setStatus(500);
		response.setContentType("text/html; charset=utf-8");
		response.write("<!doctype html>\n<html><body><p class=\"error\">" + escape(message) + "</p></body></html>");
	}

	public static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
