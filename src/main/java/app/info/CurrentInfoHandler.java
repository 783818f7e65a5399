/*
 * Forwards the request to the info page of the currently selected item. The id is read from the
 * app context under the current-item preference key and appended to getInfoFoi?id=.
 */
package app.info;

import core.content.AppContext;
import core.content.ContentKeys;
import core.platform.handlers.ForwardingHandler;
import core.lib.route.PreferenceKeys;

import web.ServiceContext;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class CurrentInfoHandler extends ForwardingHandler {

	@Override
	public void handle(final Request request,
			final Response response) throws IOException {
		ServiceContext handlerContext = getServiceContext();
		AppContext ctx = (AppContext) handlerContext
				.get(ContentKeys.APP_CONTEXT);
		String currentId = (String) ctx
		.get(PreferenceKeys.CURRENT_FOI_ID);
		// If no id is stored, currentId is null and string concatenation makes the forwarded URL
		// end in id=null.
		super.forward(request,response,"getInfoFoi?id=" + currentId,true);
	}
}
