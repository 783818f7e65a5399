package app.poi.page;

/**
 * Page style of a glossary page (type 53): the pages of attribute sets 1 and 2 sorted by title
 * (buildItemsForMode mode 3), under the title, slideshow and text of the page as on PoiInfoStyle.
 */
public class LexiquePageStyle extends PoiInfoStyle {

	@Override
	public String getPageName() {
		return "page_lexique";
	}

	@Override
	public int getListMode() {
		return 3;
	}
}
