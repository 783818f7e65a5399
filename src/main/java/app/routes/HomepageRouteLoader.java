/*
 * Collects the page ids of the first route listed on the 10-homepage page and keeps them in
 * pagesByRoute under that route's id. Only one route is stored, and a failed lookup leaves the map
 * without an entry.
 */
package app.routes;

import core.content.AppContext;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.page.Attributes;
import core.content.page.PageRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HomepageRouteLoader implements RouteInitializer {

	public HashMap<String, List<String>> pagesByRoute = new HashMap  <String, List<String>>();
	@Override
	public void init(AppContext ctx) {
		
		ContentIndex idx = ctx.getContentIndex();
		PageRequest homePageRequest = null;
		try {
			// If the homepage cannot be found, the error is printed and init returns without
			// storing anything.
			homePageRequest = idx.getPage("10-homepage");
		} catch (IndexException e) {
			e.printStackTrace();
			return;
		}
		// Attribute set 1 of the homepage gives route ids; set 2 of a route gives its page ids.
		Attributes data = homePageRequest.getAttributes(1);

		if (data != null && data.size() > 0) {

			// the first entry of the homepage names the route whose pages are collected
			String firstRoute = data.get(0).getValue();
			List<String> routePages = new LinkedList<String>();

 			try {
				PageRequest route = idx.getPage(firstRoute);

				data = route.getAttributes(2);
				for (int j = 0; j < data.size(); j++) {
					String pageFile = data.get(j).getValue();
					routePages.add(pageFile);
				}
				pagesByRoute.put(firstRoute, routePages);
			} catch (IndexException e) {
				// the route page could not be read: nothing is stored
				e.printStackTrace();
			}
		}
	}
}
