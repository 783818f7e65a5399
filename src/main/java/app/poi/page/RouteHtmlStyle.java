/*
 * Builds the complete HTML page for one route and returns it as a render result; it returns null
 * when the POI source has no current item. It first collects its collaborators from the request
 * context: the content index, POI source, resource loader, URL builders, body style provider and
 * route download manager. From the route it derives a set of flags: whether a splash slideshow or
 * fullscreen gallery exists, whether the media list holds audio or video, and whether the route is
 * downloaded, downloading or active. These flags decide which inline scripts, buttons, lists and
 * popups are written. The head gets stylesheets, inline scripts from the inherited RouteScripts
 * helpers and library scripts, and a final jQuery ready handler runs whatever those scripts
 * enabled. A diaporama that cannot be decoded, or a splash slot holding any file other than
 * "diaporama.swf", ends the render with a RenderException of code 3.
 */
package app.poi.page;

import core.content.AppContext;
import app.core.document.Document;
import core.content.index.ContentIndex;
import app.core.engine.data.archive.ArchiveFile;
import core.content.poi.PoiSource;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import core.content.links.UrlBuilder;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.render.ContextTypes.RenderInput;
import core.content.ContentKeys;
import core.style.BodyStyleProvider;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders a route page by building one StringBuffer of HTML. The item lists, the script builders
 * and the navigation and menu tests all come from the RouteScripts superclass.
 */
public class RouteHtmlStyle
        extends RouteScripts {
    /**
     * The page must be a PageRequest and the input a RequestContext, because both are cast without
     * a check and a wrong type fails with ClassCastException. The method returns null when there
     * is no current POI. Otherwise it returns a RenderResult that wraps the generated HTML
     * together with the same page object.
     */
    @Override
    public PageResult style(Document page, RenderInput input)
            throws RenderException {
        RequestContext context = (RequestContext) input;
        AppContext appContext = context.get(AppContext.class);
        ContentIndex resourceStore = appContext.getContentIndex();

        PageRequest routeInfo = (PageRequest) page;

        // The POI source is read before anything else is built, so a missing current item ends the
        // render early and no archives are loaded.
        PoiSource poiSource = context.get(PoiSource.class);
        if (poiSource.getCurrent() == null) {
            return null;
        }

        boolean isDiapoAvailable = false;
        boolean isDiapoFsAvailable = false;

        // Two URL builders are in use. The loader's builder resolves the static CSS and JS asset
        // paths in the head and body. The context's builder is passed to loadSlides to produce the
        // slide image URLs.
        ResourceLoader loader = context.get(ResourceLoader.class);
        UrlBuilder systemUrlBuilder = loader.getUrlBuilder();
        UrlBuilder urlBuilder = context.get(UrlBuilder.class);
        BodyStyleProvider styleProvider = context.get(BodyStyleProvider.class);

        // Each MediaAnswer reads one attribute group of the same route id from the content index.
        // Group 1 feeds buildItems, which gives the media list. Group 2 feeds buildInfoItems,
        // which gives the step list.
        MediaAnswer audioExtractor = new MediaAnswer(routeInfo.getId(), routeInfo.getAttributes(1), resourceStore);

        MediaAnswer galleryExtractor = new MediaAnswer(routeInfo.getId(), routeInfo.getAttributes(2), resourceStore);

        // Slot 1 holds the splash slideshow shown in the header. Slot 2 holds the fullscreen
        // gallery. Either slot may be null or have an empty file name, and then that feature is
        // simply left off the page.
        FragmentSlot diaporamaMedia = routeInfo.getSlot(1);
        FragmentSlot fsDiaporamaMedia = routeInfo.getSlot(2);

        List<ListItem> listElements = buildItems(audioExtractor, context);
        List stepElements = buildInfoItems(galleryExtractor, context);
        // These inherited fields live on the instance and keep their values between renders. They
        // are therefore reset to fixed values here, before the helper calls below and the later
        // isEnabled()/isSelected() checks.
        hasSelection = false;
        enabled = true;
        // Both flags come from the media list alone. They decide whether the audio and video
        // inline scripts and their library files are emitted at all.
        boolean containsAudioElement = hasAudio(listElements);
        boolean containsVideoElement = hasVideo(listElements);
        String timeElement = getDurationText(routeInfo, poiSource);
        String distanceElement = getDistanceText(routeInfo, poiSource);
        // The step count is the size of the step list followed by the localized label. For
        // example, 5 step items give "5&nbsp;<span>…label…</span>", which is placed raw into the
        // stops box.
        String stepElement = stepElements.size() + "&nbsp;<span>" + I18n.getString("route.steps") + "</span>";
        Map<String, String> map = context.get(Map.class);
        // The header title gets non-breaking spaces through the slideshow renderer. The download
        // popup and the JavaScript route name below both use the unmodified title.
        String title = SlideshowRenderer.addNonBreakingSpaces(routeInfo.getTitle());
        String description = routeInfo.getDescription();
        String routeCode = routeInfo.getId();
        String routeStart = getRouteStart(routeInfo, poiSource);
        String startTitle = getRouteTitle(routeInfo, poiSource);
        String startDescription = getRouteDescription(routeInfo, poiSource);
        boolean hasMessageStart = false;
        // The start confirmation popup is used only when both the start title and the start
        // description are non-null and non-empty. For example, a title "Départ" with an empty
        // description leaves hasMessageStart false, so the start button calls startRoute()
        // directly.
        if ((startTitle != null) && (startTitle.length() != 0) && (startDescription != null) && (startDescription.length() != 0)) {
            hasMessageStart = true;
        }
        StringBuffer html = new StringBuffer();

        ArchiveFile diaporamaSplashScreen = null;
        List<Slide> splashImages = null;
        // The splash slot is strict. A non-empty file name other than "diaporama.swf" throws, and
        // so does an archive whose decode with the slot key returns false. An empty or null name
        // skips the slideshow without error.
        if ((diaporamaMedia != null) && (diaporamaMedia.getFileName() != null) && (diaporamaMedia.getFileName().length() != 0)) {
            if (!diaporamaMedia.getFileName().equals("diaporama.swf")) {
                throw new RenderException(3, "Fragment to display isn't a diaporama");
            }
            diaporamaSplashScreen = loader.loadDiaporama(diaporamaMedia.getFileName());
            boolean isCodeOK = diaporamaSplashScreen.decode(diaporamaMedia.getKey());
            if (!isCodeOK) {
                throw new RenderException(3, "poi diaporama can't be decoded");
            }
        }
        // loadSlides is called only when an archive was loaded and decoded. Otherwise splashImages
        // stays null, which the checks below treat the same as an empty list.
        if (diaporamaSplashScreen != null) {
            splashImages = loadSlides(diaporamaSplashScreen, urlBuilder);
        }
        // This default pause is kept when there are zero or one splash slides. With two or more
        // slides the archive's own pause delay replaces it. For example, 1 slide keeps 3000, and 4
        // slides use getPauseDelay.
        int splashDelay = 3000;
        if ((splashImages != null) && (splashImages.size() > 1)) {
            splashDelay = getPauseDelay(diaporamaSplashScreen);
        }
        // The header slider is enabled only when at least one slide was loaded. A decoded archive
        // that yields an empty list therefore still hides it.
        if ((splashImages != null) && (splashImages.size() > 0)) {
            isDiapoAvailable = true;
        }
        List<Slide> galleryImages = null;
        // The gallery slot is lenient. A file name other than "diaporama.swf" just skips the
        // gallery instead of throwing, but a failed decode of the matching file still throws.
        // isDiapoFsAvailable becomes true even if loadSlides returns an empty list.
        if ((fsDiaporamaMedia != null) && (fsDiaporamaMedia.getFileName() != null) && (fsDiaporamaMedia.getFileName().length() != 0) && (fsDiaporamaMedia.getFileName().equals("diaporama.swf"))) {
            ArchiveFile diaporamaGallery = loader.loadDiaporama(fsDiaporamaMedia.getFileName());
            boolean isCodeOK = diaporamaGallery.decode(fsDiaporamaMedia.getKey());
            if (!isCodeOK) {
                throw new RenderException(3, "list diaporama can't be decoded");
            }
            galleryImages = loadSlides(diaporamaGallery, urlBuilder);

            isDiapoFsAvailable = true;
        }
        String currentRouteCode = routeInfo.getId();
        // The route stored in the application context under CURRENT_ROUTE marks the active route.
        // When it matches this page's id, the step list is shown instead of the start button.
        String activeRouteCode = (String) appContext.get(ContentKeys.CURRENT_ROUTE);
        // escape backslashes, quotes, line breaks and '<' so the name can be used inside a JavaScript string
        String routeName = routeInfo.getTitle();
        // The buffer is sized with 16 characters of headroom, because each escaped character grows
        // from one character to two or more. For example, the name Lac d'Or becomes Lac d\'Or.
        StringBuffer escapedName = new StringBuffer(routeName.length() + 16);
        for (int i = 0; i < routeName.length(); i++) {
            char c = routeName.charAt(i);
            switch (c) {
                case '\\':
                    escapedName.append("\\\\");
                    break;
                case '\'':
                    escapedName.append("\\'");
                    break;
                case '"':
                    escapedName.append("\\\"");
                    break;
                case '\n':
                    escapedName.append("\\n");
                    break;
                case '\r':
                    escapedName.append("\\r");
                    break;
                // Writing '<' as \x3C keeps a name that contains "</script>" from closing the
                // inline script block it is placed in.
                case '<':
                    escapedName.append("\\x3C");
                    break;
                // U+2028 and U+2029 count as line terminators inside JavaScript string literals in
                // older engines, so they are written as escapes to keep the literal on one line.
                case '\u2028':
                    escapedName.append("\\u2028");
                    break;
                case '\u2029':
                    escapedName.append("\\u2029");
                    break;
                default:
                    escapedName.append(c);
                    break;
            }
        }
        String jsRouteName = escapedName.toString();

        IRoutesDownloadManager downloadManager = context.get(IRoutesDownloadManager.class);
        // Both download states are read once here and then reused for every conditional block
        // below. That keeps the buttons, scripts and popups consistent with one another within a
        // single render.
        boolean isRouteDownloaded = downloadManager.isRouteDownloaded(currentRouteCode);
        boolean isDownloading = downloadManager.isDownloadInProgress(currentRouteCode);
        // Both the route being downloaded and it being active are needed for the step list. Being
        // active alone is not enough.
        boolean isActive = ((activeRouteCode != null) && (activeRouteCode.equals(routeInfo.getId())));
        String downloadSize = null;
        // The size is asked for only while the route is not yet downloaded. For a downloaded route
        // it stays null. Its visible uses in the download button are then skipped, and the
        // progress block and download popup are written with display_none.
        if (!isRouteDownloaded) {
            downloadSize = downloadManager.getDownloadSize(currentRouteCode);
        }
        // The id returned by getSelectionId is handed to buildScrollScript. The ready handler at
        // the end uses the resulting script state to decide whether to scroll to an element.
        String stepScript = getSelectionId(routeInfo, stepElements, context);

        html.append("<!doctype html>\n");
        html.append("<html lang=\"fr\">\n");

        html.append("<head>\n");
        html.append("<meta charset=\"UTF-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        html.append("<link type=\"text/css\" href=\"");
        html.append(systemUrlBuilder.build("/css/reset.min.css", true));
        html.append("\" rel=\"stylesheet\">\n");

        html.append("<link type=\"text/css\" href=\"");
        html.append(systemUrlBuilder.build("/css/layout.min.css", true));
        html.append("\" rel=\"stylesheet\">\n");

        // The inline scripts in the head have to come before the ready handler at the end of the
        // body, which reads variables such as hasDiapo, diapoDelai, hasFS, hasAudio and
        // isDownloadingRouteContent.
        html.append("<script>");
        html.append(buildScrollScript(stepScript));
        html.append("</script>\n");

        html.append("<script>");
        html.append(buildFlagsScript(isDiapoAvailable, isDiapoFsAvailable, containsAudioElement));
        html.append("</script>\n");
        // The thumbnail script receives the same splash list and delay that the header slider
        // below is built from. The two are written only together, under the same flag.
        if (isDiapoAvailable) {
            html.append("<script>");
            html.append(buildThumbScript(splashImages, splashDelay));
            html.append("</script>");
        }
        if (isDiapoFsAvailable) {
            html.append("<script>");
            html.append(buildFullscreenScript(galleryImages));
            html.append("</script>");
        }
        // This global is always defined, true or false, so the ready handler can test it
        // unconditionally.
        html.append("<script>");
        html.append("var isDownloadingRouteContent = " + (isDownloading ? "true" : "false") + ";");
        html.append("</script>\n");
        // The two conditions are complementary. Exactly one of the download script or the start
        // script is emitted for each render.
        if (!isRouteDownloaded) {
            html.append("<script>");
            html.append(buildDownloadScript(currentRouteCode, jsRouteName));
            html.append("</script>");
        }
        if (isRouteDownloaded) {
            html.append("<script>");
            html.append(buildStartRouteScript(currentRouteCode));
            html.append("</script>");
        }

        // The audio data script is written before the audio library file, and both only when the
        // media list has an audio item.
        if (containsAudioElement) {
            html.append("<script>");
            html.append(buildAudioScript(listElements));
            html.append("</script>");
        }
        if (containsAudioElement) {
            html.append("<script type=\"text/javascript\" src=\"");
            html.append(systemUrlBuilder.build("/js/briravio_audio.min.js", true));
            html.append("\"></script>");
        }
        // jQuery is loaded in the head for every page, because the closing $(document).ready block
        // depends on it being defined.
        html.append("<script type=\"text/javascript\" src=\"");
        html.append(systemUrlBuilder.build("/js/jquery.min.js", true));
        html.append("\"></script>\n");

        html.append("<script type=\"text/javascript\" src=\"");
        html.append(systemUrlBuilder.build("/js/swiper.min.js", true));
        html.append("\"></script>\n");

        html.append("<script type=\"text/javascript\" src=\"");
        html.append(systemUrlBuilder.build("/js/briravio.min.js", true));
        html.append("\"></script>\n");

        html.append("<script type=\"text/javascript\" src=\"");
        html.append(systemUrlBuilder.build("/js/jquery.tap.min.js", true));
        html.append("\"></script>\n");
        html.append("</head>\n");

        html.append("<body id=\"id_page_itineraire\" class=\"");
        // The body class combines the provider's class, or "fontSize_M" when there is no provider,
        // with fixed page classes and the lowercased language. For example, language "FR" gives
        // "body_fr".
        html.append((styleProvider != null ? styleProvider.getBodyClass() : "fontSize_M") + " page_itineraire " + " body_" + I18n.getLanguage().toLowerCase() + " " + " body_with_bottom_button_wrapper");
        html.append("\" ontouchstart=\"\">\n");

        html.append("<div class=\"body_background_wrapper\">\n");
        html.append("<div class=\"body_background\">\n");
        html.append("</div>\n");
        html.append("</div>\n");

        html.append("<div class=\"wrapper\">\n");
        html.append("<div class=\"main_content\">\n");

        html.append("<div class=\"page_title_wrapper\">\n");
        html.append("<div class=\"page_title\">");
        html.append(title);
        html.append("</div>\n");
        html.append("</div>\n");

        html.append("<div class=\"header_wrapper\">\n");

        // The slider's padding-bottom percentage comes from getProgressPercent over the splash
        // slides. Each slide is then written in list order.
        if (isDiapoAvailable) {
            html.append("<div class=\"swiper-container\" style=\"");
            html.append("padding-bottom: " + getProgressPercent(splashImages) + "%;");
            html.append("\">\n");
            html.append("<div class=\"swiper-wrapper\">\n");

            Iterator it = splashImages.listIterator();
            while (it.hasNext()) {
                Slide slide = (Slide) it.next();
                html.append("<div class=\"swiper-slide\">\n");
                // A caption block is written only for a non-empty legend. The legend and the image
                // src are inserted exactly as loadSlides returned them.
                if ((slide.legend != null) && (slide.legend.length() != 0)) {
                    html.append("<div class=\"swiper-legende\">\n");
                    html.append("<div class=\"swiper-legende-text\">");
                    html.append(slide.legend);
                    html.append("</div>\n");
                    html.append("</div>");
                }
                html.append("<img src=\"");
                html.append(slide.src);
                html.append("\">");
                html.append("</div>\n");
            }
            html.append("</div>\n");
            html.append("<div class=\"swiper-pagination  display_none\">\n");
            html.append("<div class=\"clear\"></div>\n");
            html.append("</div>\n");
            html.append("</div>");
        }
        // The zoom link is always written but starts hidden. It targets the fullscreen gallery,
        // which is written near the end only when isDiapoFsAvailable is true.
        html.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_itineraire');\">\n");
        html.append("</a>\n");

        html.append("</div>\n");
        // The route info box appears when at least one of time, distance or start text is
        // non-null. The step count is written inside the box whenever the box itself is written.
        if ((timeElement != null) || (distanceElement != null) || (routeStart != null)) {
            html.append("<div class=\"infos_parcours_wrapper\">\n");
            html.append("<div class=\"infos_parcours_line\">\n");
            if (timeElement != null) {
                html.append("<div class=\"infos_parcours_time_wrapper\">\n");
                html.append("<div class=\"infos_parcours_time_icon\">\n");
                html.append("</div>\n");
                html.append("<div class=\"infos_parcours_time_text\">");
                html.append(timeElement);
                html.append("</div>\n");
                html.append("</div>");
            }
            html.append("<div class=\"infos_parcours_stops_wrapper\">\n");
            html.append("<div class=\"infos_parcours_stops_icon\">\n");
            html.append("</div>\n");
            html.append("<div class=\"infos_parcours_stops_text\">");
            html.append(stepElement);
            html.append("</div>\n");
            html.append("</div>\n");

            html.append("</div>\n");
            if (routeStart != null) {
                html.append("<div class=\"infos_parcours_line_start\">\n");
                html.append("<div class=\"infos_parcours_start_wrapper\">\n");
                html.append("<div class=\"infos_parcours_start_icon\">\n");
                html.append("</div>\n");
                html.append("<div class=\"infos_parcours_start_text\">");
                html.append(routeStart);
                html.append("</div>\n");
                html.append("</div>\n");
                html.append("</div>");
            }
            html.append("</div>");
        }
        // The download button appears only for a route that is not downloaded. Its data line is
        // the localized amount label followed by downloadSize.
        if (!isRouteDownloaded) {
            html.append("<a class=\"button_action  button_action_download\" href=\"javascript:showPopupDownloadRoute();\">\n");
            html.append("<div class=\"button_action_container\">\n");
            html.append("<div class=\"button_action_icon\">\n");
            html.append("</div>\n");
            html.append("<div class=\"button_action_text\">\n");
            html.append("<div class=\"button_action_text_download\">");
            html.append(I18n.getString("route.download"));
            html.append("</div>\n");
            html.append("<div class=\"button_action_text_data\">");
            html.append(I18n.getString("route.downloadAmount") + downloadSize);
            html.append("</div>\n");
            html.append("</div>\n");
            html.append("</div>\n");
            html.append("</a>");
        }
        // The progress block is always written, hidden, with a current value of 0 and downloadSize
        // as its total.
        html.append("<div class=\"progress_wrapper  display_none\">\n");
        html.append("<div class=\"downloading_progress_text_wrapper\">\n");
        html.append("<div class=\"downloading_progress_text\">");
        html.append(I18n.getString("route.downloadProgress"));
        html.append("</div>\n");
        html.append("<div class=\"downloading_progress_text_data\">\n");
        html.append("<div class=\"downloading_progress_text_current\">\n");
        html.append("                            0\n                            \n");
        html.append("</div>\n");
        html.append("<div class=\"downloading_progress_text_slash\">\n");
        html.append("                            /\n                        ");
        html.append("</div>\n");
        html.append("<div class=\"downloading_progress_text_total\">");
        html.append(downloadSize);
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("<div class=\"downloading_progressbar_total\">\n");
        html.append("<div class=\"downloading_progressbar_current\">\n");
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("</div>\n");
        // A downloaded route that is not already active gets a start button. hasMessageStart
        // decides whether it opens the start popup or calls startRoute() directly.
        if ((isRouteDownloaded) && (!isActive)) {
            html.append("<a class=\"button_action  button_action_start\" href=\"");
            html.append(hasMessageStart ? "javascript:showPopupStartRoute();" : "javascript:startRoute();");
            html.append("\">\n");
            html.append("<div class=\"button_action_container\">\n");
            html.append("<div class=\"button_action_icon\">\n");
            html.append("</div>\n");
            html.append("<div class=\"button_action_text\">");
            html.append(I18n.getString("route.select"));
            html.append("</div>\n");
            html.append("</div>\n");
            html.append("</a>");
        }
        // The media list is rendered only for a downloaded route. Each entry is dispatched on its
        // runtime type, and an entry that is none of the three checked types writes nothing.
        if (isRouteDownloaded) {
            html.append("<div class=\"liste colonnes-2\">\n");
            if (listElements != null) {
                if (listElements.size() != 0) {
                    Iterator it = listElements.listIterator();
                    while (it.hasNext()) {
                        ListItem item = (ListItem) it.next();
                        // A POI item becomes a link whose id includes its name, whose extra CSS
                        // class is item.description, and whose navigation uses infoUrl. The icon
                        // background and the text line are written only when iconUrl or sortKey is
                        // non-null.
                        if ((item instanceof PoiItem)) {
                            html.append("<a id=\"");
                            html.append("liste_item_" + ((PoiItem) item).name);
                            html.append("\" class=\"");
                            html.append("liste_item " + item.description);
                            html.append("\" href=\"");
                            html.append("javascript:jsGo.go('" + ((PoiItem) item).infoUrl + "')");
                            html.append("\">\n");
                            html.append("<div class=\"liste_item_image\"");
                            if (((PoiItem) item).iconUrl != null) {
                                html.append(" style=\"");
                                html.append("background-image: url(" + ((PoiItem) item).iconUrl + ");");
                                html.append("\"");
                            }
                            html.append(">\n");
                            html.append("<div class=\"liste_item_image_fix\">\n");
                            html.append("</div>\n");
                            html.append("</div>\n");
                            html.append("<div class=\"liste_item_highlight\">\n");
                            html.append("</div>\n");
                            html.append("<div class=\"icon_visited\">\n");
                            html.append("</div>\n");
                            html.append("<div class=\"liste_item_icone_container\">\n");
                            html.append("<div class=\"liste_item_icone\">\n");
                            html.append("</div>\n");
                            html.append("</div>\n");
                            html.append("<div class=\"liste_item_text\">\n");
                            if (((PoiItem) item).sortKey != null) {
                                html.append("<div class=\"liste_item_text_line\">");
                                html.append(((PoiItem) item).sortKey);
                                html.append("</div>");
                            }
                            html.append("</div>\n");
                            html.append("</a>");
                        }
                        // A video item gets href="#" and an onclick that passes its index to
                        // camPlayVideo. That index has to match the list built by
                        // buildVideoListScript at the end of the body.
                        if ((item instanceof VideoItem)) {
                            html.append("<a class=\"");
                            html.append("liste_item liste_button_action_video " + item.description);
                            html.append("\" href=\"#\" onclick=\"");
                            html.append("javascript:camPlayVideo(this," + ((VideoItem) item).index + ");");
                            html.append("\">\n");
                            html.append("<div class=\"liste_item_image\"");
                            if (((VideoItem) item).posterUrl != null) {
                                html.append(" style=\"");
                                html.append("background-image: url(" + ((VideoItem) item).posterUrl + ");");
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
                            html.append("<div class=\"liste_item_text_line\">");
                            html.append(((VideoItem) item).sortKey);
                            html.append("</div>\n");
                            html.append("</div>\n");
                            html.append("</a>");
                        }
                        // An audio item becomes a player block with the id audio_player_<index>,
                        // and its play button passes the same index to playPausePlayerAudio. The
                        // indices therefore tie the markup to the list written by
                        // buildAudioScript.
                        if ((item instanceof AudioItem)) {
                            html.append("<div id=\"");
                            html.append("audio_player_" + ((AudioItem) item).index);
                            html.append("\" class=\"");
                            html.append("audio_player_container " + item.description);
                            html.append("\">\n");
                            html.append("<div class=\"audio_player_wrapper\">\n");
                            html.append("<div class=\"audio_player_info\">\n");
                            html.append("<div class=\"audio_player_info_container\">\n");
                            html.append("<div class=\"audio_player_title\">");
                            html.append(((AudioItem) item).sortKey);
                            html.append("</div>\n");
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
                            html.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
                            html.append("javascript:playPausePlayerAudio(" + ((AudioItem) item).index + ");");
                            html.append("\">\n");
                            html.append("<div class=\"audio_player_play_pause_button_fix\">\n");
                            html.append("</div>\n");
                            html.append("</a>\n");
                            html.append("</div>\n");
                            html.append("</div>");
                        }
                    }
                }
            }
            html.append("</div>");
        }
        // The route description is inserted unchanged, so it may itself contain markup.
        if (description != null) {
            html.append("<div class=\"description\">");
            html.append(description);
            html.append("</div>");
        }
        // The step header and step list are shown only on the active downloaded route. Inside this
        // branch the repeated condition in the header text is always true, so the localized header
        // is used.
        if ((isRouteDownloaded) && (isActive)) {
            html.append("<div class=\"liste_header\">\n");
            html.append("<div class=\"liste_header_icon  liste_header_icon_itineraire\">\n");
            html.append("</div>\n");
            html.append("<div class=\"liste_header_text\">");
            html.append((isRouteDownloaded) && (isActive) ? I18n.getString("route.stepListHeader") : "");
            html.append("</div>\n");
            html.append("</div>");
        }
        if ((isRouteDownloaded) && (isActive)) {
            // The step list is a raw List, so each entry is cast to ListItem. Only PoiItem steps
            // are written, and unlike the media list their sortKey is appended without a null
            // check.
            html.append("<div class=\"liste liste_etapes colonnes-2\">\n");
            if (stepElements.size() != 0) {
                Iterator it = stepElements.listIterator();
                while (it.hasNext()) {
                    ListItem item = (ListItem) it.next();
                    if ((item instanceof PoiItem)) {
                        html.append("<a id=\"");
                        html.append("liste_item_" + ((PoiItem) item).name);
                        html.append("\" class=\"");
                        html.append("liste_item " + item.description);
                        html.append("\" href=\"");
                        html.append("javascript:jsGo.go('" + ((PoiItem) item).infoUrl + "')");
                        html.append("\">\n");
                        html.append("<div class=\"liste_item_image\"");
                        if (((PoiItem) item).iconUrl != null) {
                            html.append(" style=\"");
                            html.append("background-image: url(" + ((PoiItem) item).iconUrl + ");");
                            html.append("\"");
                        }
                        html.append(">\n");
                        html.append("<div class=\"liste_item_image_fix\">\n");
                        html.append("</div>\n");
                        html.append("</div>\n");
                        html.append("<div class=\"liste_item_highlight\">\n");
                        html.append("</div>\n");
                        html.append("<div class=\"icon_visited\">\n");
                        html.append("</div>\n");
                        html.append("<div class=\"liste_item_text\">\n");
                        html.append("<div class=\"liste_item_text_line\">\n");
                        html.append(((PoiItem) item).sortKey);
                        html.append("</div>\n");
                        html.append("</div>\n");
                        html.append("</a>");
                    }
                }
            }
            html.append("</div>");
        }
        html.append("</div>\n");
        // The bottom bar is written when at least one of its two buttons applies. The back link is
        // built from the Map in the request context, and the next link uses getCurrentUrl().
        if ((isEnabled()) || (isSelected())) {
            html.append("<div class=\"bottom_button_wrapper\">\n");
            html.append("<div class=\"bottom_button_container\">\n");
            if (isEnabled()) {
                html.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
                html.append("javascript:jsGo.go('" + buildGoBackUrl(map) + "')");
                html.append("\">");
                html.append("<span>" + I18n.getString("poi.back") + "</span>");
                html.append("</a>");
            }
            if (isSelected()) {
                html.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
                html.append("javascript:jsGo.go('" + getCurrentUrl() + "')");
                html.append("\">");
                html.append("<span>" + I18n.getString("poi.next") + "</span>");
                html.append("</a>");
            }
            html.append("</div>\n");
            html.append("</div>");
        }
        // The menu holds three entries. Each entry gets its CSS class from a helper and an href
        // only when its condition holds. Without an href the anchor is still shown but does not
        // navigate.
        html.append("<nav class=\"main_menu  main_menu_3 \">\n");
        html.append("<a class=\"");
        html.append(getMenuItemStyle(context));
        html.append("\"");
        if (canShow(context)) {
            html.append(" href=\"");
            html.append("javascript:jsGo.go('getHomePage')");
            html.append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>");
        html.append(I18n.getString("menu.home.title"));
        html.append("</span>\n");
        html.append("</a>\n");

        html.append("<a class=\"");
        html.append(getMenuItemClass(context));
        html.append("\"");
        if (hasSession(context)) {
            html.append(" href=\"");
            html.append("javascript:jsGo.go('getMapPage')");
            html.append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>");
        html.append(I18n.getString("menu.map.title"));
        html.append("</span>\n");
        html.append("</a>\n");

        // The steps entry is linked to getHomeLink only when isSessionDifferent reports a session
        // other than this route code. It is checked with routeCode, which is the same id as
        // currentRouteCode.
        html.append("<a class=\"");
        html.append(getActiveMenuClass(routeCode, context));
        html.append("\"");
        if (isSessionDifferent(routeCode, context)) {
            html.append(" href=\"");
            html.append(getHomeLink(context));
            html.append("\"");
        }
        html.append(">\n");
        html.append("<div class=\"main_menu_item_icon\"></div>\n");
        html.append("<span>");
        html.append(I18n.getString("menu.steps.title"));
        html.append("</span>\n");
        html.append("</a>\n");
        html.append("<div class=\"clear\"></div>\n");
        html.append("</nav>\n");
        // The fullscreen container is written with an empty slides wrapper. The gallery images
        // reach the page only through the fullscreen script written in the head.
        if (isDiapoFsAvailable) {
            html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            html.append("<div class=\"swiper-wrapper\"></div>\n");
            html.append("<div class=\"swiper-pagination\"></div>\n");
            html.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_itineraire');\">\n");
            html.append("</a>\n");
            html.append("</div>");
        }
        // The download popup is always written, hidden. Its description puts the unmodified route
        // title in double quotes, followed by downloadSize in parentheses.
        html.append("<div class=\"popup  popup_download  display_none\">\n");
        html.append("<div class=\"popup_content\">\n");
        html.append("<div class=\"popup_title\">");
        html.append(I18n.getString("route.downloadPopupTitle"));
        html.append("</div>\n");
        html.append("<div class=\"popup_description\">");
        html.append(I18n.getString("route.downloadPopupDescription") + "\"" + routeInfo.getTitle() + "\"&nbsp;(" + downloadSize + ")");
        html.append("</div>\n");
        html.append("<div class=\"popup_button_wrapper\">\n");
        html.append("<a class=\"popup_button  popup_button_cancel\" href=\"javascript:hidePopupDownloadRoute();\">\n");
        html.append("<span>");
        html.append(I18n.getString("route.download.cancel"));
        html.append("</span>\n");
        html.append("</a>\n");
        html.append("<a class=\"popup_button  popup_button_download\" href=\"javascript:startDownloadRoute();\">\n");
        html.append("<span>");
        html.append(I18n.getString("route.download.start"));
        html.append("</span>\n");
        html.append("</a>\n");
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("</div>\n");

        // The start popup is always written, hidden, with the start title and description inserted
        // as they are. It is opened only through the start button when hasMessageStart is true.
        html.append("<div class=\"popup  popup_start  display_none\">\n");
        html.append("<div class=\"popup_content\">\n");
        html.append("<div class=\"popup_title\">");
        html.append(startTitle);
        html.append("</div>\n");
        html.append("<div class=\"popup_description\">");
        html.append(startDescription);
        html.append("</div>\n");
        html.append("<div class=\"popup_button_wrapper\">\n");
        html.append("<a class=\"popup_button  popup_button_start\" href=\"javascript:startRoute();\">\n");
        html.append("<span>");
        html.append(I18n.getString("route.start"));
        html.append("</span>\n");
        html.append("</a>\n");
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("</div>\n");

        html.append("</div>\n");
        // The video list script and the video library are written after all the markup, and only
        // when the media list contains a video item.
        if (containsVideoElement) {
            html.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            html.append(buildVideoListScript(listElements));
            html.append("</script>");
        }
        if (containsVideoElement) {
            html.append("<script type=\"text/javascript\" src=\"");
            html.append(systemUrlBuilder.build("/js/briravio_video.min.js", true));
            html.append("\"></script>");
        }
        // The ready handler runs a fixed sequence. It applies ghost-click prevention with 500,
        // starts the thumbnail slider when hasDiapo is set and shows the in-progress popup when a
        // download is running. It then places the bottom bar, scrolls to the selected element and
        // starts the audio player with its progress-bar tap binding. Each of these steps depends
        // on the globals set by the head scripts.
        html.append("<script>\n").append("        $(document).ready(function() {\n").append("            preventGhostClick(500);\n").append("            if (hasDiapo)\n").append("                initDiaporamaThumb('id_page_itineraire', diapoDelai, hasFS);\n").append("            if (isDownloadingRouteContent)\n").append("                showPopupIsDownloadingRoute();\n").append("            displayBottomButtonWrapperScroll('id_page_itineraire');\n").append("            if (hasElementToScrollTo)\n").append("                scrollToElement('id_page_itineraire', elementIdToScrollTo);\n").append("            if (hasAudio) {\n").append("                initPlayerAudio();\n").append("                bindProgressbarTap();\n").append("            }\n").append("        });\n").append("    </script>\n").append("</body>\n").append("</html>\n");

        // The result pairs the full HTML string with the original page object that was passed in.
        return new RenderResult(html.toString(), page);
    }
}
