/*
 * Builds a complete HTML page for a put-in-order drag-and-drop game from one page request. Image
 * slots give the drop-zone backgrounds (1, 3, 5, 7, 9), the piece images (2, 4, 6, 8, 10), the
 * start screen (11), the end screen (12) and an optional slideshow archive (13). Text slots give
 * the intro (1), piece labels (2 to 10, even), zone subtitles (3 to 11, odd) and the wrong-order
 * message (12). The method first reads every slot, then decides whether 3, 4 or 5 pieces are
 * shown, then appends the start screen, the game board, the end screen and the PhotoSwipe markup
 * to one buffer. Inherited helpers from ActivityScripts supply the slide list, the gallery JSON,
 * the viewer script, the game class and the Next URL.
 */
package app.poi.page;

import app.core.api.ApiConstants;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.render.ContextTypes.RenderInput;
import core.content.links.UrlBuilder;
import core.lib.i18n.I18n;
import core.style.BodyStyleProvider;

import java.util.List;

/**
 * Template DragDropPuzzlePage.
 */
public class DragDropPuzzlePage extends ActivityScripts {
    
    /**
     * @param pageRequest Document contenant le descriptif de la donnée
     * @param context Contexte de la requete
     * @return PageResult contenant le code HTML de la donnée
     */
    @Override
    public PageResult style(Document pageRequest, RenderInput context)
	        throws RenderException {
	 	// These casts throw ClassCastException if the inputs are of another type.
	 	RequestContext requestContext = (RequestContext) context;
		PageRequest pr = (PageRequest)pageRequest;
		// The loader serves two purposes here: its UrlBuilder resolves the fixed CSS, JS and image
		// paths of the game, and it also opens the slideshow archive further down.
		ResourceLoader loader = requestContext.get(ResourceLoader.class);
		UrlBuilder urlBuilder = loader.getUrlBuilder();
		// Two different builders are in use. urlBuilder (from the loader) is used for static
		// assets such as /css/jeux/... and /images/jeux/.... imgPath (from the request context) is
		// used for file names that come from the page's slots and for the slides.
		UrlBuilder imgPath = requestContext.get(UrlBuilder.class);

		// The provider may be null. In that case the body class falls back to "fontSize_M" when
		// the body tag is written.
		BodyStyleProvider bodyStyleProvider = requestContext.get(BodyStyleProvider.class);

    	//1 text - intro
// 1 fs - image drop_zone_1
// 3 text - drop_zone_1 sous titre
// 3 fs - image drop_zone_2
// 5 text - drop_zone_2 sous titre
// 5 fs - image drop_zone_3
// 7 text - drop_zone_3 sous titre
// 7 fs - image drop_zone_4
// 9 text - drop_zone_4 sous titre
// 9 fs - image drop_zone_5
// 11 text - drop_zone_5 sous titre
// 2 fs - image piece_1
// 2 text - piece_1
// 4 fs - image piece_2
// 4 text - piece_2
// 6 fs - image piece_3
// 6 text - piece_3
// 8 fs - image piece_4
// 8 text - piece_4
// 10 fs - image piece_5
// 10 text - piece_5
		// 11 fs - image de l'écran de départ
		// 12 fs - image de fin

        FragmentSlot fsDropZone1 = pr.getSlot(1);
        // A missing slot leaves the source null. The zone's background style is later written only
        // when the name is non-null and non-empty, so an absent image gives an empty style
        // attribute rather than a broken URL.
        String dropZone1ImageSrc = null;
        if(fsDropZone1 != null){
            dropZone1ImageSrc = fsDropZone1.getFileName();
        }
        // Drop-zone images use the odd image slots. Zone n reads slot 2n-1, so zone 2 reads slot 3
        // and zone 5 reads slot 9.
        FragmentSlot fsDropZone2 = pr.getSlot(3);
        String dropZone2ImageSrc = null;
        if(fsDropZone2 != null){
            dropZone2ImageSrc = fsDropZone2.getFileName();
        }
        FragmentSlot fsDropZone3 = pr.getSlot(5);
        String dropZone3ImageSrc = null;
        if(fsDropZone3 != null){
            dropZone3ImageSrc = fsDropZone3.getFileName();
        }
        FragmentSlot fsDropZone4 = pr.getSlot(7);
        String dropZone4ImageSrc = null;
        if(fsDropZone4 != null){
            dropZone4ImageSrc = fsDropZone4.getFileName();
        }
        FragmentSlot fsDropZone5 = pr.getSlot(9);
        String dropZone5ImageSrc = null;
        if(fsDropZone5 != null){
            dropZone5ImageSrc = fsDropZone5.getFileName();
        }

        // Text slots are numbered apart from image slots. Zone subtitles sit in text slots 3, 5,
        // 7, 9 and 11, two above the zone's image slot (1, 3, 5, 7, 9). getTextSlot is
        // dereferenced here with no null check, so these text slots must exist for the page to
        // render.
        String linkDropZone1 = pr.getTextSlot(3).getText();
        String linkDropZone2 = pr.getTextSlot(5).getText();
        String linkDropZone3 = pr.getTextSlot(7).getText();
        String linkDropZone4 = pr.getTextSlot(9).getText();
        String linkDropZone5 = pr.getTextSlot(11).getText();

        // Each subtitle is always wrapped in a span, even when it is null or empty. That way every
        // text_drop_zone div gets exactly one span child: "Start" becomes <span>Start</span>, and
        // null becomes <span></span>.
        String labelLinkDropZone1 = (linkDropZone1 != null && linkDropZone1.length() > 0) ? "<span>"+linkDropZone1+"</span>" : "<span></span>";
        String labelLinkDropZone2 = (linkDropZone2 != null && linkDropZone2.length() > 0) ? "<span>"+linkDropZone2+"</span>" : "<span></span>";
        String labelLinkDropZone3 = (linkDropZone3 != null && linkDropZone3.length() > 0) ? "<span>"+linkDropZone3+"</span>" : "<span></span>";
        String labelLinkDropZone4 = (linkDropZone4 != null && linkDropZone4.length() > 0) ? "<span>"+linkDropZone4+"</span>" : "<span></span>";
        String labelLinkDropZone5 = (linkDropZone5 != null && linkDropZone5.length() > 0) ? "<span>"+linkDropZone5+"</span>" : "<span></span>";

        // Piece images use the even image slots. Piece n reads slot 2n, so piece 1 reads slot 2
        // and piece 5 reads slot 10.
        FragmentSlot fsPiece1 = pr.getSlot(2);
        String piece1ImageSrc = null;
        if(fsPiece1 != null){
            piece1ImageSrc = fsPiece1.getFileName();
        }
        // A piece image counts only if its file name is longer than 4 characters. "a.png" (5
        // characters) keeps the flag true, while ".png" or "abcd" (4 characters) turns it off.
        // Only this flag decides whether the piece gets a background style.
        boolean piece1ImageExist = (piece1ImageSrc != null);
        if(piece1ImageExist) {
            if(piece1ImageSrc.length()<=4) {
                piece1ImageExist = false;
            }
        }
        
        
        
        FragmentSlot fsPiece2 = pr.getSlot(4);
        String piece2ImageSrc = null;
        if(fsPiece2 != null){
            piece2ImageSrc = fsPiece2.getFileName();
        }
        // Same 4-character threshold as piece 1. The flag only controls the piece's style; it does
        // not decide whether the piece is rendered at all.
        boolean piece2ImageExist = (piece2ImageSrc != null);
        if(piece2ImageExist) {
            if(piece2ImageSrc.length()<=4) {
                piece2ImageExist = false;
            }
        }
        
        FragmentSlot fsPiece3 = pr.getSlot(6);
        String piece3ImageSrc = null;
        if(fsPiece3 != null){
            piece3ImageSrc = fsPiece3.getFileName();
        }
        boolean piece3ImageExist = (piece3ImageSrc != null);
        
        if(piece3ImageExist) {
            if(piece3ImageSrc.length()<=4) {
                piece3ImageExist = false;
            }
        }
        
        FragmentSlot fsPiece4 = pr.getSlot(8);
        String piece4ImageSrc = null;
        if(fsPiece4 != null){
            piece4ImageSrc = fsPiece4.getFileName();
        }
        boolean piece4ImageExist = (piece4ImageSrc != null);
        
        if(piece4ImageExist) {
            if(piece4ImageSrc.length()<=4) {
                piece4ImageExist = false;
            }
        }
        
        FragmentSlot fsPiece5 = pr.getSlot(10);
        String piece5ImageSrc = null;
        if(fsPiece5 != null){
            piece5ImageSrc = fsPiece5.getFileName();
        }
        boolean piece5ImageExist = (piece5ImageSrc != null);
        
        if(piece5ImageExist) {
            if(piece5ImageSrc.length()<=4) {
                piece5ImageExist = false;
            }
        }
        
        // Piece labels share the even numbers with the piece images, but they come from the text
        // slots. getTextSlot is dereferenced directly, so text slots 2 to 10 must exist even for a
        // 3-piece game.
        String linkPiece1 = pr.getTextSlot(2).getText();
        String linkPiece2 = pr.getTextSlot(4).getText();
        String linkPiece3 = pr.getTextSlot(6).getText();
        String linkPiece4 = pr.getTextSlot(8).getText();
        String linkPiece5 = pr.getTextSlot(10).getText();

        // Image slot 11 is the start screen background. Its name is passed straight to imgPath
        // when the start screen is written.
        FragmentSlot fsBackground = pr.getSlot(11);
        String backgroundSrc = null;
        if(fsBackground != null){
            backgroundSrc = fsBackground.getFileName();
        }

        // Image slot 12 is the end screen image. It is applied only when its name is non-null and
        // non-empty.
        FragmentSlot fsEnd = pr.getSlot(12);
        String endSrc = null;
        if(fsEnd != null){
            endSrc = fsEnd.getFileName();
        }        
        
        // Nombre de pièces selon la présence des pièces 4 et 5 (image ou texte)
        int nbElement = 3;
        // Pieces 1 to 3 are always rendered. A 4th piece is added if piece 4 has a non-empty image
        // name or a non-empty label. This test uses length > 0, not the 4-character flag, so an
        // image name like "ab" still raises the count even though no image is drawn.
        if (piece4ImageSrc != null && piece4ImageSrc.length() > 0) {
            nbElement = 4;
        }
        
        if (nbElement == 3) {
            if (linkPiece4 != null && linkPiece4.length() > 0) {
                nbElement = 4;
            }
        }

        // A 5th piece is only considered once the count is already 4. For example, if piece 4 is
        // empty and piece 5 has a label, the count stays 3 and piece 5 is never shown. If piece 4
        // has an image and piece 5 has an image or a label, the count becomes 5.
        if (nbElement == 4) {
            if (piece5ImageSrc != null && piece5ImageSrc.length() > 0) {
                nbElement = 5;
            }
            if (nbElement == 4) {
            	if (linkPiece5 != null && linkPiece5.length() > 0) {
            		nbElement = 5;
            	}        	
            }
        }
        
        // Sets the inherited enabled and debugMode fields and calls loadInfo with the request and
        // 1, all before any markup is built. The inherited getInfoUrl is read later for the Next
        // button.
        enabled = false;
        loadInfo(pr, 1);
        debugMode = true;
        
        // Both the title and the intro pass through addNonBreakingSpaces before they are inserted.
        // Text slot 1 is dereferenced without a null check.
        String title = SlideshowRenderer.addNonBreakingSpaces(pr.getTitle());
		String introText = SlideshowRenderer.addNonBreakingSpaces(pr.getTextSlot(1).getText());

		//Récupération et formatage des libellés
		String startLibelle = I18n.getString("game.start.button.text");
		// Button and success labels are looked up by I18n key, so they follow the current language
		// rather than the page content.
		String replayLibelle = I18n.getString("game.replay.button.text");
		String quitLibelle = I18n.getString("game.quit.button.text");
		String nextLibelle = I18n.getString("game.next.button.text");
		String quizBravoLibelle = I18n.getString("game.rightAnswer.text");
		// The page's own text slot 12 overrides the wrong-order message. If it is null or empty,
		// the I18n text under game.dragDrop.badOrder is used instead.
		String quizBadOrderText = pr.getTextSlot(12).getText();
		if(quizBadOrderText == null || quizBadOrderText.length() == 0){
			quizBadOrderText = I18n.getString("game.dragDrop.badOrder");
		}

		// Diaporama de fin, uniquement si le fichier 13 est "diaporama.swf"
		FragmentSlot fsDiapo = pr.getSlot(13);
		List<ActivityScripts.GallerySlide> galleryItems;
		boolean hasDiapo;
		// The end slideshow is loaded only when slot 13's file name is exactly "diaporama.swf".
		// Any other name, or no slot, leaves galleryItems null and hasDiapo false.
		if (fsDiapo != null && fsDiapo.getFileName() != null && fsDiapo.getFileName().length() != 0 && fsDiapo.getFileName().equals("diaporama.swf")) {
			ArchiveFile diapoArchive = loader.loadDiaporama(fsDiapo.getFileName());
			// The archive is decoded with the slot's key. If decoding fails, RenderException code
			// 3 is thrown and no page is rendered at all, not even one without a slideshow.
			if (!diapoArchive.decode(fsDiapo.getKey())) {
				throw new RenderException(3, "poi diaporama fs can't be decoded");
			}
			// Slides are built through the inherited getSlides using imgPath, so their URLs are
			// resolved like the other slot images.
			galleryItems = getSlides(diapoArchive, imgPath);
			hasDiapo = true;
		} else {
			galleryItems = null;
			hasDiapo = false;
		}

        // The page is written strictly top to bottom. The order of the appends below is the order
        // of the HTML document, so moving a block moves it in the page.
        StringBuffer buffer = new StringBuffer();

		buffer.append("<!doctype html>\n");
		buffer.append("<html lang=\"fr\">\n");
		buffer.append("<head>\n");
		buffer.append("<meta charset=\"UTF-8\">\n");
		buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

		// Stylesheet URLs are resolved through urlBuilder with a second argument of true, the same
		// call used for every static asset in this method.
		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(urlBuilder.build("/css/jeux/reset.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");

		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(urlBuilder.build("/css/jeux/jquery-ui.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(urlBuilder.build("/css/jeux/photoswipe.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(urlBuilder.build("/css/jeux/default-skin/default-skin.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(urlBuilder.build("/css/jeux/commun_jeux.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");

		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(urlBuilder.build("/css/jeux/jeu_mise_en_ordre.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");

        // The gallery JSON is always written inline in the head, including when galleryItems is
        // null and no slideshow exists. What it contains in that case is up to getGalleryJson.
        buffer.append("<script>");
	    buffer.append(getGalleryJson(galleryItems));
        buffer.append("</script>\n");

		// Script order matters. jQuery must load before jQuery UI, touch-punch extends jQuery UI,
		// and puzzle.min.js comes last so it can use both jQuery and PhotoSwipe.
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jquery.min.js", true));
		buffer.append("\"></script>\n");

		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jeux/jquery-ui.min.js", true));
		buffer.append("\"></script>\n");

		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jeux/jquery.ui.touch-punch.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jeux/photoswipe.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jeux/photoswipe-ui-default.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(urlBuilder.build("/js/jeux/puzzle.min.js", true));
		buffer.append("\"></script>\n");

		buffer.append("</head>\n");
		buffer.append("<body class=\"");

		// The body class combines three parts: the style class (or fontSize_M), body_ plus the
		// lower-cased language, and the page class. For example, language "FR" with no provider
		// gives "fontSize_M body_fr page_dragndrop__mise-en-ordre".
		String bodyClass = "";
		if(bodyStyleProvider != null){
			bodyClass = bodyStyleProvider.getBodyClass();
		}
		else {
			bodyClass = "fontSize_M";
		}
		String language = I18n.getLanguage().toLowerCase();
		buffer.append(bodyClass + " body_"+language+" page_dragndrop__mise-en-ordre");
		buffer.append("\">\n");

		buffer.append("<div class=\"page_title_wrapper\">\n");
		buffer.append("<div class=\"page_title_text\">");
		buffer.append(title);
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"wrapper\">\n");

		// The start screen shows the slot 11 background, the intro text and a play link with href
		// "#".
		buffer.append("<div class=\"start_screen\">\n");
		buffer.append("<div class=\"page_image_container\" style=\"");
		String backgroundUrl = "background-image: url("+imgPath.build(backgroundSrc, true)+");";
		buffer.append(backgroundUrl);
		buffer.append("\">\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"start_screen_content_container\">\n");
		buffer.append("<div class=\"start_screen_text_wrapper\">\n");
		buffer.append("<div class=\"start_screen_text\">");
		buffer.append(introText);
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"start_screen_play_wrapper\">\n");
		buffer.append("<a class=\"button_play\" href=\"#\">");
		buffer.append(startLibelle);		
		buffer.append("</a>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		// The game div's extra class comes from getDropElementName with the piece count (3, 4 or
		// 5), which lets the layout change with the number of pieces.
		buffer.append("<div class=\"game_wrapper\">\n");
		buffer.append("<div class=\"");
		buffer.append("game " + getDropElementName(nbElement));
		buffer.append("\">\n");

		// The help bubble repeats the same intro text shown on the start screen.
		buffer.append("<div class=\"puzzle_help\">\n");
		buffer.append("<span class=\"help_img\"></span>\n");
		buffer.append("<span class=\"help_text\">");
		buffer.append(introText);
		buffer.append("</span>\n");
		buffer.append("</div>\n");

        // ----------------------------------------------------------------------------------------------------	
        // DEFINITION DES ZONES BOITES A CASES A REMPLIR
        // ----------------------------------------------------------------------------------------------------	
		buffer.append("<div class=\"drop_zone_wrapper\">\n");
        
        // ---------------------------------------------------
		// ZONE 1
	    // ---------------------------------------------------
		buffer.append("<div id=\"drop_zone_1\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_1\" style=\"");
		// Zone 1 is tied to piece 1 through data-drag-piece="drag_piece_1", which matches the
		// piece's id below. Keep the zone number and the piece id aligned if you renumber
		// anything.
		String drop_zone_1_image = (dropZone1ImageSrc != null && dropZone1ImageSrc.length()>0)? "background-image: url("+ imgPath.build(dropZone1ImageSrc, true)+");" : "";
		buffer.append(drop_zone_1_image);
		buffer.append("\">\n");
		buffer.append("<div class=\"text_wrapper\">\n");
		buffer.append("<div class=\"text_drop_zone\">");
		buffer.append(labelLinkDropZone1);
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// ZONE 2	
	    // ---------------------------------------------------
		buffer.append("<div id=\"drop_zone_2\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_2\" style=\"");
		String drop_zone_2_image = (dropZone2ImageSrc != null && dropZone2ImageSrc.length()>0)? "background-image: url("+ imgPath.build(dropZone2ImageSrc, true)+");" : "";
		buffer.append(drop_zone_2_image);
		buffer.append("\">\n");
		buffer.append("<div class=\"text_wrapper\">\n");
		buffer.append("<div class=\"text_drop_zone\">");
		buffer.append(labelLinkDropZone2);		
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// ZONE 3
	    // ---------------------------------------------------
		buffer.append("<div id=\"drop_zone_3\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_3\" style=\"");
		String drop_zone_3_image = (dropZone3ImageSrc != null && dropZone3ImageSrc.length()>0)? "background-image: url("+ imgPath.build(dropZone3ImageSrc, true)+");" : "";
		buffer.append(drop_zone_3_image);
		buffer.append("\">\n");
		buffer.append("<div class=\"text_wrapper\">\n");
		buffer.append("<div class=\"text_drop_zone\">");
		buffer.append(labelLinkDropZone3);		
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// ZONE 4
	    // ---------------------------------------------------
		if (nbElement > 3) {
			// Zone 4 is written only for 4 or more pieces, and zone 5 only for 5. Their closing
			// tag has no trailing newline, unlike zones 1 to 3.
			buffer.append("<div id=\"drop_zone_4\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_4\" style=\"");
			String drop_zone_4_image = (dropZone4ImageSrc != null && dropZone4ImageSrc.length()> 0)? "background-image: url("+ imgPath.build(dropZone4ImageSrc, true)+");" : "";
			buffer.append(drop_zone_4_image);
			buffer.append("\">\n");
			buffer.append("<div class=\"text_wrapper\">\n");
			buffer.append("<div class=\"text_drop_zone\">");
			buffer.append(labelLinkDropZone4);		
			buffer.append("</div>\n");
			buffer.append("</div>\n");
			buffer.append("</div>");	
		}


		// ---------------------------------------------------
		// ZONE 5
	    // ---------------------------------------------------
		if (nbElement > 4) {
			buffer.append("<div id=\"drop_zone_5\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_5\" style=\"");
			String drop_zone_5_image = (dropZone5ImageSrc != null && dropZone5ImageSrc.length()>0)? "background-image: url("+ imgPath.build(dropZone5ImageSrc, true)+");" : "";
			buffer.append(drop_zone_5_image);
			buffer.append("\">\n");

			buffer.append("<div class=\"text_wrapper\">\n");
			buffer.append("<div class=\"text_drop_zone\">");
			buffer.append(labelLinkDropZone5);		

			buffer.append("</div>\n");
			buffer.append("</div>\n");
            buffer.append("</div>");
		}
		
		// Closes drop_zone_wrapper. The shadows, the pieces and the wrong-order box that follow
		// all go inside one drag_zone_wrapper, which is closed after the wrong-order box.
		buffer.append("</div>\n");

        // ----------------------------------------------------------------------------------------------------	
        // DEFINITION DES OMBRES DANS LES CASES VIDES
        // ----------------------------------------------------------------------------------------------------	
        buffer.append("<div class=\"drag_zone_wrapper\">\n");
        // ---------------------------------------------------
		// DEFINITION OMBRE 1 
	    // ---------------------------------------------------
        buffer.append("<div class=\"drag_shadow\" data-drag-piece=\"drag_piece_1\">\n");
        // Each piece has one empty shadow div carrying the same data-drag-piece value as its zone
        // and its piece. Shadows 4 and 5 follow the same count test as the zones.
        buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION OMBRE 2 
	    // ---------------------------------------------------
        buffer.append("<div class=\"drag_shadow\" data-drag-piece=\"drag_piece_2\">\n");
        buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION OMBRE 3 
	    // ---------------------------------------------------
        buffer.append("<div class=\"drag_shadow\" data-drag-piece=\"drag_piece_3\">\n");
        buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION OMBRE 4 
	    // ---------------------------------------------------
		if (nbElement > 3) {
			buffer.append("<div class=\"drag_shadow\" data-drag-piece=\"drag_piece_4\">\n");
			buffer.append("</div>");
		}

		// ---------------------------------------------------
		// DEFINITION OMBRE 5
	    // ---------------------------------------------------
		if (nbElement > 4) {
			buffer.append("<div class=\"drag_shadow\" data-drag-piece=\"drag_piece_5\">\n");
			buffer.append("</div>");
		}

        // ----------------------------------------------------------------------------------------------------	
        // DEFINITION DES PIECES A DEPLACER
        // ----------------------------------------------------------------------------------------------------	
        // ---------------------------------------------------
		// DEFINITION DU MORCEAU 1 
	    // ---------------------------------------------------
        String drag_piece_1_image = (piece1ImageExist)? "background-image: url("+ imgPath.build(piece1ImageSrc, true)+"), url("+urlBuilder.build("/images/jeux/item_bg.png", true)+");" : "";
		// A piece gets a style attribute only when its image flag is set. That style stacks two
		// backgrounds: the piece image on top of /images/jeux/item_bg.png. The label span is added
		// only for a non-empty label, so a piece with neither an image nor a label is an empty
		// div.
		buffer.append("<div id=\"drag_piece_1\" class=\"drag_piece\"");
        if(drag_piece_1_image.length()!=0){
        	buffer.append(" style=\"");
        	buffer.append(drag_piece_1_image);
        	buffer.append("\"");
        }
        buffer.append(">\n");
        if(linkPiece1!=null && linkPiece1.length()!=0){
			buffer.append("<span>");
			buffer.append(linkPiece1);	
			buffer.append("</span>");
        }
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION DU MORCEAU 2 
	    // ---------------------------------------------------
        String drag_piece_2_image = (piece2ImageExist)? "background-image: url("+ imgPath.build(piece2ImageSrc, true)+"), url("+urlBuilder.build("/images/jeux/item_bg.png", true)+");" : "";
		buffer.append("<div id=\"drag_piece_2\" class=\"drag_piece\"");
        if(drag_piece_2_image.length()!=0){
        	buffer.append(" style=\"");
        	buffer.append(drag_piece_2_image);
        	buffer.append("\"");
        }
        buffer.append(">\n");
        if(linkPiece2!=null && linkPiece2.length()!=0){
			buffer.append("<span>");
			buffer.append(linkPiece2);	
			buffer.append("</span>");
        }
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION DU MORCEAU 3 
	    // ---------------------------------------------------
        String drag_piece_3_image = (piece3ImageExist)? "background-image: url("+ imgPath.build(piece3ImageSrc, true)+"), url("+urlBuilder.build("/images/jeux/item_bg.png", true)+");" : "";
		buffer.append("<div id=\"drag_piece_3\" class=\"drag_piece\"");
        if(drag_piece_3_image.length()!=0){
        	buffer.append(" style=\"");
        	buffer.append(drag_piece_3_image);
        	buffer.append("\"");
        }
        buffer.append(">\n");
        if(linkPiece3!=null && linkPiece3.length()!=0){
			buffer.append("<span>");
			buffer.append(linkPiece3);	
			buffer.append("</span>");
        }
		buffer.append("</div>\n");

        // ---------------------------------------------------
		// DEFINITION DU MORCEAU 4 
	    // ---------------------------------------------------
		if (nbElement > 3) {
			// Pieces 4 and 5 are guarded by the same count tests as their zones and shadows. A
			// 4-piece game therefore always has matching zone, shadow and piece ids up to 4.
			String drag_piece_4_image = (piece4ImageExist)? "background-image: url("+ imgPath.build(piece4ImageSrc, true)+"), url("+urlBuilder.build("/images/jeux/item_bg.png", true)+");" : "";
			buffer.append("<div id=\"drag_piece_4\" class=\"drag_piece\"");
			if(drag_piece_4_image.length()!=0){
				buffer.append(" style=\"");
				buffer.append(drag_piece_4_image);
				buffer.append("\"");
			}
			buffer.append(">\n");
	        if(linkPiece4!=null && linkPiece4.length()!=0){
				buffer.append("<span>");
				buffer.append(linkPiece4);	
				buffer.append("</span>");
			}
			buffer.append("</div>");	
		}
		
        // ---------------------------------------------------
		// DEFINITION DU MORCEAU 5 
	    // ---------------------------------------------------
		if (nbElement > 4) {
			String drag_piece_5_image = (piece5ImageExist)? "background-image: url("+ imgPath.build(piece5ImageSrc, true)+"), url("+urlBuilder.build("/images/jeux/item_bg.png", true)+");" : "";
			buffer.append("<div id=\"drag_piece_5\" class=\"drag_piece\"");
			if(drag_piece_5_image.length()!=0){
				buffer.append(" style=\"");
				buffer.append(drag_piece_5_image);
				buffer.append("\"");
			}
			buffer.append(">\n");
			if(linkPiece5!=null && linkPiece5.length()!=0){
				buffer.append("<span>");
				buffer.append(linkPiece5);	
				buffer.append("</span>");
			}
			buffer.append("</div>");	
		}

        // ---------------------------------------------------
		// MESSAGE ERREUR DE RANGEMENT 
	    // ---------------------------------------------------
		buffer.append("<div class=\"bad_order_wrapper\">\n");
		buffer.append("<div class=\"bad_order\">\n");
		buffer.append("<div class=\"bad_order_content\">\n");
		buffer.append("<div class=\"bad_order_icon\">\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"bad_order_text\">");
		buffer.append(quizBadOrderText);		
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		// Closes drag_zone_wrapper. The quit button and the success box that follow are still
		// inside the game div.
		buffer.append("</div>\n");
		buffer.append("<div class=\"puzzle_navigation_button_wrapper\">\n");
		buffer.append("<a class=\"button_quit\" onclick=\"");
		// Quit navigates through jsGo.go('goBack') rather than through a link href.
		String actionQuit = "javascript:jsGo.go('goBack')";
		buffer.append(actionQuit); 
		buffer.append("\">");
		//On affiche en texte les libellés
		buffer.append("<span>"+ quitLibelle +"</span>");
		buffer.append("</a>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"bravo  animated  rubberBand\">\n");
		// The success text goes into the data-quiz attribute, not into the element's content, so
		// it is shown only if the page script reads that attribute.
		buffer.append("<div class=\"game-result-wrapper\" data-quiz=\"");
		buffer.append(quizBravoLibelle);
		buffer.append("\"></div>\n");
		buffer.append("</div>\n");

		buffer.append("</div>\n");
		buffer.append("</div>\n");

		// The end screen follows the game_wrapper. Its image has a style only when the slot 12
		// name is non-empty, and it stacks that image over /images/jeux/end_image_bg.png.
		buffer.append("<div class=\"end_wrapper\">\n");
		buffer.append("<div class=\"end_image\"");
		String endUrl = "";
		if (endSrc != null) {
			if (endSrc.length() != 0) {
				endUrl = "background-image: url("+imgPath.build(endSrc, true)+"), url("+urlBuilder.build("/images/jeux/end_image_bg.png", true)+");";
				buffer.append(" style=\"");
				buffer.append(endUrl);
				buffer.append("\"");
			}
		}
        buffer.append(">\n");
        
        buffer.append("<a class=\"");
        // With a slideshow, the link gets the end_image_loupe class and an onclick built by
        // getPhotoSwipeScript from the same slides. Without one, it gets display_none and no
        // handler.
        buffer.append(hasDiapo ? "end_image_loupe" : "display_none");
        buffer.append("\"");
        if (hasDiapo){
            buffer.append(" onclick=\"");
            buffer.append(getPhotoSwipeScript(galleryItems));
            buffer.append("\"");
        }
        buffer.append(">\n");
        buffer.append("</a>\n");

        buffer.append("</div>\n");
		buffer.append("<div class=\"puzzle_navigation_button_wrapper\">\n");
		
		buffer.append("<a class=\"button_replay\" onclick=\"");
		// Replay reloads this same page id through jsGo. The target string ends with
		// ApiConstants.QUERY_SUFFIX after an "&".
		String actionReplay = "javascript:jsGo.go('getInfoFoi?id="+pr.getId()+"&"+ApiConstants.QUERY_SUFFIX+"')";
		buffer.append(actionReplay); 
		buffer.append("\">");

		//On affiche en texte les libellés
		buffer.append("<span>"+ replayLibelle +"</span>");

		buffer.append("</a>\n");
		// Next navigates to the URL returned by the inherited getInfoUrl. Replay, just above,
		// reloads this page's id.
		buffer.append("<a class=\"button_next\" onclick=\"");	

		//On met l'action du bouton suivant
		String nextAction = "javascript:jsGo.go('"+getInfoUrl()+"')";
		buffer.append(nextAction); 
		buffer.append("\">");

		//On affiche en texte les libellés
		buffer.append("<span>"+ nextLibelle +"</span>");			

		buffer.append("</a>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		// Galerie PhotoSwipe
		buffer.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\">\n");
		buffer.append("<div class=\"pswp__bg\"></div>\n");
		buffer.append("<div class=\"pswp__scroll-wrap\">\n");
		buffer.append("<div class=\"pswp__container\">\n");
		buffer.append("<div class=\"pswp__item\"></div>\n");
		buffer.append("<div class=\"pswp__item\"></div>\n");
		buffer.append("<div class=\"pswp__item\"></div>\n");
		buffer.append("<a class=\"puzzle_close\" onclick=\"javascript:destroyPuzzlePhotoSwipe();\">\n");
		buffer.append("</a>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"pswp__ui pswp__ui--hidden\">\n");
		buffer.append("<div class=\"pswp__top-bar\">\n");
		buffer.append("<div class=\"pswp__counter\"></div>\n");
		buffer.append("<button class=\"pswp__button pswp__button--close\" title=\"Close (Esc)\"></button>\n");
		buffer.append("<button class=\"pswp__button pswp__button--share\" title=\"Share\"></button>\n");
		buffer.append("<button class=\"pswp__button pswp__button--fs\" title=\"Toggle fullscreen\"></button>\n");
		buffer.append("<button class=\"pswp__button pswp__button--zoom\" title=\"Zoom in/out\"></button>\n");
		buffer.append("<div class=\"pswp__preloader\">\n");
		buffer.append("<div class=\"pswp__preloader__icn\">\n");
		buffer.append("<div class=\"pswp__preloader__cut\">\n");
		buffer.append("<div class=\"pswp__preloader__donut\"></div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\">\n");
		buffer.append("<div class=\"pswp__share-tooltip\"></div>\n");
		buffer.append("</div>\n");
		buffer.append("<button class=\"pswp__button pswp__button--arrow--left\" title=\"Previous (arrow left)\">\n");
		buffer.append("</button>\n");
		buffer.append("<button class=\"pswp__button pswp__button--arrow--right\" title=\"Next (arrow right)\">\n");
		buffer.append("</button>\n");
		buffer.append("<div class=\"pswp__caption\">\n");
		buffer.append("<div class=\"pswp__caption__center\"></div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		// The game starts on document ready, after all the zones, shadows and pieces above already
		// exist. preventGhostClick(500) runs before initJeu_dragndrop__mise_en_ordre.
		buffer.append("<script>\n");
		  buffer.append("        $(document).ready(function() {\n");
		  buffer.append("            preventGhostClick(500);\n");
		  buffer.append("            initJeu_dragndrop__mise_en_ordre();\n");
		  buffer.append("        });\n");
		buffer.append("    </script>\n");
		buffer.append("</body>");

		buffer.append("</html>\n");		
		
        // The result carries the finished HTML together with the original pageRequest argument.
        return new RenderResult(buffer.toString(), pageRequest);
    }
}
