package app.poi.page;

/**
 * Page style of a list page (type 50): the pages of attribute sets 1 and 2 sorted by their distance
 * from the start of route segment 1, each with its distance text (buildItemsForMode mode 2), under
 * the title, slideshow and text of the page as on PoiInfoStyle.
 */
public class ListPageStyle extends PoiInfoStyle {

	@Override
	public String getPageName() {
		return "page_liste";
	}

	@Override
	public int getListMode() {
		return 2;
	}
}
