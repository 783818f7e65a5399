// Stand-in for the info-POI map handler: the map page of the info page named by "id" (which must exist).
package core.engine.content;

import core.content.AppContext;

import java.util.Map;

public class MapIfoiHandler extends MapPageHandler {

	@Override
	public String getMapId(AppContext ctx, Map params) {
		String id = (String) params.get("id");
		try {
			return id == null ? null : ctx.getContentIndex().getPage(id).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
