package app.poi.page;

import app.core.content.page.FragmentSlot;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.model.PoiDescription;
import app.core.util.query.result.MediaAnswer;
import core.content.AppContext;
import core.content.index.ContentIndex;
import core.content.links.UrlBuilder;
import core.content.page.PageRequest;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import core.style.BodyStyleProvider;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Page style of a POI information page (type 100), of the POI family that codeToType groups: the
 * title, the slideshow of slot 1 and the full-screen one of slot 2, the short text with its campoi:
 * links, the long text of text slot 1, the pages of attribute sets 1 and 2 as lists, the next page
 * from set 3, the back button and the menu. The pages of types 31, 50, 53 and 500 build on it.
 */
public class PoiInfoStyle extends MediaListBuilder {

	/** Body class of the page; the body id is "id_" followed by it. */
	public String getPageName() {
		return "page_poi_info";
	}

	/** Mode of buildItemsForMode for both lists; 0 keeps the order of the attribute set. */
	public int getListMode() {
		return 0;
	}

	/** The video played above the lists, none here. */
	public VideoItem getMainVideo(PageRequest page, RequestContext context) {
		return null;
	}

	/** Inline script of the page, added to the flags in the head. */
	public String getPageScript() {
		return "";
	}

	@Override
	public PageResult style(Document document, ContextTypes.RenderInput input) throws RenderException {
		RequestContext context = (RequestContext) input;
		PageRequest page = (PageRequest) document;
		String bodyId = "id_" + getPageName();
		ResourceLoader loader = context.get(ResourceLoader.class);
		UrlBuilder assets = loader.getUrlBuilder();
		UrlBuilder media = context.get(UrlBuilder.class);
		BodyStyleProvider bodyStyle = context.get(BodyStyleProvider.class);
		ContentIndex index = context.get(AppContext.class).getContentIndex();
		// A main video comes from attribute set 1 (buildVideoItem), which is then not listed again.
		VideoItem video = getMainVideo(page, context);
		List<ListItem> upper = video != null ? Collections.<ListItem>emptyList() : buildItemsForMode(new MediaAnswer(page.getId(), page.getAttributes(1), index), context, getListMode());
		List<ListItem> lower = buildItemsForMode(new MediaAnswer(page.getId(), page.getAttributes(2), index), context, getListMode());
		// Numbers the main video and the list videos before their markup is written.
		String videoScript = buildVideoPlayScript(video, upper, lower);
		enabled = true;
		updateCurrent(page, 3);
		ArchiveFile thumbArchive = openSlideshow(page.getSlot(1), loader);
		List<Slide> slides = thumbArchive != null ? loadSlides(thumbArchive, media) : null;
		ArchiveFile fsArchive = openSlideshow(page.getSlot(2), loader);
		List<Slide> fsSlides = fsArchive != null ? loadSlides(fsArchive, media) : null;
		PoiDescription longText = page.getTextSlot(1);
		boolean hasLongText = longText != null && longText.getText() != null && longText.getText().length() != 0;
		String text = getProcessedText(page);

		StringBuffer html = new StringBuffer("<!doctype html>\n<html lang=\"fr\">\n<head>\n<meta charset=\"UTF-8\">\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		html.append("<link type=\"text/css\" href=\"" + assets.build("/css/reset.min.css", true) + "\" rel=\"stylesheet\">\n");
		html.append("<link type=\"text/css\" href=\"" + assets.build("/css/layout.min.css", true) + "\" rel=\"stylesheet\">\n");
		html.append("<script>" + buildScrollScript(getSelectionIdInLists(page, upper, lower, context)));
		html.append(buildLongDescScript(slides != null, fsSlides != null, false, hasLongText) + getPageScript() + "</script>\n");
		if (slides != null)
			html.append("<script>" + buildThumbScript(slides, slides.size() > 1 ? getPauseDelay(thumbArchive) : 3000) + "</script>");
		if (fsSlides != null)
			html.append("<script>" + buildFullscreenScript(fsSlides) + "</script>");
		for (String js : new String[] {"jquery", "swiper", "jquery.tap", "briravio"})
			html.append("<script type=\"text/javascript\" src=\"" + assets.build("/js/" + js + ".min.js", true) + "\"></script>\n");
		html.append("</head>\n<body id=\"" + bodyId + "\" class=\"" + (bodyStyle != null ? bodyStyle.getBodyClass() : "fontSize_M") + " " + getPageName());
		html.append(" body_" + I18n.getLanguage().toLowerCase() + " body_with_bottom_button_wrapper\" ontouchstart=\"\">\n");
		html.append("<div class=\"body_background_wrapper\">\n<div class=\"body_background\">\n</div>\n</div>\n<div class=\"wrapper\">\n<div class=\"main_content\">\n");
		html.append("<div class=\"page_title_wrapper\">\n<div class=\"page_title\">" + addNonBreakingSpaces(page.getTitle()) + "</div>\n</div>\n");
		html.append("<div class=\"header_wrapper\">\n");
		if (slides != null) {
			html.append("<div class=\"swiper-container\" style=\"padding-bottom: " + getProgressPercent(slides) + "%;\">\n<div class=\"swiper-wrapper\">\n");
			for (Slide slide : slides) {
				html.append("<div class=\"swiper-slide\">\n");
				if (slide.legend != null && slide.legend.length() != 0)
					html.append("<div class=\"swiper-legende\">\n<div class=\"swiper-legende-text\">" + slide.legend + "</div>\n</div>");
				html.append("<img src=\"" + slide.src + "\"></div>\n");
			}
			html.append("</div>\n<div class=\"swiper-pagination  display_none\">\n<div class=\"clear\"></div>\n</div>\n</div>");
		}
		html.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('" + bodyId + "');\">\n</a>\n</div>\n");
		appendItems(html, video != null ? Collections.<ListItem>singletonList(video) : upper);
		if (text != null)
			html.append("<div class=\"description\">" + text + "</div>");
		if (hasLongText) {
			html.append("<div class=\"read_more_wrapper\">\n<div class=\"description_long\">" + longText.getText() + "</div>\n");
			html.append("<a class=\"read_more show\" href=\"\">" + I18n.getString("more.show") + "</a>\n<a class=\"read_less\" href=\"\">" + I18n.getString("more.hide") + "</a>\n</div>");
		}
		if (lower.size() != 0) {
			html.append("<div class=\"liste_header\">\n<div class=\"liste_header_icon  liste_header_icon_default\">\n</div>\n");
			html.append("<div class=\"liste_header_text\">" + I18n.getString("poi.lowerListTitle") + "</div>\n</div>");
			appendItems(html, lower);
		}
		html.append("</div>\n");
		appendMenu(html, page.getId(), context.get(Map.class), context);
		if (fsSlides != null) {
			html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n<div class=\"swiper-wrapper\"></div>\n<div class=\"swiper-pagination\"></div>\n");
			html.append("<a class=\"swiper-loupe icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('" + bodyId + "');\">\n</a>\n</div>");
		}
		html.append("</div>\n");
		if (hasVideoOrPlayer(video, upper, lower)) {
			html.append("<script type=\"text/javascript\" language=\"JavaScript\">" + videoScript + "</script>");
			html.append("<script type=\"text/javascript\" src=\"" + assets.build("/js/briravio_video.min.js", true) + "\"></script>");
		}
		html.append("<script>\n        $(document).ready(function() {\n            preventGhostClick(500);\n");
		html.append("            if (hasDiapo)\n                initDiaporamaThumb('" + bodyId + "', diapoDelai, hasFS);\n");
		html.append("            displayBottomButtonWrapperScroll('" + bodyId + "');\n");
		html.append("            if (hasLongDescription)\n                bindLongDescription();\n");
		html.append("            if (hasElementToScrollTo)\n                scrollToElement('" + bodyId + "', elementIdToScrollTo);\n");
		// An autoplay video starts as if its button, the first video button of the page, were tapped.
		if (video != null && video.autoPlay)
			html.append("            document.querySelector('.liste_button_action_video').click();\n");
		html.append("        });\n    </script>\n</body>\n</html>\n");
		return new RenderResult(html.toString(), document);
	}

	/** Opens and decodes the slideshow archive of a slot named "diaporama.swf"; null for any other slot. */
	public ArchiveFile openSlideshow(FragmentSlot slot, ResourceLoader loader) throws RenderException {
		if (slot == null || !"diaporama.swf".equals(slot.getFileName()))
			return null;
		ArchiveFile archive = loader.loadDiaporama(slot.getFileName());
		if (!archive.decode(slot.getKey()))
			throw new RenderException(3, "poi diaporama can't be decoded");
		return archive;
	}

	/** List markup of the sibling pages: POI links with their icon and text lines, video buttons. */
	public void appendItems(StringBuffer html, List<ListItem> items) {
		html.append("<div class=\"liste colonnes-2\">\n");
		for (ListItem item : items) {
			String image;
			if (item instanceof VideoItem) {
				html.append("<a class=\"liste_item liste_button_action_video " + item.description + "\" href=\"#\" onclick=\"javascript:camPlayVideo(this," + ((VideoItem) item).index + ");\">\n");
				image = ((VideoItem) item).posterUrl;
			} else {
				PoiItem poi = (PoiItem) item;
				html.append("<a id=\"liste_item_" + poi.name + "\" class=\"liste_item " + poi.description + "\" href=\"javascript:jsGo.go('" + poi.infoUrl + "')\">\n");
				image = poi.iconUrl;
			}
			html.append("<div class=\"liste_item_image\"" + (image != null ? " style=\"background-image: url(" + image + ");\"" : "") + ">\n<div class=\"liste_item_image_fix\">\n</div>\n</div>\n");
			html.append("<div class=\"liste_item_highlight\"></div>\n<div class=\"icon_visited\"></div>\n<div class=\"liste_item_text\">\n");
			html.append("<div class=\"liste_item_text_line\">" + item.sortKey + "</div>");
			// The second line of a POI is its subtitle: the distance in list mode 2.
			if (item instanceof PoiItem && ((PoiItem) item).subtitle != null && ((PoiItem) item).subtitle.length() != 0)
				html.append("<div class=\"liste_item_text_line\">" + ((PoiItem) item).subtitle + "</div>");
			html.append("</div>\n</a>");
		}
		html.append("</div>\n");
	}

	/** Back and next buttons, then the home, map and steps menu, as on the sibling pages. */
	public void appendMenu(StringBuffer html, String current, Map params, RequestContext context) {
		html.append("<div class=\"bottom_button_wrapper\">\n<div class=\"bottom_button_container\">\n");
		if (isEnabled())
			html.append("<a class=\"bottom_button  bottom_button_retour\" href=\"javascript:jsGo.go('" + buildGoBackUrl(params) + "')\"><span>" + I18n.getString("poi.back") + "</span></a>");
		if (isSelected())
			html.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"javascript:jsGo.go('" + getCurrentUrl() + "')\"><span>" + I18n.getString("poi.next") + "</span></a>");
		html.append("</div>\n</div>\n<nav class=\"main_menu  main_menu_3 \">\n");
		html.append("<a class=\"" + getMenuItemStyle(context) + "\"" + (canShow(context) ? " href=\"javascript:jsGo.go('getHomePage')\"" : "") + ">\n");
		html.append("<div class=\"main_menu_item_icon\"></div>\n<span>" + I18n.getString("menu.home.title") + "</span>\n</a>\n");
		html.append("<a class=\"" + getMenuItemClass(context) + "\"" + (hasSession(context) ? " href=\"javascript:jsGo.go('getMapPage')\"" : "") + ">\n");
		html.append("<div class=\"main_menu_item_icon\"></div>\n<span>" + I18n.getString("menu.map.title") + "</span>\n</a>\n");
		html.append("<a class=\"" + getActiveMenuClass(current, context) + "\"" + (isSessionDifferent(current, context) ? " href=\"" + getHomeLink(context) + "\"" : "") + ">\n");
		html.append("<div class=\"main_menu_item_icon\"></div>\n<span>" + I18n.getString("menu.steps.title") + "</span>\n</a>\n");
		html.append("<div class=\"clear\"></div>\n</nav>\n");
	}
}
