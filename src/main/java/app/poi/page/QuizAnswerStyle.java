/*
 * Renders the answer page of a quiz as one complete HTML document for a POI page request. style
 * reads the "answer" request parameter. From it, the method picks the diaporama slot, the
 * fullscreen slot, the media attributes and the description text from the page, using either the
 * good-answer getters or the wrong-answer getters keyed by an answer index. The chosen media
 * become list items, and slots whose file is diaporama.swf are loaded and decoded into slide
 * lists. Boolean flags derived from these steps then decide which script blocks and markup are
 * appended to a StringBuffer, which is returned inside a RenderResult.
 */
package app.poi.page;

import core.content.AppContext;
import app.core.api.ApiConstants;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import core.content.page.Attributes;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import core.content.index.ContentIndex;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.links.UrlBuilder;
import core.style.BodyStyleProvider;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Declared abstract, so only a subclass can be instantiated and used as this style.
 */
abstract public class QuizAnswerStyle extends SettingsBase
{
    public QuizAnswerStyle()
    {
    }
    
    /**
     * All decisions about media and slideshows are made before any markup is written; the flags
     * computed in that first part must stay in step with the script blocks and markup that depend
     * on them.
     */
    @Override
    public PageResult style(Document page, ContextTypes.RenderInput context) throws RenderException
    {
        // The render input must be a RequestContext, otherwise this cast throws
        // ClassCastException; every later service is fetched from it by class.
        RequestContext reqContext = (RequestContext)context;
        AppContext appContext = reqContext.get(AppContext.class);
        
        // The content index is passed to every MediaAnswer built below.
        ContentIndex contentIndex = appContext.getContentIndex();
        
        // The request parameters arrive as a raw Map; the answer value is cast to String, so a
        // non-String value would throw ClassCastException.
        Map params = reqContext.get(Map.class);
        String answerValue = (String)params.get("answer");
        
        // The page must be a PageRequest; its id, attributes, text slots and fragment slots feed
        // every later step.
        PageRequest poi = (PageRequest)page;
        // Only a flag of 1 takes the correct-answer branch. Every other value goes down the
        // wrong-answer path; a missing parameter throws NullPointerException.
        int answer = parseGoodFlag(answerValue);
        // The page's own description is the default and survives only if neither branch below
        // replaces it, for example when the answer index is neither 1 nor 2.
        String description = poi.getDescription();
        int idx_poi_diapo;
        int idx_poi_fs;
        
        // Stays null when no media attributes are found; the item list is then built as an empty
        // list instead.
        MediaAnswer answer_medias = null;

        // on ajoute la reponse le diaporama de fond du quiz
        if (answer == 1)
        {
            // The good answer uses its own dedicated slot, media and description getters,
            // independent of any answer index.
            idx_poi_diapo = getGoodDiaporamaSlot();
            idx_poi_fs = getGoodFullscreenSlot();
            answer_medias = new MediaAnswer(poi.getId(), poi.getAttributes(getGoodMediaIndex()), contentIndex);
            // Unlike the wrong-answer paths, this replaces the description unconditionally, with
            // no fallback when the text is empty.
            description = poi.getTextSlot(getGoodDescriptionIndex()).getText();
        }
        else
        {
            // The answer string is mapped to an index that selects the per-answer slots; only
            // indexes 1 and 2 change the media and description below.
            int answerIndex = toAnswerIndex(answerValue);
            idx_poi_diapo = getDiaporamaSlot(answerIndex);
            idx_poi_fs = getFullscreenSlot(answerIndex);
            
            if (answerIndex == 2)
            {
                // Index 2 prefers the wrong-POI media and falls back to the generic wrong media
                // when that yields null or an empty MediaAnswer; for example, wrong-POI attributes
                // that hold no media give size 0, so the generic wrong attributes are tried next.
                Attributes quizparams = poi.getAttributes(getWrongPoiMediaIndex());
                if (quizparams != null)
                    answer_medias = new MediaAnswer(poi.getId(), quizparams, contentIndex);

                if (answer_medias == null  || answer_medias.size() == 0)
                {
                    quizparams = poi.getAttributes(getWrongMediaIndex());
                    if (quizparams != null)
                        answer_medias = new MediaAnswer(poi.getId(), quizparams, contentIndex);
                }

                // The description uses the same two-step fallback: a null or empty wrong-POI text
                // is replaced by the generic wrong text.
                description = poi.getTextSlot(getWrongPoiDescriptionIndex()).getText();
                if (description == null || description.length() == 0)
                    description = poi.getTextSlot(getWrongDescriptionIndex()).getText();
            }
            
            if (answerIndex == 1)
            {
                // Index 1 uses only the generic wrong media and description, with no fallback;
                // null attributes leave answer_medias null.
                Attributes quizparams = poi.getAttributes(getWrongMediaIndex());
                if (quizparams != null)
                    answer_medias = new MediaAnswer(poi.getId(), quizparams, contentIndex);

                description = poi.getTextSlot(getWrongDescriptionIndex()).getText();
            }
        }

        // Slots are fetched by the indexes chosen above; either may be null, which the file-name
        // checks below treat as having no slideshow.
        FragmentSlot poi_diapo = poi.getSlot(idx_poi_diapo);
        FragmentSlot poi_fs = poi.getSlot(idx_poi_fs);

        // on construit la liste des média
        List<MediaListBuilder.ListItem> items = answer_medias != null ? buildItems(answer_medias, reqContext) : new ArrayList<MediaListBuilder.ListItem>();
        
        // on lit le diaporama dans tous les cas
        enabled = true;

        // The bottom-button section later queries isEnabled, isSelected and getCurrentUrl after
        // this update, and the update runs after enabled has been set to true.
        updateCurrent(poi, getPageCode());
        // Both flags are computed once from the item list and reused for the inline data scripts
        // and for the external player script includes.
        boolean hasAudio = hasAudio(items);
        boolean hasVideo = hasVideo(items);

        // Default pause for the thumbnail slideshow; it is kept when there is no slideshow or only
        // one slide.
        final int defaultDelay = 3000;
        
        // The title is passed through addNonBreakingSpaces and then written as-is into the
        // page_title div.
        String poiTitle = SlideshowRenderer.addNonBreakingSpaces(poi.getTitle());
        String poiId = poi.getId();
        // Two URL builders are used: assetsUrl from the ResourceLoader builds the CSS and JS
        // paths, while controllerUrl from the context is handed to loadSlides.
        ResourceLoader loader = reqContext.get(ResourceLoader.class);
        UrlBuilder assetsUrl = loader.getUrlBuilder();
        UrlBuilder controllerUrl = reqContext.get(UrlBuilder.class);
        // May be null; the body class then falls back to fontSize_M.
        BodyStyleProvider bodyStyle = reqContext.get(BodyStyleProvider.class);

        List<SlideshowRenderer.Slide> slideshow = null;
        ArchiveFile diaporama = null;
        
        // A slideshow is loaded only when the slot's file name is exactly diaporama.swf; the null
        // and length checks before equals make a missing slot or name skip loading.
        if (poi_diapo != null && poi_diapo.getFileName() != null && poi_diapo.getFileName().length() != 0
                && poi_diapo.getFileName().equals("diaporama.swf"))
        {
            diaporama = loader.loadDiaporama(poi_diapo.getFileName());
            // The archive must decode with the slot's key before slides are read; a failed decode
            // aborts rendering with code 3 instead of producing a partial page.
            if (!diaporama.decode(poi_diapo.getKey()))
                throw new RenderException(3, "poi diaporama can't be decoded");
            
            slideshow = loadSlides(diaporama, controllerUrl);
        }
        
        int delay = defaultDelay;
        // For example, one slide keeps delay at 3000, while three slides take the delay from the
        // archive; diaporama is non-null whenever slideshow is, because both are set in the same
        // block.
        if (slideshow != null && slideshow.size() > 1)
            delay = getPauseDelay(diaporama);
        // hasSlideshow needs at least one slide, whereas hasFSDiapo below becomes true as soon as
        // the fullscreen archive loads and decodes, even if it yields no slides.
        boolean hasSlideshow = (slideshow != null && slideshow.size() > 0);
        
        List<SlideshowRenderer.Slide> fullSlideshow = null;
        boolean hasFSDiapo = false;
        
        if (poi_fs != null && poi_fs.getFileName() != null && poi_fs.getFileName().length() != 0
                && poi_fs.getFileName().equals("diaporama.swf"))
        {
            // Same load-then-decode sequence as the thumbnail slideshow, with its own error
            // message; no pause delay is derived for the fullscreen set.
            ArchiveFile fsDiaporama = loader.loadDiaporama(poi_fs.getFileName());
            if (!fsDiaporama.decode(poi_fs.getKey()))
                throw new RenderException(3, "poi diaporama fs can't be decoded");
            
            fullSlideshow = loadSlides(fsDiaporama, controllerUrl);
            hasFSDiapo = true;
        }
        
        // build HTML
        StringBuffer html = new StringBuffer();

        // begin html
        html.append("<!doctype html>\n");
        // The lang attribute is fixed to fr, while the body class further down uses the language
        // reported by I18n.
        html.append("<html lang=\"fr\">\n");

        // head
        html.append("<head>\n");
        html.append("<meta charset=\"UTF-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        // Stylesheets are linked before any script; every asset URL is built with the same boolean
        // argument.
        html.append("<link type=\"text/css\" href=\"").append(assetsUrl.build("/css/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
        html.append("<link type=\"text/css\" href=\"").append(assetsUrl.build("/css/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");

        // JavaScript
        html.append("<script>").append(buildFlagsScript(hasSlideshow, hasFSDiapo, hasAudio)).append("</script>\n");

        // diapo swipe
        if (hasSlideshow)
        {
            // Written only when at least one slide exists, carrying the slide list and the delay
            // chosen above.
            html.append("<script>").append(buildThumbScript(slideshow, delay)).append("</script>");
        }
        if (hasFSDiapo)
        {
            // Written whenever the fullscreen archive decoded, independent of the thumbnail
            // slideshow.
            html.append("<script>").append(buildFullscreenScript(fullSlideshow)).append("</script>");
        }

        // This inline block precedes the briravio_audio.min.js include, so whatever it declares
        // already exists when that external script runs.
        if (hasAudio)
        {
            html.append("<script>").append(buildAudioScript(items)).append("</script>");
        }

        // script audio
        if (hasAudio)
        {
            html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/briravio_audio.min.js", true)).append("\"></script>");
        }
        
        // jQuery is loaded before jquery.tap, briravio and the $(document).ready call at the end of
        // the body, all of which use it.
        html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/jquery.min.js", true)).append("\"></script>\n");
        // The swiper script is included on every page, even when no slideshow is shown.
        html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/swiper.min.js", true)).append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/jquery.tap.min.js", true)).append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/briravio.min.js", true)).append("\"></script>\n");
        html.append("</head>\n");

        // body
        html.append("<body id=\"id_page_quiz_answer\" "
                + "class=\"").append((bodyStyle != null ? bodyStyle.getBodyClass() : "fontSize_M") + " page_quiz_answer body_" + I18n.getLanguage().toLowerCase() + " body_with_bottom_button_wrapper").append("\" "
                + "ontouchstart=\"\">\n");

        // body background
        html.append("<div class=\"body_background_wrapper\">\n");
        html.append("<div class=\"body_background\">\n");
        html.append("</div>\n");
        html.append("</div>\n");

        // This wrapper stays open through the main content, the button wrapper, the menu and the
        // fullscreen swiper, and is closed just before the video scripts.
        html.append("<div class=\"wrapper\">\n");

        // main content
        html.append("<div class=\"main_content\">\n");
        
        // titre
        html.append("<div class=\"page_title_wrapper\">\n");
        html.append("<div class=\"page_title\">").append(poiTitle).append("</div>\n");
        html.append("</div>\n");

        // The header wrapper holds the thumbnail swiper, the zoom link and the quiz label, and is
        // closed after the label.
        html.append("<div class=\"header_wrapper\">\n");

        // diaporama
        if (hasSlideshow)
        {
            html.append("<div class=\"swiper-container\" style=\"");
            // In CSS, percentage padding is relative to the container's width, so this value sets
            // the container's height as a ratio of its width.
            html.append("padding-bottom: " + getProgressPercent(slideshow) + "%;");
            html.append("\">\n");
            html.append("<div class=\"swiper-wrapper\">\n");
            
            ListIterator<SlideshowRenderer.Slide> it = slideshow.listIterator();
            while (it.hasNext())
            {
                SlideshowRenderer.Slide diapo = it.next();

                html.append("<div class=\"swiper-slide\">\n");

                // The legend block is written only for a non-empty legend; the image is written
                // for every slide.
                if (diapo.legend != null && diapo.legend.length() != 0)
                {
                    html.append("<div class=\"swiper-legende\">\n");
                    html.append("<div class=\"swiper-legende-text\">").append(diapo.legend).append("</div>\n");
                    html.append("</div>");
                }
                
                html.append("<img src=\"").append(diapo.src).append("\">");
                html.append("</div>\n");
            }

            html.append("</div>\n");
            // The pagination starts hidden through the display_none class.
            html.append("<div class=\"swiper-pagination  display_none\">\n");
            html.append("<div class=\"clear\"></div>\n");
            html.append("</div>\n");
            html.append("</div>");
        }
        
        // The zoom link is written even without a slideshow; it starts hidden and opens the
        // fullscreen view using the body id.
        html.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_quiz_answer');\">\n");
        html.append("</a>\n");

        // etiquette
        html.append("<div class=\"quiz_mot_wrapper quiz_mot_gagne\">\n"); 

        // The outer wrapper always carries quiz_mot_gagne; only the inner div switches between
        // quiz_mot_gagne and quiz_mot_perdu, depending on whether the flag was 1.
        html.append("<div class=\"").append((answer == 1) ? "quiz_mot quiz_mot_gagne" : "quiz_mot quiz_mot_perdu").append("\">\n");
        html.append("                        Bravo&nbsp;!\n");
        html.append("                    ").append("</div>\n");
        html.append("</div>\n");
        html.append("</div>\n");

        html.append("<div class=\"liste  colonnes-2\">\n");

        // Each item is checked against the three item types with separate instanceof tests, so an
        // item of any other type produces no markup.
        if (items != null && items.size() != 0)
        {
            ListIterator<MediaListBuilder.ListItem> it = items.listIterator();
            while(it.hasNext())
            {
                MediaListBuilder.ListItem li = it.next();

                // items POI
                if (li instanceof MediaListBuilder.PoiItem)
                {
                    // A POI item links through jsGo.go to its info URL and gets an id built from
                    // its name; the background image and text line are written only when iconUrl
                    // and sortKey are non-null.
                    html.append("<a id=\"").append("liste_item_" + ((MediaListBuilder.PoiItem)li).name).append("\" class=\"").append("liste_item " + li.description).append("\" href=\"").append("javascript:jsGo.go('" + ((MediaListBuilder.PoiItem)li).infoUrl + "')").append("\">\n");
                    html.append("<div class=\"liste_item_image\"");
                    if (((MediaListBuilder.PoiItem)li).iconUrl != null)
                    {
                        html.append(" style=\"");
                        html.append("background-image: url(" + ((MediaListBuilder.PoiItem)li).iconUrl + ");");
                        html.append("\"");
                    }
                    html.append(">\n");
                    html.append("<div class=\"liste_item_image_fix\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"liste_item_highlight\"></div>\n");
                    html.append("<div class=\"icon_visited\"></div>\n");
                    html.append("<div class=\"liste_item_icone_container\">\n");
                    html.append("<div class=\"liste_item_icone\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"liste_item_text\">\n");
                    if (((MediaListBuilder.PoiItem)li).sortKey != null)
                    {
                        html.append("<div class=\"liste_item_text_line\">").append(((MediaListBuilder.PoiItem)li).sortKey).append("</div>");
                    }
                    html.append("</div>\n");
                    html.append("</a>");
                }
                
                // item vidéo
                if (li instanceof MediaListBuilder.VideoItem)
                {
                    // A video item's anchor has href # and calls camPlayVideo with the item's
                    // index, which ties it to the video list script written near the end of the
                    // body.
                    html.append("<a class=\"").append("liste_item liste_button_action_video " + li.description).append("\" href=\"#\" onclick=\"").append("javascript:camPlayVideo(this," + ((MediaListBuilder.VideoItem)li).index + ");").append("\">\n");
                    html.append("<div class=\"liste_item_image\"");
                    if (((MediaListBuilder.VideoItem)li).posterUrl != null)
                    {
                        html.append(" style=\"");
                        html.append("background-image: url(" + ((MediaListBuilder.VideoItem)li).posterUrl + ");");
                        html.append("\"");
                    }
                    html.append(">\n");
                    html.append("<div class=\"liste_item_image_fix\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"liste_item_highlight\"></div>\n");
                    html.append("<div class=\"icon_visited\">\n");
                    html.append("</div>\n");
                    html.append("<div class=\"liste_item_icone_container\">\n");
                    html.append("<div class=\"liste_item_icone\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"liste_item_text\">\n");
                    html.append("<div class=\"liste_item_text_line\">").append(((MediaListBuilder.VideoItem)li).sortKey).append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"icon_visited\"></div>\n");
                    html.append("</a>");
                }
                
                // item audio
                if (li instanceof MediaListBuilder.AudioItem)
                {
                    // The container id audio_player_N uses the same index that the play/pause link
                    // passes to playPausePlayerAudio; the progress range runs from 0 to 100 in
                    // steps of 1, and the time starts at 00:00.
                    html.append("<div id=\"").append("audio_player_" + ((MediaListBuilder.AudioItem)li).index).append("\" class=\"").append("audio_player_container " + li.description).append("\">\n");
                    html.append("<div class=\"audio_player_wrapper\">\n");
                    html.append("<div class=\"audio_player_info\">\n");
                    html.append("<div class=\"audio_player_info_container\">\n");
                    html.append("<div class=\"audio_player_title\">").append(((MediaListBuilder.AudioItem)li).sortKey).append("</div>\n");
                    html.append("<div class=\"audio_player_progressbar_wrapper\">\n");
                    html.append("<div class=\"audio_player_progressbar_total\">\n");
                    html.append("<div class=\"audio_player_progressbar_current\">\n");
                    html.append("</div>\n");
                    html.append("<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"audio_player_time_wrapper\">\n");
                    html.append("<span class=\"audio_player_time_total\">00:00</span>\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<a class=\"audio_player_play_pause_button\" onclick=\"").append("javascript:playPausePlayerAudio(" + ((MediaListBuilder.AudioItem)li).index + ");").append("\">\n");
                    html.append("<div class=\"audio_player_play_pause_button_fix\">\n");
                    html.append("</div>\n");
                    html.append("</a>\n");
                    html.append("</div>\n");
                    html.append("</div>");
                }
            }
        }
        
        // Closes the list container opened before the item loop.
        html.append("</div>\n");

        // description
        if (description != null)
        {
            // Written only when non-null; an empty string still yields an empty description div,
            // and the text is inserted as raw markup.
            html.append("<div class=\"description\">").append(description).append("</div>");
        }
        
        html.append("</div>\n");
        
        // button wrapper
        if (isEnabled() || isSelected())
        {
            html.append("<div class=\"bottom_button_wrapper\">\n");
            html.append("<div class=\"bottom_button_container\">\n");
            // The replay link reloads getInfoFoi for this page id with the current time as TS, so
            // each render produces a distinct URL; the API query suffix and noSound=1 are
            // appended.
            html.append("<a class=\"bottom_button  bottom_button_retour\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + poi.getId() + "&TS=" + System.currentTimeMillis() + "&" + ApiConstants.QUERY_SUFFIX
+ "&noSound=1')").append("\">\n");
            html.append("<span>" + I18n.getString("game.replay.button.text") + "</span>\n");
            html.append("</a>\n");

            // The continue button is added only when isSelected holds and points at getCurrentUrl.
            if (isSelected())
            {
                // suivant
                html.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"").append("javascript:jsGo.go('" + getCurrentUrl() + "')").append("\">");
                html.append("<span>" + I18n.getString("poi.next") + "</span>").append("</a>");
            }
            html.append("</div>\n");
            html.append("</div>");
        }
        
        // shortcuts
        html.append("<nav class=\"main_menu  main_menu_3 \">\n");
        // Each menu entry always gets its class and label, but gets an href only when its matching
        // check passes; otherwise it is an anchor that does not navigate.
        html.append("<a class=\"").append(getMenuItemStyle(reqContext)).append("\"");
        if (canShow(reqContext))
        {
            html.append(" href=\"").append("javascript:jsGo.go('getHomePage')").append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>").append(I18n.getString("menu.home.title")).append("</span>\n");
        html.append("</a>\n");
        html.append("<a class=\"").append(getMenuItemClass(reqContext)).append("\"");
        if (hasSession(reqContext))
        {
            html.append(" href=\"").append("javascript:jsGo.go('getMapPage')").append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>").append(I18n.getString("menu.map.title")).append("</span>\n");
        html.append("</a>\n");
        // The third entry's class and link both depend on this page's id as well as on the request
        // context.
        html.append("<a class=\"").append(getActiveMenuClass(poiId, reqContext)).append("\"");
        if (isSessionDifferent(poiId, reqContext))
        {
            html.append(" href=\"").append(getHomeLink(reqContext)).append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>").append(I18n.getString("menu.steps.title")).append("</span>\n");
        html.append("</a>\n");
        html.append("<div class=\"clear\"></div>\n");
        html.append("</nav>\n");

        // swiper plein-écran
        if (hasFSDiapo)
        {
            // The fullscreen swiper starts hidden with an empty slide wrapper; its zoom-out link
            // calls closeDiaporamaFullscreen with the body id.
            html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            html.append("<div class=\"swiper-wrapper\"></div>\n");
            html.append("<div class=\"swiper-pagination\"></div>\n");
            html.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_quiz_answer');\">\n");
            html.append("</a>\n");
            html.append("</div>");
        }
        
        // Closes the outer wrapper div.
        html.append("</div>\n");
        

        // video
        if (hasVideo)
        {
            // The video list script is placed before briravio_video.min.js and inside the body,
            // after the list markup it refers to by index.
            html.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            // Emitted after the list markup, so the item indexes it uses match anchors that
            // already exist in the page.
            html.append(buildVideoListScript(items));
            html.append("</script>");
        }
        
        if (hasVideo)
        {
            // Included after the inline video list script, so that script has already run when
            // this file loads.
            html.append("<script type=\"text/javascript\" src=\"").append(assetsUrl.build("/js/briravio_video.min.js", true)).append("\"></script>");
        }
        
        // The ready handler reads hasDiapo, diapoDelai, hasFS and hasAudio as page-level script
        // variables, so the inline head scripts must declare them; the audio player and progress
        // bar taps are initialised only when hasAudio is true.
        html.append(
                "<script>\n" + 
        		"        $(document).ready(function() {\n" +
                "            preventGhostClick(500);\n" +
        		"            if (hasDiapo)\n" +
        		"                initDiaporamaThumb('id_page_quiz_answer', diapoDelai, hasFS);\n" + 
        		"            displayBottomButtonWrapperScroll('id_page_quiz_answer');\n" + 
        		"            displayQuitMot('id_page_quiz_answer');\n" +
        		"            if (hasAudio) {\n" +
        		"                initPlayerAudio();\n" +
        		"                bindProgressbarTap();\n" +
        		"            }\n" +
        		"        });\n" + 
        		"    </script>\n");

        // close html
        html.append("</body>\n");
        html.append("</html>\n");

        // The result pairs the finished markup with the original page object.
        return new RenderResult(html.toString(), page);
    }
}
