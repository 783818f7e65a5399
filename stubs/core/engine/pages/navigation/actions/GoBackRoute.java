// Stand-in for the "goBack" action: redirects to the page shown one step before the current one.
package core.engine.pages.navigation.actions;

import core.handlers.BaseHandler;
import core.history.HistoryKeys;
import core.history.NavigationHistory;
import web.http.Request;
import web.http.Response;

import java.io.IOException;

public class GoBackRoute extends BaseHandler {

	/** How many pages to go back. */
	public int getSteps() {
		return 1;
	}

	@Override
	public void handle(Request request, Response response) throws IOException {
		NavigationHistory history = (NavigationHistory) getServiceContext().get(HistoryKeys.KEY);
		String url = history == null ? null : history.back(getSteps());
		if (url == null)
			sendToErrorUrl(request, response);
		else
			response.sendRedirect(url);
	}
}
