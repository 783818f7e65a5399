// Stand-in for the running engine as the player sees it: its services, app context and URL requests.
package core.engine.renderer.context;

import core.content.AppContext;
import web.ServiceContext;
import web.http.Response;

public interface RuntimeContext {
	/** The services of the page currently shown. */
	ServiceContext getCurrentPage();

	AppContext getAppContext();

	/** Serves a relative URL, following redirects as a web view does; the answer has getRedirect() == null. */
	Response request(String url);

	/** The last URL served by request (after redirects). */
	String getCurrentUrl();
}
