/*
 * Builds the full HTML page for a drag-and-drop picture game from a page request and returns it as
 * a RenderResult. Image file names are read from numbered fragment slots, the number of piece sets
 * to show is counted from the shadow images, and a slide gallery is loaded from an archive when
 * slot 17 names one. The markup, stylesheets and scripts are then appended in document order to
 * one buffer. The scripts come from inherited ActivityScripts helpers (getGalleryJson,
 * getDragDropScript, getAudioScript, getPhotoSwipeScript), and the inherited loadInfo and
 * getInfoUrl provide the data behind the next button.
 */
package app.poi.page;

import app.core.api.ApiConstants;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import core.content.render.RequestContext;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.ResourceLoader;
import core.content.links.UrlBuilder;
import core.lib.i18n.I18n;
import core.style.BodyStyleProvider;
import java.util.List;

/**
 * Game renderer whose only member overrides style. It relies on ActivityScripts for script
 * generation, navigation data and the enabled and debugMode fields.
 */
public class DragDropPageRenderer extends ActivityScripts {
    /**
     * Casts both arguments to their concrete types, so a caller passing any other Document or
     * RenderInput gets a ClassCastException before any markup is built.
     */
    @Override
    public PageResult style(Document document, ContextTypes.RenderInput browserContext) throws RenderException {
        // Chosen near the end from hasGallery: a visible magnifier link when a gallery exists,
        // otherwise a hidden one.
        String loupeClass;
        RequestContext requestContext = (RequestContext) browserContext;
        PageRequest pageRequest = (PageRequest) document;
        // Two URL builders are used. gwtAssets, taken from the ResourceLoader, resolves the fixed
        // css, js and image paths. resources, taken from the request context, resolves file names
        // that come from the page's slots.
        ResourceLoader myResourceLoader = requestContext.get(ResourceLoader.class);
        UrlBuilder gwtAssets = myResourceLoader.getUrlBuilder();
        UrlBuilder resources = requestContext.get(UrlBuilder.class);
        // May be null, in which case the body class falls back to fontSize_M.
        BodyStyleProvider bodyStyleProvider = requestContext.get(BodyStyleProvider.class);
        // Piece set n reads its piece from slot 2n+2 and its shadow from slot 2n+3. For example,
        // set 3 uses slots 8 and 9, and set 6 uses slots 14 and 15. Each slot that is absent
        // yields a null file name.
        FragmentSlot pieceFragment1 = pageRequest.getSlot(4);
        String pieceImage1 = pieceFragment1 != null ? pieceFragment1.getFileName() : null;
        FragmentSlot pieceFragment2 = pageRequest.getSlot(6);
        String pieceImage2 = pieceFragment2 != null ? pieceFragment2.getFileName() : null;
        FragmentSlot pieceFragment3 = pageRequest.getSlot(8);
        String pieceImage3 = pieceFragment3 != null ? pieceFragment3.getFileName() : null;
        FragmentSlot pieceFragment4 = pageRequest.getSlot(10);
        String pieceImage4 = pieceFragment4 != null ? pieceFragment4.getFileName() : null;
        FragmentSlot pieceFragment5 = pageRequest.getSlot(12);
        String pieceImage5 = pieceFragment5 != null ? pieceFragment5.getFileName() : null;
        FragmentSlot pieceFragment6 = pageRequest.getSlot(14);
        String pieceImage6 = pieceFragment6 != null ? pieceFragment6.getFileName() : null;
        FragmentSlot shadowFragment1 = pageRequest.getSlot(5);
        String shadowImage1 = shadowFragment1 != null ? shadowFragment1.getFileName() : null;
        FragmentSlot shadowFragment2 = pageRequest.getSlot(7);
        String shadowImage2 = shadowFragment2 != null ? shadowFragment2.getFileName() : null;
        FragmentSlot shadowFragment3 = pageRequest.getSlot(9);
        String shadowImage3 = shadowFragment3 != null ? shadowFragment3.getFileName() : null;
        FragmentSlot shadowFragment4 = pageRequest.getSlot(11);
        String shadowImage4 = shadowFragment4 != null ? shadowFragment4.getFileName() : null;
        FragmentSlot shadowFragment5 = pageRequest.getSlot(13);
        String shadowImage5 = shadowFragment5 != null ? shadowFragment5.getFileName() : null;
        FragmentSlot shadowFragment6 = pageRequest.getSlot(15);
        String shadowImage6 = shadowFragment6 != null ? shadowFragment6.getFileName() : null;
        // The remaining images come from slot 1 for the start screen, slot 2 for the drop zone
        // background and slot 16 for the end screen. Slot 17 is read later for the gallery.
        FragmentSlot startImageFragment = pageRequest.getSlot(1);
        String startImage = startImageFragment != null ? startImageFragment.getFileName() : null;
        FragmentSlot dropZoneFragment = pageRequest.getSlot(2);
        String dropZoneImage = dropZoneFragment != null ? dropZoneFragment.getFileName() : null;
        FragmentSlot endImageFragment = pageRequest.getSlot(16);
        String endImage = endImageFragment != null ? endImageFragment.getFileName() : null;
        // Two piece sets are always shown; sets 3 to 6 follow while each one's shadow image is present
        int numberOfDropZones = 2;
        // Each later check needs the count reached by the one before, so the first missing or
        // empty shadow stops the count. With shadows 3 and 5 present but shadow 4 empty, the count
        // stays at 3 and set 5 is never shown.
        if (shadowImage3 != null && shadowImage3.length() > 0) {
            numberOfDropZones = 3;
        }
        if (numberOfDropZones == 3 && shadowImage4 != null && shadowImage4.length() > 0) {
            numberOfDropZones++;
        }
        if (numberOfDropZones == 4 && shadowImage5 != null && shadowImage5.length() > 0) {
            numberOfDropZones++;
        }
        if (numberOfDropZones == 5 && shadowImage6 != null && shadowImage6.length() > 0) {
            numberOfDropZones++;
        }
        // Sets the inherited flags and loads the page's navigation info (index 1) before any
        // script helper runs, since getInfoUrl() is read later for the next button.
        enabled = false;
        loadInfo(pageRequest, 1);
        debugMode = true;
        // Title and intro text are passed through addNonBreakingSpaces before being inserted
        // unescaped. The intro is placed twice, on the start screen and in the in-game help.
        String pageTitle = SlideshowRenderer.addNonBreakingSpaces(pageRequest.getTitle());
        String introText = SlideshowRenderer.addNonBreakingSpaces(pageRequest.getTextSlot(1).getText());
        String replayButtonText = I18n.getString("game.replay.button.text");
        String nextButtonText = I18n.getString("game.next.button.text");
        String correctAnswer = I18n.getString("game.rightAnswer.text");
        // The raw text of slot 2 is handed unchanged to getDragDropScript, which builds the game
        // parameter script the ready handler later passes to initJeu_glisser_deposer.
        String gameParameters = pageRequest.getTextSlot(2).getText();
        boolean hasGallery = false;
        FragmentSlot gallerySlot = pageRequest.getSlot(17);
        List<ActivityScripts.GallerySlide> gallery;
        // A gallery is built only when the slot's file name equals exactly "diaporama.swf". Any
        // other name, an empty name or a missing slot leaves gallery null and hasGallery false.
        if (gallerySlot != null && gallerySlot.getFileName() != null && gallerySlot.getFileName().length() != 0 && gallerySlot.getFileName().equals("diaporama.swf")) {
            ArchiveFile swfArchive = myResourceLoader.loadDiaporama(gallerySlot.getFileName());
            // The archive must decode with the slot's key; otherwise rendering stops with
            // RenderException code 3 and no page is returned.
            if (!swfArchive.decode(gallerySlot.getKey())) {
                throw new RenderException(3, "poi diaporama fs can't be decoded");
            }
            // Turns the decoded archive into slides whose URLs are resolved through resources; the
            // same list feeds both the gallery JSON and the loupe's onclick script.
            gallery = ActivityScripts.getSlides(swfArchive, resources);
            hasGallery = true;
        } else {
            gallery = null;
        }
        StringBuffer buf = new StringBuffer();
        buf.append("<!doctype html>\n");
        buf.append("<html lang=\"fr\">\n");
        buf.append("<head>\n");
        buf.append("<meta charset=\"UTF-8\">\n");
        buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/jquery-ui.min.css", true)).append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/photoswipe.min.css", true)).append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/default-skin/default-skin.min.css", true)).append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/commun_jeux.min.css", true)).append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"").append(gwtAssets.build("/css/jeux/commun_coloriage_construction.min.css", true)).append("\" rel=\"stylesheet\">\n");
        // getGalleryJson is called even when gallery is null, so it must handle the no-gallery
        // case itself.
        buf.append("<script>").append(getGalleryJson(gallery)).append("</script>\n");
        buf.append("<script>").append(getDragDropScript(gameParameters)).append("</script>\n");
        buf.append("<script>").append(getAudioScript(pageRequest, requestContext)).append("</script>\n");
        // soundPlayerFunction is handed to the game initializer in the ready handler. It plays
        // audio_to_play only when both jsSoundPlayer and audio_to_play are defined and
        // audio_to_play is not null; otherwise it does nothing.
        buf.append("<script>\n");
        buf.append("        var soundPlayerFunction = function() {\n");
        buf.append("            if(typeof jsSoundPlayer !== 'undefined' && typeof audio_to_play !== 'undefined' && audio_to_play != null)\n");
        buf.append("                jsSoundPlayer.playNcSoundWithoutMC(audio_to_play,true);\n");
        buf.append("        }\n");
        buf.append("    </script>\n");
        // jQuery is loaded before jQuery UI, touch-punch and the other game scripts, which depend
        // on the jQuery object already being defined.
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jquery.min.js", true)).append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jeux/jquery-ui.min.js", true)).append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jeux/jquery.ui.touch-punch.min.js", true)).append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jeux/photoswipe.min.js", true)).append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jeux/photoswipe-ui-default.min.js", true)).append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"").append(gwtAssets.build("/js/jeux/puzzle.min.js", true)).append("\"></script>\n");
        buf.append("</head>\n");
        // Composes the body class from the style provider, the lowercased language and a fixed
        // page class. With no provider and language "FR", it becomes "fontSize_M body_fr
        // page_jeu_glisser_deposer".
        buf.append("<body class=\"").append(new StringBuilder().append(bodyStyleProvider != null ? bodyStyleProvider.getBodyClass() : "fontSize_M").append(" body_").append(I18n.getLanguage().toLowerCase()).append(" page_jeu_glisser_deposer").toString()).append("\">\n");
        buf.append("<div class=\"page_title_wrapper\">\n");
        buf.append("<div class=\"page_title_text\">").append(pageTitle).append("</div>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"wrapper\">\n");
        buf.append("<div class=\"start_screen\">\n");
        // The start image URL is built straight from the slot 1 file name and placed inline as a
        // CSS background.
        buf.append("<div class=\"page_image_container\" style=\"").append("background-image: url(" + resources.build(startImage, true) + ");").append("\">\n");
        buf.append("</div>\n");
        buf.append("<div class=\"start_screen_content_container\">\n");
        buf.append("<div class=\"start_screen_text_wrapper\">\n");
        buf.append("<div class=\"start_screen_text\">").append(introText).append("</div>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"start_screen_play_wrapper\">\n");
        buf.append("<a class=\"button_play\" href=\"#\">").append(I18n.getString("game.start.button.text")).append("</a>\n");
        buf.append("</div>\n");
        buf.append("</div>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"game_wrapper\">\n");
        buf.append("<div class=\"drag_drop_wrapper\">\n");
        buf.append("<div class=\"puzzle_help\">\n");
        buf.append("<span class=\"help_img\"></span>\n");
        buf.append("<span class=\"help_text\">").append(introText).append("</span>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"drop_zone_wrapper\">\n");
        // When the drop zone file name is null or empty, src is left empty rather than pointing at
        // a built URL.
        buf.append("<img class=\"drop_zone_image\" src=\"").append(dropZoneImage != null && dropZoneImage.length() > 0 ? resources.build(dropZoneImage, true) : "").append("\" alt=\"image de fond\">\n");
        buf.append("</div>\n");
        buf.append("<div class=\"drag_zone_wrapper\">\n");
        // The count is at least 2, so the first two set containers are always emitted. Each
        // container holds the shadow image first and the draggable piece second, and either src is
        // empty when its file name is missing.
        if (numberOfDropZones > 0) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage1 != null && shadowImage1.length() > 0 ? resources.build(shadowImage1, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage1 != null && pieceImage1.length() > 0 ? resources.build(pieceImage1, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        // Set 2 is emitted for every count from 2 upward.
        if (numberOfDropZones > 1) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage2 != null && shadowImage2.length() > 0 ? resources.build(shadowImage2, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage2 != null && pieceImage2.length() > 0 ? resources.build(pieceImage2, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        // Sets 3 to 6 each appear only when the count reached their number. This keeps the
        // rendered sets contiguous from set 1.
        if (numberOfDropZones > 2) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage3 != null && shadowImage3.length() > 0 ? resources.build(shadowImage3, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage3 != null && pieceImage3.length() > 0 ? resources.build(pieceImage3, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        if (numberOfDropZones > 3) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage4 != null && shadowImage4.length() > 0 ? resources.build(shadowImage4, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage4 != null && pieceImage4.length() > 0 ? resources.build(pieceImage4, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        if (numberOfDropZones > 4) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage5 != null && shadowImage5.length() > 0 ? resources.build(shadowImage5, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage5 != null && pieceImage5.length() > 0 ? resources.build(pieceImage5, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        if (numberOfDropZones > 5) {
            buf.append("<div class=\"drag_set_container\">\n");
            buf.append("<img class=\"drag_piece_shadow\" src=\"").append(shadowImage6 != null && shadowImage6.length() > 0 ? resources.build(shadowImage6, true) : "").append("\" alt=\"plus de piece\">\n");
            buf.append("<img class=\"drag_piece\" src=\"").append(pieceImage6 != null && pieceImage6.length() > 0 ? resources.build(pieceImage6, true) : "").append("\" alt=\"piece à déplacer\">\n");
            buf.append("</div>");
        }
        // Closes drag_zone_wrapper and then drag_drop_wrapper, in that order.
        buf.append("</div>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"game_footer_container\">\n");
        buf.append("<div class=\"footer_button_wrapper\">\n");
        // Quit calls jsGo.go('goBack') through an inline onclick. The anchor has no href.
        buf.append("<a class=\"button_quit\" onclick=\"").append("javascript:jsGo.go('goBack')").append("\">").append(I18n.getString("game.back.button.text")).append("</a>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"footer_message_wrapper\">\n");
        buf.append("<div class=\"footer_message_text\"></div>\n");
        buf.append("</div>\n");
        buf.append("</div>\n");
        // The success panel carries the localized right-answer text in data-quiz, leaving the game
        // script to read it from the attribute.
        buf.append("<div class=\"bravo  animated  rubberBand\">\n");
        buf.append("<div class=\"game-result-wrapper\" data-quiz=\"").append(correctAnswer).append("\"></div>\n");
        buf.append("</div>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"end_wrapper\">\n");
        buf.append("<div class=\"end_image\"");
        // The inline style is written only for a non-empty end image. It layers the slot 16 image
        // over the fixed end_image_bg.png background, and without it the div keeps its stylesheet
        // defaults.
        if (endImage != null && endImage.length() != 0) {
            buf.append(" style=\"");
            buf.append("background-image: url(" + resources.build(endImage, true) + "), url(" + gwtAssets.build("/images/jeux/end_image_bg.png", true) + ");");
            buf.append("\"");
        }
        buf.append(">\n");
        // Without a gallery, the loupe anchor is still emitted but given display_none and no
        // onclick.
        if (hasGallery) {
            loupeClass = "end_image_loupe";
        } else {
            loupeClass = "display_none";
        }
        buf.append("<a class=\"").append(loupeClass).append("\"");
        // The PhotoSwipe opening script built from the same slide list is placed directly inside
        // the onclick attribute.
        if (hasGallery) {
            buf.append(" onclick=\"").append(getPhotoSwipeScript(gallery)).append("\"");
        }
        // Replay reopens this same page by id with ApiConstants.QUERY_SUFFIX appended, while next
        // goes to getInfoUrl(). The pswp block is the container markup PhotoSwipe fills in. The
        // ready handler calls preventGhostClick(500) before starting the game.
        buf.append(">\n").append("</a>\n").append("</div>\n").append("<div class=\"puzzle_navigation_button_wrapper\">\n").append("<a class=\"button_replay\" onclick=\"").append("javascript:jsGo.go('getInfoFoi?id=" + pageRequest.getId() + "&" + ApiConstants.QUERY_SUFFIX + "')").append("\">").append("<span>" + replayButtonText + "</span>").append("</a>\n").append("<a class=\"button_next\" onclick=\"").append("javascript:jsGo.go('" + getInfoUrl() + "')").append("\">").append("<span>" + nextButtonText + "</span>").append("</a>\n").append("</div>\n").append("</div>\n").append("</div>\n").append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\">\n").append("<div class=\"pswp__bg\"></div>\n").append("<div class=\"pswp__scroll-wrap\">\n").append("<div class=\"pswp__container\">\n").append("<div class=\"pswp__item\"></div>\n").append("<div class=\"pswp__item\"></div>\n").append("<div class=\"pswp__item\"></div>\n").append("<a class=\"puzzle_close\" onclick=\"javascript:destroyPuzzlePhotoSwipe();\">\n").append("</a>\n").append("</div>\n").append("<div class=\"pswp__ui pswp__ui--hidden\">\n").append("<div class=\"pswp__top-bar\">\n").append("<div class=\"pswp__counter\"></div>\n").append("<button class=\"pswp__button pswp__button--close\" title=\"Close (Esc)\"></button>\n").append("<button class=\"pswp__button pswp__button--share\" title=\"Share\"></button>\n").append("<button class=\"pswp__button pswp__button--fs\" title=\"Toggle fullscreen\"></button>\n").append("<button class=\"pswp__button pswp__button--zoom\" title=\"Zoom in/out\"></button>\n").append("<div class=\"pswp__preloader\">\n").append("<div class=\"pswp__preloader__icn\">\n").append("<div class=\"pswp__preloader__cut\">\n").append("<div class=\"pswp__preloader__donut\"></div>\n").append("</div>\n").append("</div>\n").append("</div>\n").append("</div>\n").append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\">\n").append("<div class=\"pswp__share-tooltip\"></div>\n").append("</div>\n").append("<button class=\"pswp__button pswp__button--arrow--left\" title=\"Previous (arrow left)\">\n").append("</button>\n").append("<button class=\"pswp__button pswp__button--arrow--right\" title=\"Next (arrow right)\">\n").append("</button>\n").append("<div class=\"pswp__caption\">\n").append("<div class=\"pswp__caption__center\"></div>\n").append("</div>\n").append("</div>\n").append("</div>\n").append("</div>\n").append("<script>\n").append("        $(document).ready(function() {\n").append("            preventGhostClick(500);\n").append("            initJeu_glisser_deposer(parametres_jeu_glisser_deposer, soundPlayerFunction);\n").append("        });\n").append("    </script>\n").append("</body>").append("</html>\n");
        // Pairs the finished HTML with the original document object that was passed in.
        return new RenderResult(buf.toString(), document);
    }
}
