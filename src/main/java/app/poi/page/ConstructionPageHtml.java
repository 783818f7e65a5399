/*
 * Builds the full HTML5 page of a construction game as one string and returns it wrapped in a
 * RenderResult. style reads the request's file slots (main, background and end images, an optional
 * gallery archive) and text slots (instruction, game parameters, image set name), then writes the
 * head, the start screen, the drag-and-drop game area, the end screen and the PhotoSwipe dialog
 * markup in that order. Two inline head scripts carry the gallery data and game settings, and a
 * ready handler at the end of the body starts the game with them. Inherited helpers supply the
 * element pairs, the gallery slides, the script text and the next-page target, and instance fields
 * enabled and debugMode are set during each call.
 */
package app.poi.page;

import core.style.BodyStyleProvider;
import core.content.AppContext;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import app.core.api.ApiConstants;
import core.content.links.UrlBuilder;
import core.content.render.PageResult;
import core.content.render.ContextTypes.RenderInput;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import core.engine.scripts.ScriptBuilder;
import core.scripts.SettingsKey;
import java.util.Iterator;
import java.util.List;

/**
 * Activity construction HTML script builder.
 */
public class ConstructionPageHtml extends ActivityScripts {
	/**
	 * Builds the HTML5 page of a construction game.
	 *
	 * @param page the page to style.
	 * @param context the request context.
	 * @return styled page.
	 * @throws RenderException if problem occurs with passed content.
	 */
	@Override
	public PageResult style(final Document page, final RenderInput context)
			throws RenderException {
		// Both casts assume the caller passes a RequestContext and a PageRequest; any other type
		// fails here with a ClassCastException before any HTML is built.
		RequestContext requestContext = (RequestContext) context;
		AppContext appContext = requestContext.get(AppContext.class);
		ScriptBuilder scriptBuilder = (ScriptBuilder) appContext.get(SettingsKey.SCRIPT_BUILDER);

		PageRequest request = (PageRequest) page;
		ResourceLoader resourceLoader = requestContext.get(ResourceLoader.class);
		// Two URL builders are used: poiUrlBuilder resolves the fixed CSS, JS and image paths,
		// while slotUrlBuilder resolves file names that come from the request's slots and element
		// pairs.
		UrlBuilder poiUrlBuilder = resourceLoader.getUrlBuilder();
		UrlBuilder slotUrlBuilder = requestContext.get(UrlBuilder.class);
        // May be null; the body tag falls back to the class fontSize_M in that case.
        BodyStyleProvider bodyStyleProvider = requestContext.get(BodyStyleProvider.class);

        // Page content
		String backgroundImage = null;
		// File slots are read by fixed index: 2 is the drop-zone background, 1 the start-screen
		// image, 16 the end image. A missing slot leaves the matching variable null.
		FragmentSlot slot = request.getSlot(2);
		if (slot != null) {
			backgroundImage = slot.getFileName();
		}

		String mainImage = null;
		slot = request.getSlot(1);
		if (slot != null) {
			mainImage = slot.getFileName();
		}

		String endImage = null;
		slot = request.getSlot(16);
		if (slot != null) {
			endImage = slot.getFileName();
		}

		List<ElementPair> elements = getElementPairs(request);

		// enabled is cleared before loadInfo(request, 1) runs, so whatever loadInfo does starts
		// from that state.
		enabled = false;
		loadInfo(request, 1);

		// Like enabled above, this is an instance field, so it is set again on every call rather
		// than carried over from an earlier page.
		debugMode = true;

		String title = SlideshowRenderer.addNonBreakingSpaces(
				request.getTitle());

		String intro = SlideshowRenderer.addNonBreakingSpaces(
				request.getDescription());

		// Text slots are also read by fixed index (1 instruction, 2 game parameters, 3 image set
		// name) and getText is called without a null check, so a missing text slot ends the call
		// with a NullPointerException.
		String instruction =
            SlideshowRenderer.addNonBreakingSpaces(request.getTextSlot(1)
                        .getText());

		String gameParameters;
        String imageSetName;
		gameParameters = request.getTextSlot(2).getText();
        imageSetName = request.getTextSlot(3).getText();

		String startButtonText = I18n.getString("game.start.button.text");
		String replayButtonText = I18n.getString("game.replay.button.text");
		String backButtonText = I18n.getString("game.back.button.text");
		String nextButtonText = I18n.getString("game.next.button.text");
        String rightAnswerText = I18n.getString("game.rightAnswer.text");

		// photoswipe (diapo) parameters
		List<ActivityScripts.GallerySlide> slides = null;
		boolean diapo = false;
		// If slot 17 is absent or holds another name, slides stays null and diapo stays false;
		// getGalleryJson then receives null and the end-screen magnifier is hidden.
		slot = request.getSlot(17);
		// The gallery is turned on only when the slot value is exactly "diaporama.swf".
		if (slot != null && slot.getFileName() != null && slot.getFileName().length() != 0 && slot.getFileName().equals("diaporama.swf")) {
			ArchiveFile diapoFile = resourceLoader.loadDiaporama(slot.getFileName());
			// The archive is decoded with the slot's key; if decoding fails, rendering stops with
			// a RenderException carrying code 3, so no partial page is returned.
			if (!diapoFile.decode(slot.getKey())) {
				throw new RenderException(3,
										  "poi diaporama fs can't be decoded");
			}
			slides = getSlides(diapoFile, slotUrlBuilder);
			diapo = true;
		}

		StringBuffer html = new StringBuffer();

		html.append("<!doctype html>\n");
		// The lang attribute is fixed to fr, while the body class below takes the language from
		// I18n.
		html.append("<html lang=\"" + "fr" + "\">\n");

		html.append("<head>\n");

		html.append("<meta charset=\"UTF-8\">\n");

		html.append("<meta name=\"viewport\" content=\"width=device-width, "
				  + "initial-scale=1.0, minimum-scale=1.0, "
				  + "maximum-scale=1.0, user-scalable=no\">\n");

		// Every static asset path goes through poiUrlBuilder.build with true as the second
		// argument, the same form used for all the CSS and JS links in the head.
		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build("/css/jeux/reset.min.css", true)
				  + "\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build("/css/jeux/jquery-ui.min.css", true)
				  + "\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build("/css/jeux/photoswipe.min.css", true)
				  + "\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build(
						"/css/jeux/default-skin/default-skin.min.css", true)
				  + "\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build("/css/jeux/commun_jeux.min.css",
						true)
				  + "\" rel=\"stylesheet\">\n");

		html.append("<link type=\"text/css\" href=\""
				  + poiUrlBuilder.build(
						"/css/jeux/commun_coloriage_construction.min.css",
						true)
				  + "\" rel=\"stylesheet\">\n");

		// These two inline scripts come before the jQuery and game libraries are loaded, so they
		// can only declare data; the calls that use it wait for the ready handler at the end of
		// the body.
		html.append("<script>");
		html.append(getGalleryJson(slides));
		html.append("</script>\n");

		html.append("<script>");
		// The construction script is built from the script builder's cache root plus the image set
		// name and game parameters taken from text slots 3 and 2.
		html.append(buildConstructionScript(scriptBuilder.getCacheRoot(), imageSetName, gameParameters));
		html.append("</script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build("/js/jquery.min.js", true)
				  + "\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build("/js/jeux/jquery-ui.min.js", true)
				  + "\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build(
						"/js/jeux/jquery.ui.touch-punch.min.js", true)
				  + "\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build("/js/jeux/photoswipe.min.js",
						true) + "\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build(
						"/js/jeux/photoswipe-ui-default.min.js", true)
				  + "\"></script>\n");

		html.append("<script type=\"text/javascript\" src=\""
				  + poiUrlBuilder.build("/js/jeux/puzzle.min.js", true)
				  + "\"></script>\n");

		html.append("</head>\n");

		// Example: with no BodyStyleProvider and an I18n language of FR, the class attribute
		// becomes "fontSize_M body_fr page_jeu_construction".
		html
			.append("<body class=\""
					+ ((bodyStyleProvider != null) ? bodyStyleProvider.getBodyClass(): "fontSize_M")
					+ " body_" + I18n.getLanguage().toLowerCase()
					+ " page_jeu_construction" + "\">\n");

		html.append("<div class=\"page_title_wrapper\">\n");
		html.append("<div class=\"page_title_text\">");
		// Title, intro and instruction were passed through addNonBreakingSpaces and are appended
		// as they are, so any markup in them becomes part of the page.
		html.append(title);
		html.append("</div>\n");
		html.append("</div>\n"); // page_title_wrapper

		html.append("<div class=\"wrapper\">\n"); // global wrapper

		html.append("<div class=\"start_screen\">\n");

		// The start-screen image is shown as a CSS background of this div rather than as an img
		// element.
		html.append("<div class=\"page_image_container\" style=\"");
		String resolvedMainImage = slotUrlBuilder.build(mainImage, true);
		html.append("background-image: url(" + resolvedMainImage + ");");
		html.append("\">\n");
		html.append("</div>\n");

		html.append("<div class=\"start_screen_content_container\">\n");
		html.append("<div class=\"start_screen_text_wrapper\">\n");
		html.append("<div class=\"start_screen_text\">");
		html.append(intro);
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("<div class=\"start_screen_play_wrapper\">\n");
		html.append("<a class=\"button_play\" href=\"#\">");
		html.append(startButtonText);
		html.append("</a>\n");
		html.append("</div>\n");
		html.append("</div>\n"); // start_screen_content_container

		html.append("</div>\n"); // start_screen

		html.append("<div class=\"game_wrapper\">\n");

		html.append("<div class=\"drag_drop_wrapper\">\n");

		html.append("<div class=\"puzzle_help\">\n");
		html.append("<span class=\"help_img\"></span>\n");
		html.append("<span class=\"help_text\">");
		html.append(instruction);
		html.append("</span>\n");
		html.append("</div>\n"); // puzzle help

		html.append("<div class=\"drop_and_footer_container\">\n");

		html.append("<div class=\"drop_zone_wrapper\">\n");
		String resolvedBackgroundImage = slotUrlBuilder.build(
				backgroundImage, true);
		// The background from slot 2 is the visible drop-zone image that pieces are dragged onto.
		html.append("<img class=\"drop_zone_image\" src=\""
				  + resolvedBackgroundImage + "\" alt=\"image de fond\">\n");
		html.append("</div>\n"); // drop_zone_wrapper

		html.append("<div class=\"game_footer_container\">\n");

		html.append("<div class=\"footer_button_wrapper\">\n");
		// The quit button leaves the game by calling jsGo.go with goBack, the same bridge that the
		// replay and next buttons use with page targets.
		html
			.append("<a class=\"button_quit\" onclick=\"");
		html
			.append("javascript:jsGo.go('"
					+ "goBack')");
		html.append("\">");
		html.append(backButtonText);
		html.append("</a>\n");
		html.append("</div>\n"); // footer_button_wrapper

		html.append("<div class=\"footer_message_wrapper\">\n");
		html.append("<div class=\"footer_message_text\"></div>\n");
		html.append("</div>\n"); // footer_message_wrapper

		html.append("</div>\n"); // game_footer_container

		html.append("</div>\n"); // drop_and_footer_container

		html.append("<div class=\"drag_zone_wrapper\">\n");

		// Each element pair produces one drag set: a shadow image from pair.target and a draggable
		// piece from pair.element. Sets appear in list order, and an empty list leaves the drag
		// zone empty.
		for (Iterator<ElementPair> itr = elements.listIterator();
			itr.hasNext();) {
			ElementPair pair = itr.next();

			html.append("<div class=\"drag_set_container\">\n");

			html.append("<div class=\"drag_wrapper_text\"></div>\n");

			html.append("<div class=\"compteur\"></div>\n");

			html.append("<img class=\"drag_piece_shadow\" src=\""
					  + slotUrlBuilder.build(pair.target, true)
					  + "\" alt=\"plus de piece\">\n");

			html.append("<img class=\"drag_piece\" src=\""
					  + slotUrlBuilder.build(pair.element, true)
					  + "\" alt=\"piece \u00e0 d\u00e9placer\">\n");

			html.append("</div>\n"); // drag_set_container
		}

		html.append("</div>\n"); // drag_zone_wrapper

		html.append("</div>\n"); // drag_drop_wrapper

		html.append("<div class=\"bravo  animated  rubberBand\">\n");
		// The right-answer text is placed in the data-quiz attribute, not in the element's body,
		// so it is left for the page scripts to read.
		html.append("<div class=\"game-result-wrapper\" data-quiz=\""
				  + rightAnswerText + "\"></div>\n");

		html.append("</div>\n"); // bravo

		html.append("</div>\n"); // game_wrapper

		html.append("<div class=\"end_wrapper\">\n");

		// The style attribute is added only when the end image is non-empty. The end image is
		// listed first, so it is drawn above end_image_bg.png; with no end image the div gets no
		// inline background.
		html.append("<div class=\"end_image\"");

		String resolvedEndImage;
		if (endImage != null && endImage.length() != 0) {
			resolvedEndImage = slotUrlBuilder.build(endImage, true);
			html.append(" style=\"");
			html.append("background-image: url(" + resolvedEndImage + "), "
					  + "url("
					  + poiUrlBuilder.build("/images/jeux/end_image_bg.png",
							true)
					  + ");");
			html.append("\"");
		}

		html.append(">\n");

		/* PhotoSwipe code */
		html.append("<a class=\"");

		// With a gallery, the anchor gets class end_image_loupe and an onclick built from the
		// slides. Without one, it gets display_none and no handler, so nothing can open the
		// gallery.
		if (diapo) {
			html.append("end_image_loupe\""); // Diapo exists, we add
			// thumbnail view
		} else {
			html.append("display_none\""); // No diapo file, no thumbnail view
		}

		if (diapo) {
			String diaporamaScript = getPhotoSwipeScript(slides);
			html.append(" onclick=\"");
			html.append(diaporamaScript);
			html.append("\"");
		}

		html.append(">\n");
		html.append("</a>\n");

		html.append("</div>\n"); // end_image

		html.append("<div class=\"puzzle_navigation_button_wrapper\">\n");
		html.append("<a class=\"button_replay\" onclick=\"");
		// Replay reloads the same activity by id. For id 42 the call target starts with
		// "getInfoFoi?id=42&", followed by ApiConstants.QUERY_SUFFIX.
		html.append("javascript:jsGo.go('getInfoFoi?id="
					+ request.getId() + "&" + ApiConstants.QUERY_SUFFIX + "')")
			.append("\">").append(replayButtonText).append("</a>\n");
		// The next button's target comes from the inherited getInfoUrl.
		html
			.append("<a class=\"button_next\" onclick=\"")
			.append("javascript:jsGo.go('" + getInfoUrl() + "')")
			.append("\">").append(nextButtonText).append("</a>\n");
		html.append("</div>\n"); // puzzle_navigation_button_wrapper

		html.append("</div>\n"); // end_wrapper

		html.append("</div>\n"); // wrapper

		// This block follows PhotoSwipe's standard dialog markup, including the three pswp__item
		// holders the library cycles through. The added puzzle_close anchor calls
		// destroyPuzzlePhotoSwipe instead of relying only on the library's own close button.
		html
			.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" "
					+ "tabindex=\"-1\">\n");

		html.append("<div class=\"pswp__bg\"></div>\n");

		html.append("<div class=\"pswp__scroll-wrap\">\n");
		html.append("<div class=\"pswp__container\">\n");
		html.append("<div class=\"pswp__item\"></div>\n");
		html.append("<div class=\"pswp__item\"></div>\n");
		html.append("<div class=\"pswp__item\"></div>\n");

		html
			.append("<a class=\"puzzle_close\" onclick=\"javascript:"
					+ "destroyPuzzlePhotoSwipe();\">\n");
		html.append("</a>\n");

		html.append("</div>\n");

		html.append("<div class=\"pswp__ui pswp__ui--hidden\">\n");
		html.append("<div class=\"pswp__top-bar\">\n");
		html.append("<div class=\"pswp__counter\"></div>\n");

		html
			.append("<button class=\"pswp__button pswp__button--close\" "
					+ "title=\"Close (Esc)\"></button>\n");

		html
			.append("<button class=\"pswp__button pswp__button--share\" "
					+ "title=\"Share\"></button>\n");

		html
			.append("<button class=\"pswp__button pswp__button--fs\" "
					+ "title=\"Toggle fullscreen\"></button>\n");

		html
			.append("<button class=\"pswp__button pswp__button--zoom\" "
					+ "title=\"Zoom in/out\"></button>\n");

		html.append("<div class=\"pswp__preloader\">\n");
		html.append("<div class=\"pswp__preloader__icn\">\n");
		html.append("<div class=\"pswp__preloader__cut\">\n");
		html.append("<div class=\"pswp__preloader__donut\"></div>\n");
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("</div>\n");
		html.append("</div>\n");

		html.append("<div class=\"pswp__share-modal pswp__share-modal--hidden "
					+ "pswp__single-tap\">\n");
		html.append("<div class=\"pswp__share-tooltip\"></div>\n");
		html.append("</div>\n");

		html
			.append("<button class=\"pswp__button pswp__button--arrow--left\" "
					+ "title=\"Previous (arrow left)\">\n");
		html.append("</button>\n");

		html
			.append("<button class=\"pswp__button pswp__button--arrow--right\" "
					+ "title=\"Next (arrow right)\">\n");
		html.append("</button>\n");

		html.append("<div class=\"pswp__caption\">\n");
		html.append("<div class=\"pswp__caption__center\"></div>\n");
		html.append("</div>\n");

		html.append("</div>\n");
		html.append("</div>\n");
		html.append("</div>\n");

		html.append("<script>\n");

		// The ready handler sits at the end of the body, so jQuery loaded in the head is already
		// available. The two arguments it passes are declared by the buildConstructionScript
		// inline script above.
		html.append("        $(document).ready(function() {\n");
		// preventGhostClick runs before the game is started, inside the same ready callback.
		html.append("            preventGhostClick(500);\n");
		html
			.append("            initJeu_construction(chemin_et_prefixe_images, parametres_jeu_construction);\n");
		html.append("        });\n");

		html.append("    </script>\n");

		html.append("</body>\n");
		html.append("</html>\n");

		// The finished markup is returned together with the original page object.
		return new RenderResult(html.toString(), page);
	}
}
