/*
 * Builds the whole colouring game page as one HTML string in a single pass: it reads its services
 * from the request context, loads the info of attribute set 1, decodes the optional gallery of
 * slot 17, then writes the head (stylesheets, gallery data, game parameters, script files) and the
 * body markup in document order. The gallery list decides both the gallery JSON and whether the
 * end-screen magnifier is shown. A ready handler at the end starts the game once all markup
 * exists.
 */
package app.poi.page;

import app.core.api.ApiConstants;
import app.core.content.page.FragmentSlot;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.model.PoiDescription;
import core.content.links.UrlBuilder;
import core.content.page.PageRequest;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.engine.scripts.ScriptBuilder;
import core.lib.i18n.I18n;
import core.style.BodyStyleProvider;
import java.util.List;

/**
 * Colouring game page (type 321, in the game range with 320, 322 and 324), laid out as the
 * construction game that shares its stylesheet: start screen (slot 1 image, description), the
 * picture to colour (slot 2) under the instruction (text slot 1), end screen (slot 16 image, slot 17
 * gallery, replay and next to the info of attribute set 1). Text slot 3 names the image set under
 * the script builder's root and text slot 2 holds the game parameters (buildColoringScript).
 */
public class PoiGameStyle extends ActivityScripts {

	@Override
	public PageResult style(Document document, ContextTypes.RenderInput input) throws RenderException {
		// Both casts assume the caller passes a request context and a page request; any other type
		// fails here with a ClassCastException.
		RequestContext context = (RequestContext) input;
		PageRequest page = (PageRequest) document;
		// The loader's builder serves bundled CSS, JS and images, while the context's UrlBuilder
		// serves the page's own media files; the two are not interchangeable below.
		ResourceLoader loader = context.get(ResourceLoader.class);
		UrlBuilder assets = loader.getUrlBuilder();
		UrlBuilder media = context.get(UrlBuilder.class);
		ScriptBuilder scriptBuilder = context.get(ScriptBuilder.class);
		BodyStyleProvider bodyStyle = context.get(BodyStyleProvider.class);
		// Runs before any markup is built; the next button further down takes its target from
		// getInfoUrl().
		loadInfo(page, 1);
		// Stays null unless slot 17 holds the slideshow archive; null then reaches getGalleryJson
		// and hides the end-screen magnifier.
		List<GallerySlide> slides = null;
		FragmentSlot slot = page.getSlot(17);
		if (slot != null && "diaporama.swf".equals(slot.getFileName())) {
			ArchiveFile archive = loader.loadDiaporama(slot.getFileName());
			// A key that fails to decode aborts the whole page with code 3 rather than rendering
			// it without a gallery.
			if (!archive.decode(slot.getKey()))
				throw new RenderException(3, "poi diaporama fs can't be decoded");
			slides = getSlides(archive, media);
		}
		// Null when slot 16 is absent; the end image then gets no background style.
		String endImage = fileName(page, 16);

		StringBuffer html = new StringBuffer("<!doctype html>\n<html lang=\"fr\">\n<head>\n<meta charset=\"UTF-8\">\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		// Stylesheets are linked in this order, so later ones override earlier rules;
		// "default-skin/default-skin" resolves to /css/jeux/default-skin/default-skin.min.css.
		for (String css : new String[] {"reset", "jquery-ui", "photoswipe", "default-skin/default-skin", "commun_jeux", "commun_coloriage_construction"})
			html.append("<link type=\"text/css\" href=\"" + assets.build("/css/jeux/" + css + ".min.css", true) + "\" rel=\"stylesheet\">\n");
		html.append("<script>" + getGalleryJson(slides) + "</script>\n");
		// Text slots 3 and 2 may be absent, in which case null is passed on unchanged.
		html.append("<script>" + buildColoringScript(scriptBuilder.getCacheRoot(), text(page, 3), text(page, 2)) + "</script>\n");
		// jquery (/js/jquery.min.js) comes first because the jQuery UI and touch plugins after it
		// need it; the rest resolve under /js/jeux/.
		for (String js : new String[] {"jquery", "jeux/jquery-ui", "jeux/jquery.ui.touch-punch", "jeux/photoswipe", "jeux/photoswipe-ui-default", "jeux/puzzle"})
			html.append("<script type=\"text/javascript\" src=\"" + assets.build("/js/" + js + ".min.js", true) + "\"></script>\n");
		// Without a body style provider the font class falls back to fontSize_M; a language of
		// "FR" gives body_fr.
		html.append("</head>\n<body class=\"" + (bodyStyle != null ? bodyStyle.getBodyClass() : "fontSize_M") + " body_" + I18n.getLanguage().toLowerCase() + " page_jeu_coloriage\">\n");
		html.append("<div class=\"page_title_wrapper\">\n<div class=\"page_title_text\">" + SlideshowRenderer.addNonBreakingSpaces(page.getTitle()) + "</div>\n</div>\n");
		html.append("<div class=\"wrapper\">\n<div class=\"start_screen\">\n");
		// The start-screen background is the slot 1 file built through the media builder.
		html.append("<div class=\"page_image_container\" style=\"background-image: url(" + media.build(fileName(page, 1), true) + ");\">\n</div>\n");
		html.append("<div class=\"start_screen_content_container\">\n<div class=\"start_screen_text_wrapper\">\n");
		html.append("<div class=\"start_screen_text\">" + SlideshowRenderer.addNonBreakingSpaces(page.getDescription()) + "</div>\n</div>\n");
		html.append("<div class=\"start_screen_play_wrapper\">\n<a class=\"button_play\" href=\"#\">" + I18n.getString("game.start.button.text") + "</a>\n</div>\n</div>\n</div>\n");
		html.append("<div class=\"game_wrapper\">\n<div class=\"drag_drop_wrapper\">\n<div class=\"puzzle_help\">\n<span class=\"help_img\"></span>\n");
		html.append("<span class=\"help_text\">" + SlideshowRenderer.addNonBreakingSpaces(text(page, 1)) + "</span>\n</div>\n");
		html.append("<div class=\"drop_and_footer_container\">\n<div class=\"drop_zone_wrapper\">\n");
		// The picture to colour is the slot 2 file.
		html.append("<img class=\"drop_zone_image\" src=\"" + media.build(fileName(page, 2), true) + "\" alt=\"image de fond\">\n</div>\n");
		html.append("<div class=\"game_footer_container\">\n<div class=\"footer_button_wrapper\">\n");
		html.append("<a class=\"button_quit\" onclick=\"javascript:jsGo.go('goBack')\">" + I18n.getString("game.back.button.text") + "</a>\n</div>\n");
		html.append("<div class=\"footer_message_wrapper\">\n<div class=\"footer_message_text\"></div>\n</div>\n</div>\n</div>\n</div>\n");
		// The data-quiz attribute carries the localized right-answer text for the script to show.
		html.append("<div class=\"bravo  animated  rubberBand\">\n<div class=\"game-result-wrapper\" data-quiz=\"" + I18n.getString("game.rightAnswer.text") + "\"></div>\n</div>\n</div>\n");
		html.append("<div class=\"end_wrapper\">\n<div class=\"end_image\"");
		if (endImage != null && endImage.length() != 0)
			html.append(" style=\"background-image: url(" + media.build(endImage, true) + "), url(" + assets.build("/images/jeux/end_image_bg.png", true) + ");\"");
		// With slides, the class attribute is closed early so that an onclick opening PhotoSwipe
		// follows it, giving class="end_image_loupe" onclick="..."; without slides the link only
		// gets class="display_none".
		html.append(">\n<a class=\"" + (slides != null ? "end_image_loupe\" onclick=\"" + getPhotoSwipeScript(slides) : "display_none") + "\">\n</a>\n</div>\n");
		html.append("<div class=\"puzzle_navigation_button_wrapper\">\n");
		// Replay reloads this same page, e.g. id 42 gives getInfoFoi?id=42& followed by the API
		// query suffix.
		html.append("<a class=\"button_replay\" onclick=\"javascript:jsGo.go('getInfoFoi?id=" + page.getId() + "&" + ApiConstants.QUERY_SUFFIX + "')\">" + I18n.getString("game.replay.button.text") + "</a>\n");
		html.append("<a class=\"button_next\" onclick=\"javascript:jsGo.go('" + getInfoUrl() + "')\">" + I18n.getString("game.next.button.text") + "</a>\n</div>\n</div>\n</div>\n");
		// The PhotoSwipe container of the gallery, as on the other game pages.
		html.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\">\n<div class=\"pswp__bg\"></div>\n<div class=\"pswp__scroll-wrap\">\n");
		// PhotoSwipe's container holds three item slots: the previous, current and next slide.
		html.append("<div class=\"pswp__container\">\n<div class=\"pswp__item\"></div>\n<div class=\"pswp__item\"></div>\n<div class=\"pswp__item\"></div>\n");
		html.append("<a class=\"puzzle_close\" onclick=\"javascript:destroyPuzzlePhotoSwipe();\">\n</a>\n</div>\n<div class=\"pswp__ui pswp__ui--hidden\">\n<div class=\"pswp__top-bar\">\n<div class=\"pswp__counter\"></div>\n");
		html.append("<button class=\"pswp__button pswp__button--close\" title=\"Close (Esc)\"></button>\n<button class=\"pswp__button pswp__button--share\" title=\"Share\"></button>\n");
		html.append("<button class=\"pswp__button pswp__button--fs\" title=\"Toggle fullscreen\"></button>\n<button class=\"pswp__button pswp__button--zoom\" title=\"Zoom in/out\"></button>\n");
		html.append("<div class=\"pswp__preloader\">\n<div class=\"pswp__preloader__icn\">\n<div class=\"pswp__preloader__cut\">\n<div class=\"pswp__preloader__donut\"></div>\n</div>\n</div>\n</div>\n</div>\n");
		html.append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\">\n<div class=\"pswp__share-tooltip\"></div>\n</div>\n");
		html.append("<button class=\"pswp__button pswp__button--arrow--left\" title=\"Previous (arrow left)\">\n</button>\n<button class=\"pswp__button pswp__button--arrow--right\" title=\"Next (arrow right)\">\n</button>\n");
		html.append("<div class=\"pswp__caption\">\n<div class=\"pswp__caption__center\"></div>\n</div>\n</div>\n</div>\n</div>\n");
		html.append("<script>\n        $(document).ready(function() {\n            preventGhostClick(500);\n");
		// Called inside the ready handler so that every element written above exists when the game
		// starts.
		html.append("            initJeu_coloriage(chemin_et_prefixe_images, parametres_jeu_coloriage);\n        });\n    </script>\n</body>\n</html>\n");
		return new RenderResult(html.toString(), document);
	}

	/**
	 * Null when the page has no fragment in that slot.
	 */
	private static String fileName(PageRequest page, int slot) {
		FragmentSlot fragment = page.getSlot(slot);
		return fragment != null ? fragment.getFileName() : null;
	}

	/**
	 * Null when the page has no text in that slot.
	 */
	private static String text(PageRequest page, int slot) {
		PoiDescription description = page.getTextSlot(slot);
		return description != null ? description.getText() : null;
	}
}
