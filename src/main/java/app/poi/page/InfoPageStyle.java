package app.poi.page;

/**
 * Page style of an information page (type 500): title, texts and lists as on PoiInfoStyle, with the
 * camOut_setBodyFontSize hook (getFontSizeScript) through which the font size set from the menu
 * is applied to the page.
 */
public class InfoPageStyle extends PoiInfoStyle {

	@Override
	public String getPageName() {
		return "page_info";
	}

	@Override
	public String getPageScript() {
		return getFontSizeScript();
	}
}
