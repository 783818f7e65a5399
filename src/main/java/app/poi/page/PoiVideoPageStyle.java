package app.poi.page;

import core.content.page.PageRequest;
import core.content.render.RequestContext;

/**
 * Page style of a POI video page (type 31), a POI page with a main video above its list: the first
 * page of attribute set 1 holds the video (its slot 1) and subtitles (its slot 2), slot 1 of this
 * page is the poster and text slot 2 the autoplay flag (buildVideoItem). Slot 2 holds the list icon
 * (orderOf(31) = 2); the list is attribute set 2 and the next page set 3, as on PoiInfoStyle.
 */
public class PoiVideoPageStyle extends PoiInfoStyle {

	@Override
	public String getPageName() {
		return "page_poi_video";
	}

	@Override
	public VideoItem getMainVideo(PageRequest page, RequestContext context) {
		return buildVideoItem(page, context);
	}
}
