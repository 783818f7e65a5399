/*
 * Renders a quiz page as one complete HTML document string, built from a PageRequest and the
 * request context. The style method first gathers its inputs: media items from the page answers,
 * optional slideshow slides from up to two archive slots, and presence flags from the request
 * parameter map. It then appends the head, body, media list, three quiz buttons, bottom buttons,
 * menu and closing scripts into one StringBuffer in a fixed order. Inherited QuizAnswers state is
 * set at the start, through the enabled field and updateCurrent, before the isEnabled, isSelected
 * and getCurrentUrl calls that decide the bottom buttons. Each jsGo.go link built from data passes
 * its URL through jsUrlArg.
 */
package app.poi.page;

import core.content.AppContext;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import core.content.index.ContentIndex;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.render.ContextTypes.RenderInput;
import core.content.links.UrlBuilder;
import app.core.engine.url.render.QuizPageRenderer;
import core.runtime.log.Logger;
import core.style.BodyStyleProvider;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Style generique d une page de type Quiz

public class QuizPageStyle extends QuizAnswers {
    /**
     * Works in one pass: read inputs, load slides, reduce flags, then append markup top to bottom.
     * A failed slide decode throws RenderException with code 3 before any markup is built, so the
     * caller never receives a partial page.
     */
    @Override
    public PageResult style(Document content, RenderInput renderInput) throws RenderException {

        // renderInput must be a RequestContext, or this cast throws ClassCastException. The
        // context is then looked up by class for AppContext, ResourceLoader, UrlBuilder,
        // BodyStyleProvider and the parameter Map.
        RequestContext context = (RequestContext) renderInput;
        AppContext appContext = context.get(AppContext.class);
        ContentIndex source = appContext.getContentIndex();

        // content must be a PageRequest; its id is also kept as PageId for the third menu item.
        PageRequest page = (PageRequest) content;
        // The answers combine the page id, its attributes at index 1 and the content index;
        // buildItems turns them into the mixed list of POI, video and audio items drawn further
        // down.
        MediaAnswer answers = new MediaAnswer(page.getId(), page.getAttributes(1), source);

        // les PJ pour creation du diaporama
        FragmentSlot slot1 = page.getSlot(1);
        // Slot 1 feeds the inline slideshow and slot 2 the fullscreen slideshow; either may be
        // null, which the checks below allow.
        FragmentSlot slot2 = page.getSlot(2);

        // This list drives three things: the hasAudio and hasVideo flags, the media list markup,
        // and the audio and video scripts.
        List<MediaListBuilder.ListItem> itemList = buildItems(answers, context);

        // activation boutons espace quiz
        enabled = true;
        // These two steps run before the bottom-button block reads isEnabled, isSelected and
        // getCurrentUrl, so they must stay ahead of it.
        this.updateCurrent(page, 5);

        // flags choix liste
        boolean hasAudio = hasAudio(itemList);
        // Both flags are computed once and reused: hasAudio in the head for the flags and audio
        // scripts, hasVideo only at the end of the body for the video scripts.
        boolean hasVideo = hasVideo(itemList);

        // donnees page
        String StrTitle = SlideshowRenderer.addNonBreakingSpaces(page.getTitle());
        String StrDescription = page.getDescription();

        // PageId decides both the CSS class and the link of the third menu item.
        String PageId = page.getId();

        // ressources
        ResourceLoader loader = context.get(ResourceLoader.class);

        // styles
        UrlBuilder Url = loader.getUrlBuilder();
        // There are two URL builders. The loader's builder makes the static CSS and JS URLs, while
        // the context's builder is passed to loadSlides.
        UrlBuilder apiUrl = context.get(UrlBuilder.class);

        // BodyStyle
        BodyStyleProvider bodyStyle = context.get(BodyStyleProvider.class);

        // ouverture et exctraction des formats possibles
        ArchiveFile swf = null;

        // lire le swf du diaporama
        List<SlideshowRenderer.Slide> slides = null;
        // the slideshow is only read when slot 1 names exactly diaporama.swf. The null check has
        // to come first so that getFileName() is never called on a null slot. A missing slot or any
        // other file name leaves slides null, and the page renders without a slideshow.
        if (slot1 != null && slot1.getFileName() != null && slot1.getFileName().length() != 0 && slot1.getFileName().equals("diaporama.swf")) {

            // The archive is loaded by the slot's file name and must be decoded with the slot key
            // before loadSlides can read it.
            swf = loader.loadDiaporama(slot1.getFileName());

            if (swf.decode(slot1.getKey())) {
                slides = loadSlides(swf, apiUrl);
            } else {
                // A decode failure aborts the whole render with code 3 instead of falling back to
                // a page without a slideshow.
                throw new RenderException(3, "poi diaporama can't be decoded");
            }
        }

        // recuperer le delai de diaporama
        int duree = 3000; // au cas ou ?
        // The pause delay is read from the archive only when there are two or more slides. With 4
        // slides the delay comes from getPauseDelay(swf); with 0 or 1 slide the 3000 default
        // stays. The value reaches the page only through buildThumbScript.
        if (slides != null && slides.size() > 1)
            duree = getPauseDelay(swf);

        // flag diaporama
        boolean hasDiapo = false;

        // hasDiapo needs at least one slide, so an archive that decodes to an empty list renders
        // neither the swiper nor the thumbnail script.
        if (slides != null && slides.size() > 0)
            hasDiapo = true;

        // pareil pour lire le FS diaporama
        List<SlideshowRenderer.Slide> fsSlides = null;
        boolean hasFS = false;
        // Same file name test as slot 1, but the fullscreen slides come from slot 2's own archive
        // and key.
        if (slot2 != null && slot2.getFileName() != null && slot2.getFileName().length() != 0 && slot2.getFileName().equals("diaporama.swf")) {

            ArchiveFile fsSwf = loader.loadDiaporama(slot2.getFileName());

            if (fsSwf.decode(slot2.getKey())) {
                fsSlides = loadSlides(fsSwf, apiUrl);
                // hasFS becomes true as soon as decoding succeeds, even if fsSlides is empty,
                // whereas hasDiapo needs at least one slide. hasFS controls the fullscreen script
                // and the fullscreen container.
                hasFS = true;
            } else {
                throw new RenderException(3, "poi diaporama fs can't be decoded");
            }
        }

        // parameters
        Map<String, String> params = (Map<String, String>) context.get(Map.class);

        // Each parameter is reduced to "true" or "false" by presence alone. Any non-empty value,
        // even "0" or "false", becomes "true"; only null or "" becomes "false".
        String StrOnResume = params.get("onresume");
        if (StrOnResume == null || StrOnResume.length() == 0)
            StrOnResume = "false";
        else
            StrOnResume = "true";

        String StrPushed = params.get("pushed");
        if (StrPushed == null || StrPushed.length() == 0)
            StrPushed = "false";
        else
            StrPushed = "true";

        // gestion des messages geoloc
        // recup de la position (si pas dans swipe nav par exemple)
        String StrGeoloc = params.get("gb");
        // gb follows the same presence rule, so gb with any non-empty value marks the request as
        // geolocated.
        if (StrGeoloc == null || StrGeoloc.length() == 0)
            StrGeoloc = "false";
        else
            StrGeoloc = "true";

        // gestion des notifications
        // si pushed d'accord, si en swipe pas d'accord
        if (Boolean.parseBoolean(StrPushed) && !Boolean.parseBoolean(StrOnResume)
                && !Boolean.parseBoolean(StrGeoloc)) {

            // trace
            Logger.log(((QuizPageRenderer) loader.getUrlBuilder()).getPageId(loader.getName()));

        }

        // ---------------------------------------------------------------

        // construction de la page
        StringBuffer buffer = new StringBuffer();

        // quiz items
        String[][] quizLinks = this.getQuizAnswers(page, context);

        // The head order is CSS, then the inline flag and data scripts, then the library scripts,
        // so the inline flags script runs before any library file loads.
        buffer.append("<!doctype html>\n");
        buffer.append("<html lang=\"fr\">\n");

        buffer.append("<head>\n");
        buffer.append("<meta charset=\"UTF-8\">\n");
        buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(Url.build("/css/reset.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(Url.build("/css/layout.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");

        // flags
        buffer.append("<script>");
        // The flags script receives hasDiapo, hasFS and hasAudio but not hasVideo; video is
        // handled only by the scripts at the end of the body.
        buffer.append(this.buildFlagsScript(hasDiapo, hasFS, hasAudio));
        buffer.append("</script>\n");

        // images thumbnails
        if (hasDiapo) {
            buffer.append("<script>");
            // The thumbnail script carries the slide list and the delay read above.
            buffer.append(this.buildThumbScript(slides, duree));
            buffer.append("</script>");
        }

        // images fullscreen
        if (hasFS) {
            buffer.append("<script>");
            // The fullscreen slides reach the page only through this script; the fullscreen
            // container near the end of the body is emitted with an empty swiper-wrapper.
            buffer.append(this.buildFullscreenScript(fsSlides));
            buffer.append("</script>");
        }

        // ajout, si necessaire, le script : audio ou video
        if (hasAudio) {
            buffer.append("<script>");
            // The audio data script sits in its own block, before the block that loads the audio
            // library, so the data script comes first in the head.
            buffer.append(this.buildAudioScript(itemList));
            buffer.append("</script>");
        }

        // script audio : briravio_audio.min.js
        if (hasAudio) {
            buffer.append("<script type=\"text/javascript\" src=\"");
            buffer.append(Url.build("/js/briravio_audio.min.js", true));
            buffer.append("\"></script>");
        }

        // jQuery, the swiper, the tap script and briravio.min.js are loaded on every page,
        // whatever the flags.
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(Url.build("/js/jquery.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(Url.build("/js/swiper.min.js", true));
        buffer.append("\"></script>\n");

        // script du tap
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(Url.build("/js/jquery.tap.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(Url.build("/js/briravio.min.js", true));
        buffer.append("\"></script>\n");

        buffer.append("</head>\n");

        // le corps de la page
        buffer.append("<body id=\"id_page_quiz\" class=\"");
        // Without a BodyStyleProvider the body gets fontSize_M; with one, its class replaces that
        // default entirely.
        String Class = "fontSize_M";
        if (bodyStyle != null)
            Class = bodyStyle.getBodyClass();
        // The language code is lowercased into a class, so a language of FR gives body_fr.
        buffer.append(Class + " page_quiz body_" + I18n.getLanguage().toLowerCase() + " body_with_bottom_button_wrapper");
        buffer.append("\" ontouchstart=\"\">\n");

        // le fond du diaporama
        buffer.append("<div class=\"body_background_wrapper\">\n");
        buffer.append("<div class=\"body_background\">\n");
        buffer.append("</div>\n");
        buffer.append("</div>\n");

        // entete diaporama et titre
        buffer.append("<div class=\"wrapper\">\n");
        buffer.append("<div class=\"main_content\">\n");

        buffer.append("<div class=\"page_title_wrapper\">\n");
        buffer.append("<div class=\"page_title\">");
        buffer.append(StrTitle);
        buffer.append("</div>\n");
        buffer.append("</div>\n");

        buffer.append("<div class=\"header_wrapper\">\n");

        // HTML et JS pour Diaporama
        if (hasDiapo) {
            buffer.append("<div class=\"swiper-container\" style=\"");
            // The container's bottom padding is the percentage returned by
            // getProgressPercent(slides), inserted as given.
            buffer.append("padding-bottom: " + getProgressPercent(slides) + "%;");
            buffer.append("\">\n");

            // les images et la legende
            buffer.append("<div class=\"swiper-wrapper\">\n");

            // Each slide becomes one swiper-slide. The legend block is added only when the legend
            // is non-null and non-empty, while the image src is written for every slide.
            Iterator<SlideshowRenderer.Slide> iterator = slides.listIterator();
            while (iterator.hasNext()) {
                SlideshowRenderer.Slide slide = iterator.next();
                buffer.append("<div class=\"swiper-slide\">\n");
                if (slide.legend != null && slide.legend.length() != 0) {
                    buffer.append("<div class=\"swiper-legende\">\n");
                    buffer.append("<div class=\"swiper-legende-text\">");
                    buffer.append(slide.legend);
                    buffer.append("</div>\n");
                    buffer.append("</div>");
                }
                buffer.append("<img src=\"");
                buffer.append(slide.src);
                buffer.append("\">");
                buffer.append("</div>\n");
            }

            buffer.append("</div>\n");

            // The pagination block is emitted hidden by display_none.
            buffer.append("<div class=\"swiper-pagination  display_none\">\n");
            buffer.append("<div class=\"clear\"></div>\n");
            buffer.append("</div>\n");

            buffer.append("</div>");
        }

        // fin du diaporama
        buffer.append("<a class=\"swiper-loupe  display_none\" href=\"");
        buffer.append("javascript:openDiaporamaFullscreen('id_page_quiz');");
        buffer.append("\">\n");
        buffer.append("</a>\n");
        // Closes header_wrapper, which was opened before the slideshow.
        buffer.append("</div>\n");

        // debut liste des quiz
        buffer.append("<div class=\"liste colonnes-2\">\n");

        // debut liste items media
        if (itemList != null && itemList.size() != 0) {
            // iteration list
            Iterator<MediaListBuilder.ListItem> iterator = itemList.listIterator();
            // A null or empty list leaves the liste container empty. Each item is tested against
            // the three item types in separate ifs, so an item of none of them adds no markup.
            while (iterator.hasNext()) {
                MediaListBuilder.ListItem item = iterator.next();

                // ajout du poiItem
                if (item instanceof MediaListBuilder.PoiItem) {
                    buffer.append("<a id=\"");
                    // The anchor id is liste_item_ followed by the item name, and the item's
                    // description is appended as an extra CSS class.
                    buffer.append("liste_item_" + ((MediaListBuilder.PoiItem) item).name);
                    buffer.append("\" class=\"");
                    buffer.append("liste_item " + item.description);
                    buffer.append("\" href=\"");
                    // The info URL sits inside a single-quoted JS string inside a double-quoted
                    // href, which is why it goes through jsUrlArg.
                    buffer.append("javascript:jsGo.go('" + jsUrlArg(((MediaListBuilder.PoiItem) item).infoUrl) + "')");
                    buffer.append("\">\n");

                    buffer.append("<div class=\"liste_item_image\"");

                    // image list
                    String Src = ((MediaListBuilder.PoiItem) item).iconUrl;
                    // The background-image style is written only when the icon URL is non-null;
                    // otherwise the div keeps its CSS default.
                    if (Src != null) {
                        buffer.append(" style=\"");
                        buffer.append("background-image: url(" + Src + ");");
                        buffer.append("\"");
                    }
                    buffer.append(">\n"); // fin div image

                    buffer.append("<div class=\"liste_item_image_fix\">\n");
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_highlight\">\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"icon_visited\">\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_icone_container\">\n");
                    buffer.append("<div class=\"liste_item_icone\">\n");

                    buffer.append("</div>\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_text\">\n");

                    // titre poi
                    String StrTitle2 = ((MediaListBuilder.PoiItem) item).sortKey;
                    // sortKey is shown as the first text line. The title line and the subtitle
                    // line are each left out when null.
                    if (StrTitle2 != null) {
                        buffer.append("<div class=\"liste_item_text_line\">");
                        buffer.append(StrTitle2);
                        buffer.append("</div>");
                    }

                    // sous-titre poi
                    String StrSubTitle = ((MediaListBuilder.PoiItem) item).subtitle;
                    if (StrSubTitle != null) {
                        buffer.append("<div class=\"liste_item_text_line\">");
                        buffer.append(StrSubTitle);
                        buffer.append("</div>");
                    }

                    buffer.append("</div>\n");

                    buffer.append("</a>");
                }

                // ajout de l'item Video
                if (item instanceof MediaListBuilder.VideoItem) {
                    buffer.append("<a class=\"");
                    buffer.append("liste_item liste_button_action_video " + item.description);
                    // Video anchors use href="#" and act through onclick, passing the anchor
                    // itself and the item index to camPlayVideo.
                    buffer.append("\" href=\"#\" onclick=\"");

                    // Class Video
                    int Id = ((MediaListBuilder.VideoItem) item).index;
                    buffer.append("javascript:camPlayVideo(this," + Id + ");");
                    buffer.append("\">\n");

                    buffer.append("<div class=\"liste_item_image\"");

                    // icone video
                    String StrSrc = ((MediaListBuilder.VideoItem) item).posterUrl;
                    // The poster becomes the background only when it is non-null, the same rule as
                    // the POI icon.
                    if (StrSrc != null) {
                        buffer.append(" style=\"");
                        buffer.append("background-image: url(" + StrSrc + ");");
                        buffer.append("\"");
                    }

                    buffer.append(">\n");
                    buffer.append("<div class=\"liste_item_image_fix\">\n");
                    buffer.append("</div>\n");

                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_highlight\"></div>\n");

                    buffer.append("<div class=\"icon_visited\">\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_icone_container\">\n");
                    buffer.append("<div class=\"liste_item_icone\">\n");

                    buffer.append("</div>\n");
                    buffer.append("</div>\n");

                    buffer.append("<div class=\"liste_item_text\">\n");

                    buffer.append("<div class=\"liste_item_text_line\">");

                    String StrTitle2 = ((MediaListBuilder.VideoItem) item).sortKey;
                    buffer.append(StrTitle2);

                    buffer.append("</div>\n");
                    buffer.append("</div>\n");

                    // This second icon_visited div sits after the text block, still inside the
                    // anchor.
                    buffer.append("<div class=\"icon_visited\"></div>\n");

                    buffer.append("</a>");
                }

                // ajout de l'item Audio
                if (item instanceof MediaListBuilder.AudioItem) {
                    buffer.append("<div id=\"");
                    // The same index builds the container id and the play button argument: index 2
                    // yields audio_player_2 and playPausePlayerAudio(2).
                    int Id = ((MediaListBuilder.AudioItem) item).index;
                    buffer.append("audio_player_" + Id);
                    buffer.append("\" class=\"");
                    buffer.append("audio_player_container " + item.description);

                    buffer.append("\">\n");

                    buffer.append("<div class=\"audio_player_wrapper\">\n");

                    buffer.append("<div class=\"audio_player_info\">\n");
                    buffer.append("<div class=\"audio_player_info_container\">\n");

                    buffer.append("<div class=\"audio_player_title\">");
                    String StrTitle2 = ((MediaListBuilder.AudioItem) item).sortKey;
                    buffer.append(StrTitle2);
                    buffer.append("</div>\n");

                    // progressbar
                    buffer.append("<div class=\"audio_player_progressbar_wrapper\">\n");
                    buffer.append("<div class=\"audio_player_progressbar_total\">\n");
                    buffer.append("<div class=\"audio_player_progressbar_current\">\n");

                    buffer.append("</div>\n");
                    // The range input starts at 0 of 100 in steps of 1, and the total time is
                    // written as 00:00.
                    buffer.append(
                            "<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");

                    buffer.append("</div>\n");

                    buffer.append("<div class=\"audio_player_time_wrapper\">\n");
                    buffer.append("<span class=\"audio_player_time_total\">00:00</span>\n");
                    buffer.append("</div>\n");

                    buffer.append("</div>\n");

                    buffer.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
                    buffer.append("javascript:playPausePlayerAudio(" + Id + ");");
                    buffer.append("\">\n");

                    buffer.append("<div class=\"audio_player_play_pause_button_fix\">\n");

                    buffer.append("</div>\n");
                    buffer.append("</a>\n");

                    buffer.append("</div>\n");

                    buffer.append("</div>");
                }

            } // fin itemList listIterator

        } // fin liste de quiz

        // Closes the liste container.
        buffer.append("</div>\n");

        // description de la page
        if (StrDescription != null) {
            buffer.append("<div class=\"description\">");
            buffer.append(StrDescription);
            buffer.append("</div>");
        }

        // boutons Quiz
        buffer.append("<a class=\"button_quiz\" href=\"");
        // generer une URl avec la date courante?
        buffer.append("javascript:jsGo.go('" + jsUrlArg(quizLinks[0][0] + "&TS=" + System.currentTimeMillis()) + "')");
        buffer.append("\">\n");
        buffer.append("<div class=\"button_quiz_container\">\n");

        // The button number is a fixed literal (1 here, 2 and 3 below), with whitespace kept
        // inside the div.
        buffer.append("<div class=\"button_quiz_number\">\n                        1\n                    ");
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_text\">");
        // libelle du bouton
        buffer.append(quizLinks[0][1]);
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_arrow\">\n");
        buffer.append("</div>\n");

        buffer.append("</div>\n");
        buffer.append("</a>\n");

        // bouton liste quiz 1
        buffer.append("<a class=\"button_quiz\" href=\"");
        buffer.append("javascript:jsGo.go('" + jsUrlArg(quizLinks[1][0] + "&TS=" + System.currentTimeMillis()) + "')");
        buffer.append("\">\n");
        buffer.append("<div class=\"button_quiz_container\">\n");

        buffer.append("<div class=\"button_quiz_number\">\n                        2\n                    ");
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_text\">");
        // libelle du bouton
        buffer.append(quizLinks[1][1]);
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_arrow\">\n");
        buffer.append("</div>\n");

        buffer.append("</div>\n");
        buffer.append("</a>\n");

        // bouton liste quiz 2
        buffer.append("<a class=\"button_quiz\" href=\"");
        // The third button's URL gets no TS suffix, unlike the first two.
        buffer.append("javascript:jsGo.go('" + jsUrlArg(quizLinks[2][0]) + "')");
        buffer.append("\">\n");
        buffer.append("<div class=\"button_quiz_container\">\n");

        buffer.append("<div class=\"button_quiz_number\">\n                        3\n                    ");
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_text\">");
        // libelle du bouton
        buffer.append(quizLinks[2][1]);
        buffer.append("</div>\n");

        buffer.append("<div class=\"button_quiz_arrow\">\n");
        buffer.append("</div>\n");

        buffer.append("</div>\n");
        buffer.append("</a>\n");

        // Closes main_content.
        buffer.append("</div>\n");

        // buttons middle quiz
        if (this.isEnabled() || this.isSelected()) {

            buffer.append("<div class=\"bottom_button_wrapper\">\n");
            buffer.append("<div class=\"bottom_button_container\">\n");

            // bouton previous du quiz
            if (this.isEnabled()) {
                buffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
                // activer cet URL de retour
                String StrURL = buildGoBackUrl(params);
                buffer.append("javascript:jsGo.go('" + jsUrlArg(StrURL) + "')");
                buffer.append("\">");
                String Text = I18n.getString("poi.back");
                buffer.append("<span>" + Text + "</span>");
                buffer.append("</a>");
            }

            // bouton suivant du quiz
            if (this.isSelected()) {
                buffer.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
                // generer le lien vers la page suite de celle-ci
                String StrUrl = getCurrentUrl();
                // activate le lien de navigation vers l'url suivante
                buffer.append("javascript:jsGo.go('" + jsUrlArg(StrUrl) + "')");
                buffer.append("\">");
                String Text = I18n.getString("poi.next");
                buffer.append("<span>" + Text + "</span>");
                buffer.append("</a>");
            }
            buffer.append("</div>\n");
            buffer.append("</div>");
        }

        // le menu
        buffer.append("<nav class=\"main_menu  main_menu_3 \">\n");

        // first item
        buffer.append("<a class=\"");
        buffer.append(this.getMenuItemStyle(context));
        buffer.append("\"");

        if (this.canShow(context)) {
            buffer.append(" href=\"");
            // The home item passes the fixed name getHomePage to jsGo.go rather than a URL, so
            // there is nothing to escape.
            buffer.append("javascript:jsGo.go('getHomePage')");
            buffer.append("\"");
        }
        buffer.append(">\n");

        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>");
        String Title = I18n.getString("menu.home.title");
        buffer.append(Title);
        buffer.append("</span>\n");
        buffer.append("</a>\n");

        // item2
        buffer.append("<a class=\"");
        buffer.append(this.getMenuItemClass(context));
        buffer.append("\"");
        // si pas de session alors pas de carte
        if (this.hasSession(context)) {
            buffer.append(" href=\"");
            buffer.append("javascript:jsGo.go('getMapPage')");
            buffer.append("\"");
        }
        buffer.append(">\n");

        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>");
        Title = I18n.getString("menu.map.title");
        buffer.append(Title);
        buffer.append("</span>\n");
        buffer.append("</a>\n");

        // item3
        buffer.append("<a class=\"");
        // Both the class and the link of the steps item depend on PageId and the context.
        buffer.append(this.getActiveMenuClass(PageId, context));
        buffer.append("\"");
        // si different d'une session alors autoriser le lien
        if (this.isSessionDifferent(PageId, context)) {
            buffer.append(" href=\"");
            // Unlike the other two items, this href is the value of getHomeLink as returned, not a
            // jsGo.go call.
            buffer.append(this.getHomeLink(context));
            buffer.append("\"");
        }
        buffer.append(">\n");

        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>");
        Title = I18n.getString("menu.steps.title");
        buffer.append(Title);
        buffer.append("</span>\n");
        buffer.append("</a>\n");

        buffer.append("<div class=\"clear\"></div>\n");
        buffer.append("</nav>\n");

        // Diaporama fullscreen
        if (hasFS) {
            // The fullscreen container starts hidden with an empty wrapper. Its close link passes
            // the same body id that the header's open link uses.
            buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            buffer.append("<div class=\"swiper-wrapper\"></div>\n");
            buffer.append("<div class=\"swiper-pagination\"></div>\n");

            buffer.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"");
            buffer.append("javascript:closeDiaporamaFullscreen('id_page_quiz');");
            buffer.append("\">\n");
            buffer.append("</a>\n");

            buffer.append("</div>");
        }

        // fin
        buffer.append("</div>\n");

        // ajout, si necessaire, le script : video jump
        if (hasVideo) {
            buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            // The video list script and the video library are placed after all the markup, so the
            // list anchors are already parsed when they run; the data script precedes the library.
            buffer.append(buildVideoListScript(itemList));

            buffer.append("</script>");
        }

        // script video : briravio_video.min.js
        if (hasVideo) {
            buffer.append("<script type=\"text/javascript\" src=\"");
            buffer.append(Url.build("/js/briravio_video.min.js", true));
            buffer.append("\"></script>");
        }

        // constructeur du script principal
        buffer.append("<script>\n");
        // Runs once the DOM is ready. hasDiapo, diapoDelai, hasFS and hasAudio are tested here as
        // JS names, not Java values, so they must be defined as page globals by the time this
        // runs.
        buffer.append("        $(document).ready(function() {\n");
        // preventGhostClick is given 500 before any other setup.
        buffer.append("            preventGhostClick(500);\n");
        // diapo
        buffer.append("            if (hasDiapo)\n");
        buffer.append("                initDiaporamaThumb('id_page_quiz', diapoDelai, hasFS);\n");
        // bouton suivant du bottom wrapper
        buffer.append("            displayBottomButtonWrapperScroll('id_page_quiz');\n");

        // Audio
        buffer.append("            if (hasAudio) {\n");
        buffer.append("                initPlayerAudio();\n");
        buffer.append("                bindProgressbarTap();\n");
        buffer.append("            }\n");

        // fin du document
        buffer.append("        });\n");
        buffer.append("    </script>\n");

        buffer.append("</body>");
        buffer.append("</html>\n");

        // fin de la page
        return new RenderResult(buffer.toString(), content);
    }

    // argument chaine JS dans un lien javascript: d un attribut HTML
    private static String jsUrlArg(String value) {
        // String.valueOf turns a null argument into the text null, so the method never returns
        // null.
        String s = String.valueOf(value);
        // The extra 16 characters only leave room for a few escapes before the builder grows; any
        // capacity gives the same result.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The percent sign becomes %25 because the browser percent-decodes a javascript: URL
            // before running it: 50% is written as 50%25, which decodes back to 50%.
            if (c == '%') {
                sb.append("%25");
            } else if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
