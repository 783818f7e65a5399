/*
 * Builds a point-of-interest page as one complete HTML string. style reads two attribute sets, two
 * media slots and five text slots from the page request and turns them into item lists, slide
 * lists and presence flags. It then appends, in a fixed order, the head scripts, title, header
 * slideshow, upper list, descriptions, contact block, lower list, bottom buttons, menu and closing
 * scripts to a single buffer. Inherited MediaListBuilder helpers build the items, scripts, URLs
 * and menu classes. The enabled field is set and updateCurrent is called before any inherited
 * query that the page markup depends on.
 */
package app.poi.page;

import core.content.AppContext;
import app.core.document.Document;
import app.core.engine.data.archive.ArchiveFile;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import app.core.engine.data.model.PoiDescription;
import core.content.index.ContentIndex;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.content.links.UrlBuilder;
import app.core.engine.url.render.QuizPageRenderer;
import core.runtime.log.Logger;
import core.style.BodyStyleProvider;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Page style for POI pages; it overrides only style and takes every list, script and menu helper
 * from MediaListBuilder.
 */
public class PoiPageStyle extends MediaListBuilder {

    @Override
    public PageResult style(Document doc, ContextTypes.RenderInput renderInput) throws RenderException {
        // Assigned only just before the body tag, from the provider or the fontSize_M default.
        String bodyStyleClass;
        RequestContext requestContext = (RequestContext) renderInput;
        // One content index is shared by both MediaAnswer queries, so both lists resolve items
        // against the same content.
        ContentIndex contentIndex = requestContext.get(AppContext.class).getContentIndex();
        PageRequest page = (PageRequest) doc;
        // Attribute set 1 feeds the list drawn under the header, and attribute set 2 feeds the
        // list drawn after the contact block.
        MediaAnswer upperListSubpage = new MediaAnswer(page.getId(), page.getAttributes(1), contentIndex);
        MediaAnswer lowerListSubpage = new MediaAnswer(page.getId(), page.getAttributes(2), contentIndex);
        // Slot 1 holds the header thumbnail slideshow and slot 2 holds the fullscreen slideshow;
        // either may be null.
        FragmentSlot diapoMediaSlot = page.getSlot(1);
        FragmentSlot fsDiapoMediaSlot = page.getSlot(2);
        // buildItems turns each answer into ListItem objects. Only VideoItem, PoiItem and
        // AudioItem entries get markup further down, so an item of any other type is silently
        // skipped.
        List<ListItem> upperItems = buildItems(upperListSubpage, requestContext);
        List<ListItem> lowerItems = buildItems(lowerListSubpage, requestContext);
        // Set unconditionally on every render, before updateCurrent and before the later isEnabled
        // check.
        enabled = true;
        // Called once, ahead of getSelectionIdInLists, isEnabled, isSelected and getCurrentUrl,
        // which are all read further down.
        this.updateCurrent(page, 3);
        // Both flags scan the upper and the lower list together. They decide whether the audio
        // scripts go in the head and whether the video scripts go at the end of the body.
        boolean hasAudio = hasAudioItems(upperItems, lowerItems);
        boolean hasVideo = hasVideos(upperItems, lowerItems);
        // A text slot counts as present only when the slot, its text and a non-empty string all
        // exist. Because only the length is tested, whitespace-only text still counts as present.
        PoiDescription longDescriptionSubpage = page.getTextSlot(1);
        boolean hasLongDescription;
        if (longDescriptionSubpage != null && longDescriptionSubpage.getText() != null && longDescriptionSubpage.getText().length() != 0) {
            hasLongDescription = true;
        } else {
            hasLongDescription = false;
        }
        // Same presence rule as the long description, applied to text slot 2.
        PoiDescription addressSubpage = page.getTextSlot(2);
        boolean hasAddress;
        if (addressSubpage != null && addressSubpage.getText() != null && addressSubpage.getText().length() != 0) {
            hasAddress = true;
        } else {
            hasAddress = false;
        }
        // Text slot 3; if it is present, the phone line is rendered with a tel link.
        PoiDescription phoneSubpage = page.getTextSlot(3);
        boolean hasPhone;
        if (phoneSubpage != null && phoneSubpage.getText() != null && phoneSubpage.getText().length() != 0) {
            hasPhone = true;
        } else {
            hasPhone = false;
        }
        // Text slot 4; if it is present, the website line is rendered with the same prefixed value
        // as its link target and as its label.
        PoiDescription websiteSubpage = page.getTextSlot(4);
        boolean hasWebsite;
        if (websiteSubpage != null && websiteSubpage.getText() != null && websiteSubpage.getText().length() != 0) {
            hasWebsite = true;
        } else {
            hasWebsite = false;
        }
        // Text slot 5; if it is present, the email line is rendered with a mailto link.
        PoiDescription emailSubpage = page.getTextSlot(5);
        boolean hasEmail;
        if (emailSubpage != null && emailSubpage.getText() != null && emailSubpage.getText().length() != 0) {
            hasEmail = true;
        } else {
            hasEmail = false;
        }
        // The title goes through addNonBreakingSpaces and is then inserted unescaped into the page
        // title div.
        String htmlTitle = SlideshowRenderer.addNonBreakingSpaces(page.getTitle());
        // A null result from getProcessedText drops the short description div entirely, while an
        // empty string still emits an empty div.
        String htmlShortDescription = this.getProcessedText(page);
        String htmlLongDescription;
        if (hasLongDescription) {
            // The long description text is appended as-is into description_long, so any markup it
            // contains becomes part of the page.
            htmlLongDescription = longDescriptionSubpage.getText();
        } else {
            htmlLongDescription = "";
        }
        String pageId = page.getId();
        // The loader supplies both the slideshow archives and the builder used for every static
        // css and js URL.
        ResourceLoader resourceLoader = requestContext.get(ResourceLoader.class);
        // The same builder is later cast to QuizPageRenderer. All static asset URLs come from this
        // builder, while slide URLs use the builder taken from the request context.
        UrlBuilder urlBuilder = resourceLoader.getUrlBuilder();
        // This second builder is used only to resolve slide URLs inside loadSlides.
        UrlBuilder absUrlBuilder = requestContext.get(UrlBuilder.class);
        // May be null; the body class then falls back to fontSize_M.
        BodyStyleProvider bodyStyleProvider = requestContext.get(BodyStyleProvider.class);
        int diapoDelay;
        ArchiveFile diapoFile;
        List<SlideshowRenderer.Slide> slides;
        // A slideshow is loaded only when the slot's file name is exactly "diaporama.swf". The
        // null and empty checks come first, so equals is never called on null. Any other name
        // leaves slides and diapoFile null, and the header then has no slideshow.
        if (diapoMediaSlot != null && diapoMediaSlot.getFileName() != null && diapoMediaSlot.getFileName().length() != 0 && diapoMediaSlot.getFileName().equals("diaporama.swf")) {
            diapoFile = resourceLoader.loadDiaporama(diapoMediaSlot.getFileName());
            // The archive is decoded with the slot's key before any slide is read. A false result
            // throws instead of falling through to an empty slideshow.
            if (!diapoFile.decode(diapoMediaSlot.getKey())) {
                throw new RenderException(3, "poi diaporama can't be decoded");
            }
            slides = loadSlides(diapoFile, absUrlBuilder);
        } else {
            slides = null;
            diapoFile = null;
        }
        // The pause delay is read from the archive only when there are at least two slides. With
        // one slide, zero slides or no archive, the value is 3000. For example, a single-slide
        // archive always gets 3000, whatever the file holds.
        if (slides != null && slides.size() > 1) {
            diapoDelay = getPauseDelay(diapoFile);
        } else {
            diapoDelay = 3000;
        }
        boolean hasDiapo;
        // The header slideshow and its thumbnail script need at least one slide. A decoded archive
        // with no slides leaves hasDiapo false.
        if (slides != null && slides.size() > 0) {
            hasDiapo = true;
        } else {
            hasDiapo = false;
        }
        boolean hasFsDiapo;
        List<SlideshowRenderer.Slide> fsSlides;
        // Unlike hasDiapo, hasFsDiapo becomes true as soon as the file name matches, before any
        // slide is read. An archive that yields an empty list therefore still emits the fullscreen
        // script and container.
        if (fsDiapoMediaSlot != null && fsDiapoMediaSlot.getFileName() != null && fsDiapoMediaSlot.getFileName().length() != 0 && fsDiapoMediaSlot.getFileName().equals("diaporama.swf")) {
            hasFsDiapo = true;
            ArchiveFile fsDiapoFile=resourceLoader.loadDiaporama(fsDiapoMediaSlot.getFileName());
            // A decoding failure here throws the same code 3 as the header slideshow, with its own
            // message.
            if (!fsDiapoFile.decode(fsDiapoMediaSlot.getKey())) {
                throw new RenderException(3, "poi diaporama fs can't be decoded");
            }
            fsSlides = loadSlides(fsDiapoFile, absUrlBuilder);
        } else {
            fsSlides = null;
            hasFsDiapo = false;
        }
        // The raw Map is read through String casts, so a non-String value under onresume, pushed
        // or gb throws ClassCastException. The same map is passed to buildGoBackUrl for the back
        // button.
        Map queryParams = requestContext.get(Map.class);
        // The value counts as set only when it is non-null and non-empty; the same rule applies to
        // pushed and gb.
        String onResumeParam = (String) queryParams.get("onresume");
        boolean hasOnResume;
        if (onResumeParam != null && onResumeParam.length() != 0) {
            hasOnResume = true;
        } else {
            hasOnResume = false;
        }
        String pushedParam = (String) queryParams.get("pushed");
        boolean hasPushed;
        if (pushedParam != null && pushedParam.length() != 0) {
            hasPushed = true;
        } else {
            hasPushed = false;
        }
        String gbParam = (String) queryParams.get("gb");
        boolean hasGb;
        if (gbParam != null && gbParam.length() != 0) {
            hasGb = true;
        } else {
            hasGb = false;
        }
        // The page id is logged only when "pushed" is non-empty and both "onresume" and "gb" are
        // empty. The cast requires the resource loader's URL builder to also be a
        // QuizPageRenderer, or this line throws ClassCastException.
        if (hasPushed && (!hasOnResume) && (!hasGb)) {
            Logger.log(((QuizPageRenderer) resourceLoader.getUrlBuilder()).getPageId(resourceLoader.getName()));
        }
        // The document-ready handler emitted at the end reads JavaScript names such as hasDiapo,
        // hasAudio, hasLongDescription, hasElementToScrollTo and elementIdToScrollTo directly. The
        // scripts from buildScrollScript and buildLongDescScript are the only inline scripts
        // emitted on every page, so renaming on either side has to be kept in step.
        String elementIdToScrollTo = this.getSelectionIdInLists(page, upperItems, lowerItems, requestContext);
        // The whole page is accumulated in this buffer, and nothing is returned until the closing
        // html tag is appended.
        StringBuffer html = new StringBuffer();
        html.append("<!doctype html>\n");
        // The lang attribute is fixed, while the language from I18n is carried only in the body
        // class below.
        html.append("<html lang=\"fr\">\n");
        html.append("<head>\n");
        html.append("<meta charset=\"UTF-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        html.append("<link type=\"text/css\" href=\"");
        // Every static asset path goes through urlBuilder.build with true, and the result is
        // placed directly inside the href or src attribute.
        html.append(urlBuilder.build("/css/reset.min.css", true));
        html.append("\" rel=\"stylesheet\">\n");
        html.append("<link type=\"text/css\" href=\"");
        html.append(urlBuilder.build("/css/layout.min.css", true));
        html.append("\" rel=\"stylesheet\">\n");
        html.append("<script>");
        // Always emitted, even when elementIdToScrollTo is null; handling of that case is left to
        // buildScrollScript.
        html.append(this.buildScrollScript(elementIdToScrollTo));
        html.append("</script>\n");
        html.append("<script>");
        // Receives all four flags on every page, including pages that have no slideshow, audio or
        // long description.
        html.append(this.buildLongDescScript(hasDiapo, hasFsDiapo, hasAudio, hasLongDescription));
        html.append("</script>\n");
        if (hasDiapo) {
            html.append("<script>");
            // The thumbnail script gets the same slide list that is rendered as swiper slides
            // below, together with the delay worked out earlier.
            html.append(this.buildThumbScript(slides, diapoDelay));
            html.append("</script>");
        }
        if (hasFsDiapo) {
            html.append("<script>");
            // fsSlides is never rendered as markup; the fullscreen container near the end has an
            // empty swiper-wrapper, and this script is the only place the fullscreen slides are
            // passed to.
            html.append(this.buildFullscreenScript(fsSlides));
            html.append("</script>");
        }
        // The audio inline script is emitted before the briravio_audio library tag. That library is
        // added only when an audio item exists in either list.
        if (hasAudio) {
            html.append("<script>");
            html.append(this.buildAudioScripts(upperItems, lowerItems));
            html.append("</script>");
        }
        if (hasAudio) {
            html.append("<script type=\"text/javascript\" src=\"");
            html.append(urlBuilder.build("/js/briravio_audio.min.js", true));
            html.append("\"></script>");
        }
        // These four libraries are always loaded, after the inline head scripts. By HTML order,
        // any top-level use of $ in those inline scripts would run before jQuery is defined, so
        // code that needs jQuery is placed in the ready handler at the end of the body.
        html.append("<script type=\"text/javascript\" src=\"");
        html.append(urlBuilder.build("/js/jquery.min.js", true));
        html.append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"");
        html.append(urlBuilder.build("/js/swiper.min.js", true));
        html.append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"");
        html.append(urlBuilder.build("/js/jquery.tap.min.js", true));
        html.append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"");
        html.append(urlBuilder.build("/js/briravio.min.js", true));
        html.append("\"></script>\n");
        html.append("</head>\n");
        // The id id_page_poi is passed by name to openDiaporamaFullscreen,
        // closeDiaporamaFullscreen, initDiaporamaThumb, displayBottomButtonWrapperScroll and
        // scrollToElement, so it must stay in step with those calls.
        html.append("<body id=\"id_page_poi\" class=\"");
        if (bodyStyleProvider != null) {
            bodyStyleClass = bodyStyleProvider.getBodyClass();
        } else {
            bodyStyleClass = "fontSize_M";
        }
        // For example, with no provider and the language "FR", the class becomes "fontSize_M
        // page_poi body_fr body_with_bottom_button_wrapper".
        html.append(new StringBuilder()
                .append(bodyStyleClass)
                .append(" page_poi")
                .append(" body_")
                .append(I18n.getLanguage().toLowerCase())
                .append(" body_with_bottom_button_wrapper")
                .toString());
        html.append("\" ontouchstart=\"\">\n");
        html.append("<div class=\"body_background_wrapper\">\n");
        html.append("<div class=\"body_background\">\n");
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("<div class=\"wrapper\">\n");
        html.append("<div class=\"main_content\">\n");
        html.append("<div class=\"page_title_wrapper\">\n");
        html.append("<div class=\"page_title\">");
        html.append(htmlTitle);
        html.append("</div>\n");
        html.append("</div>\n");
        // The header wrapper is always emitted; it holds the slideshow, if there is one, and the
        // magnifier link.
        html.append("<div class=\"header_wrapper\">\n");
        if (hasDiapo) {
            // The container's padding-bottom is taken from getProgressPercent(slides); a value of
            // 56 gives "padding-bottom: 56%;".
            html.append("<div class=\"swiper-container\" style=\"");
            html.append(new StringBuilder()
                    .append("padding-bottom: ")
                    .append(this.getProgressPercent(slides))
                    .append("%;")
                    .toString());
            html.append("\">\n");
            html.append("<div class=\"swiper-wrapper\">\n");
            // Each slide becomes one swiper-slide div. Its caption block is added only for a
            // non-empty legend, and src is inserted verbatim into the img tag.
            Iterator<SlideshowRenderer.Slide> thumbIter = slides.listIterator();
            while (thumbIter.hasNext()) {
                SlideshowRenderer.Slide slide = thumbIter.next();
                html.append("<div class=\"swiper-slide\">\n");
                String caption = slide.legend;
                if (caption != null && caption.length() != 0) {
                    html.append("<div class=\"swiper-legende\">\n");
                    html.append("<div class=\"swiper-legende-text\">");
                    html.append(caption);
                    html.append("</div>\n");
                    html.append("</div>");
                }
                html.append("<img src=\"");
                html.append(slide.src);
                html.append("\">");
                html.append("</div>\n");
            }
            html.append("</div>\n");
            // The pagination element is emitted hidden through display_none.
            html.append("<div class=\"swiper-pagination  display_none\">\n");
            html.append("<div class=\"clear\"></div>\n");
            html.append("</div>\n");
            html.append("</div>");
        }
        // The magnifier link is emitted even when there is no slideshow and starts hidden through
        // display_none. It opens the fullscreen slideshow for the body id.
        html.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_poi');\">\n");
        html.append("</a>\n");
        html.append("</div>\n");
        // The upper list container is always emitted, even when empty, and is closed after the
        // loop.
        html.append("<div class=\"liste colonnes-2\">\n");
        if (upperItems != null && upperItems.size() != 0) {
            Iterator<ListItem> upperIter = upperItems.listIterator();
            while (upperIter.hasNext()) {
                ListItem entry = upperIter.next();
                // The three type checks are separate ifs rather than else-ifs, each casting the
                // same entry. An entry that matches none of them adds nothing.
                if (entry instanceof VideoItem) {
                    html.append("<a class=\"");
                    html.append(new StringBuilder()
                            .append("liste_item liste_button_action_video ")
                            .append(entry.description)
                            .toString());
                    // Upper-list videos use onclick with no href, while the lower list adds
                    // href="#". Upper videos also end with an extra icon_visited div, so edits to
                    // one block need to be mirrored in the other with these differences in mind.
                    html.append("\" onclick=\"");
                    VideoItem vid = (VideoItem) entry;
                    // vid.index is passed to camPlayVideo together with the clicked element;
                    // buildVideoScripts also receives both lists.
                    html.append(new StringBuilder()
                            .append("javascript:camPlayVideo(this,")
                            .append(vid.index)
                            .append(");")
                            .toString());
                    html.append("\">\n");
                    html.append("<div class=\"liste_item_image\"");
                    // The poster is applied as an inline background only when posterUrl is
                    // non-null; otherwise the image div has no style attribute.
                    if (vid.posterUrl != null) {
                        html.append(" style=\"");
                        html.append(new StringBuilder()
                                .append("background-image: url(")
                                .append(vid.posterUrl)
                                .append(");")
                                .toString());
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
                    // No null check is made here, unlike the PoiItem branch; StringBuffer.append
                    // would write a null sortKey as the text null.
                    html.append(vid.sortKey);
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"icon_visited\"></div>\n");
                    html.append("</a>");
                }
                if (entry instanceof PoiItem) {
                    // The anchor id is "liste_item_" followed by the item's name; for example, the
                    // name 12 gives "liste_item_12".
                    html.append("<a id=\"");
                    html.append(new StringBuilder()
                            .append("liste_item_")
                            .append(((PoiItem) entry).name)
                            .toString());
                    html.append("\" class=\"");
                    html.append(new StringBuilder()
                            .append("liste_item ")
                            .append(entry.description)
                            .toString());
                    html.append("\" href=\"");
                    PoiItem poi = (PoiItem) entry;
                    // Navigation goes through jsGo.go, with infoUrl placed inside a single-quoted
                    // JavaScript string in the href.
                    html.append(new StringBuilder()
                            .append("javascript:jsGo.go('")
                            .append(poi.infoUrl)
                            .append("')")
                            .toString());
                    html.append("\">\n");
                    html.append("<div class=\"liste_item_image\"");
                    // The icon is applied as an inline background only when iconUrl is non-null.
                    if (poi.iconUrl != null) {
                        html.append(" style=\"");
                        html.append(new StringBuilder()
                                .append("background-image: url(")
                                .append(poi.iconUrl)
                                .append(");")
                                .toString());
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
                    // The text line is omitted when sortKey is null, which leaves an empty
                    // liste_item_text div.
                    if (poi.sortKey != null) {
                        html.append("<div class=\"liste_item_text_line\">");
                        html.append(poi.sortKey);
                        html.append("</div>");
                    }
                    html.append("</div>\n");
                    html.append("</a>");
                }
                if (entry instanceof AudioItem) {
                    html.append("<div id=\"");
                    // The container id and the play button argument both use the same index, so
                    // index 2 gives the id audio_player_2 and the call playPausePlayerAudio(2).
                    html.append(new StringBuilder()
                            .append("audio_player_")
                            .append(((AudioItem) entry).index)
                            .toString());
                    html.append("\" class=\"");
                    html.append(new StringBuilder()
                            .append("audio_player_container ")
                            .append(entry.description)
                            .toString());
                    html.append("\">\n");
                    html.append("<div class=\"audio_player_wrapper\">\n");
                    html.append("<div class=\"audio_player_info\">\n");
                    html.append("<div class=\"audio_player_info_container\">\n");
                    html.append("<div class=\"audio_player_title\">");
                    AudioItem audio = (AudioItem) entry;
                    html.append(audio.sortKey);
                    html.append("</div>\n");
                    html.append("<div class=\"audio_player_progressbar_wrapper\">\n");
                    html.append("<div class=\"audio_player_progressbar_total\">\n");
                    html.append("<div class=\"audio_player_progressbar_current\">\n");
                    html.append("</div>\n");
                    // The progress bar starts at 0 on a range from 0 to 100 in steps of 1, and the
                    // total time starts as the placeholder 00:00.
                    html.append("<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<div class=\"audio_player_time_wrapper\">\n");
                    html.append("<span class=\"audio_player_time_total\">00:00</span>\n");
                    html.append("</div>\n");
                    html.append("</div>\n");
                    html.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
                    html.append(new StringBuilder()
                            .append("javascript:playPausePlayerAudio(")
                            .append(audio.index)
                            .append(");")
                            .toString());
                    html.append("\">\n");
                    html.append("<div class=\"audio_player_play_pause_button_fix\">\n");
                    html.append("</div>\n");
                    html.append("</a>\n");
                    html.append("</div>\n");
                    html.append("</div>");
                }
            }
        }
        // Closes the upper list container opened before the loop.
        html.append("</div>\n");
        // Skipped only for null; an empty processed text still produces an empty description div.
        if (htmlShortDescription != null) {
            html.append("<div class=\"description\">");
            html.append(htmlShortDescription);
            html.append("</div>");
        }
        if (hasLongDescription) {
            // Both the show and hide links are emitted, with localized labels and empty hrefs; the
            // ready handler calls bindLongDescription only when hasLongDescription is set.
            html.append("<div class=\"read_more_wrapper\">\n");
            html.append("<div class=\"description_long\">");
            html.append(htmlLongDescription);
            html.append("</div>\n");
            html.append("<a class=\"read_more show\" href=\"\">");
            html.append(I18n.getString("more.show"));
            html.append("</a>\n");
            html.append("<a class=\"read_less\" href=\"\">");
            html.append(I18n.getString("more.hide"));
            html.append("</a>\n");
            html.append("</div>");
        }
        // The contact block appears only when at least one of the four contact slots is present.
        // Each line inside it is then added on its own flag.
        if (hasAddress || hasPhone || hasWebsite || hasEmail) {
            html.append("<div class=\"poi_info_wrapper\">\n");
            if (hasAddress) {
                html.append("<div class=\"poi_info_line  poi_info_line_locolisation\">\n");
                html.append("<div class=\"poi_info_title\">");
                html.append(I18n.getString("poi.address"));
                html.append("</div>\n");
                html.append("<div class=\"poi_info_text\">");
                // The address text is inserted as-is under the localized poi.address title.
                html.append(addressSubpage.getText());
                html.append("</div>\n");
                html.append("</div>");
            }
            if (hasPhone) {
                html.append("<div class=\"poi_info_line  poi_info_line_phone\">\n");
                html.append("<div class=\"poi_info_title\">");
                html.append(I18n.getString("poi.phone"));
                html.append("</div>\n");
                html.append("<a class=\"poi_info_text\" href=\"");
                // The tel link uses toSlug(phone) while the visible label keeps the original text,
                // so the dialed value and the displayed value can differ.
                html.append(new StringBuilder()
                        .append("tel:")
                        .append(toSlug(phoneSubpage.getText()))
                        .toString());
                html.append("\">");
                html.append(phoneSubpage.getText());
                html.append("</a>\n");
                html.append("</div>");
            }
            if (hasWebsite) {
                html.append("<div class=\"poi_info_line  poi_info_line_website\">\n");
                html.append("<div class=\"poi_info_title\">");
                html.append(I18n.getString("poi.website"));
                html.append("</div>\n");
                html.append("<a class=\"poi_info_text\" href=\"");
                // ensureHttpPrefix is called twice on the same text, once for the href and once
                // for the label, so both show the prefixed form.
                html.append(ensureHttpPrefix(websiteSubpage.getText()));
                html.append("\">");
                html.append(ensureHttpPrefix(websiteSubpage.getText()));
                html.append("</a>\n");
                html.append("</div>");
            }
            if (hasEmail) {
                html.append("<div class=\"poi_info_line  poi_info_line_email\">\n");
                html.append("<div class=\"poi_info_title\">");
                html.append(I18n.getString("poi.email"));
                html.append("</div>\n");
                html.append("<a class=\"poi_info_text\" href=\"");
                // The mailto target goes through trimText while the label shows the untrimmed
                // text.
                html.append(new StringBuilder()
                        .append("mailto:")
                        .append(trimText(emailSubpage.getText()))
                        .toString());
                html.append("\">");
                html.append(emailSubpage.getText());
                html.append("</a>\n");
                html.append("</div>");
            }
            html.append("</div>");
        }
        // The header and the list below share the same condition, so a lower list with no items
        // produces neither of them.
        if (lowerItems != null && lowerItems.size() != 0) {
            html.append("<div class=\"liste_header\">\n");
            html.append("<div class=\"liste_header_icon  liste_header_icon_default\">\n");
            html.append("</div>\n");
            html.append("<div class=\"liste_header_text\">");
            html.append(I18n.getString("poi.lowerListTitle"));
            html.append("</div>\n");
            html.append("</div>");
        }
        if (lowerItems != null && lowerItems.size() != 0) {
            html.append("<div class=\"liste colonnes-2\">\n");
            // This check is always true here, since the enclosing condition has already required a
            // non-empty list.
            if (lowerItems.size() != 0) {
                Iterator<ListItem> lowerIter = lowerItems.listIterator();
                while (lowerIter.hasNext()) {
                    ListItem entry = lowerIter.next();
                    // The lower list tests PoiItem before VideoItem, the reverse of the upper
                    // list. Each entry still matches at most the branches of its own type.
                    if (entry instanceof PoiItem) {
                        html.append("<a id=\"");
                        html.append(new StringBuilder()
                                .append("liste_item_")
                                .append(((PoiItem) entry).name)
                                .toString());
                        html.append("\" class=\"");
                        html.append(new StringBuilder()
                                .append("liste_item ")
                                .append(entry.description)
                                .toString());
                        html.append("\" href=\"");
                        PoiItem poi = (PoiItem) entry;
                        html.append(new StringBuilder()
                                .append("javascript:jsGo.go('")
                                .append(poi.infoUrl)
                                .append("')")
                                .toString());
                        html.append("\">\n");
                        html.append("<div class=\"liste_item_image\"");
                        if (poi.iconUrl != null) {
                            html.append(" style=\"");
                            html.append(new StringBuilder()
                                    .append("background-image: url(")
                                    .append(poi.iconUrl)
                                    .append(");")
                                    .toString());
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
                        if (poi.sortKey != null) {
                            html.append("<div class=\"liste_item_text_line\">");
                            html.append(poi.sortKey);
                            html.append("</div>");
                        }
                        html.append("</div>\n");
                        html.append("</a>");
                    }
                    if (entry instanceof VideoItem) {
                        html.append("<a class=\"");
                        html.append(new StringBuilder()
                                .append("liste_item liste_button_action_video ")
                                .append(entry.description)
                                .toString());
                        // Lower-list videos keep href="#" alongside the onclick, which the upper
                        // list does not have.
                        html.append("\" href=\"#\" onclick=\"");
                        VideoItem vid = (VideoItem) entry;
                        html.append(new StringBuilder()
                                .append("javascript:camPlayVideo(this,")
                                .append(vid.index)
                                .append(");")
                                    .toString());
                        html.append("\">\n");
                        html.append("<div class=\"liste_item_image\"");
                        if (vid.posterUrl != null) {
                            html.append(" style=\"");
                            html.append(new StringBuilder()
                                    .append("background-image: url(")
                                    .append(vid.posterUrl)
                                    .append(");")
                                    .toString());
                            html.append("\"");
                        }
                        html.append(">\n");
                        html.append("<div class=\"liste_item_image_fix\">\n");
                        html.append("</div>\n");
                        html.append("</div>\n");
                        // The highlight and visited divs follow the same structure as in the
                        // PoiItem branch above.
                        html.append("<div class=\"liste_item_highlight\"></div>\n");
                        html.append("<div class=\"icon_visited\">\n");
                        html.append("</div>\n");
                        html.append("<div class=\"liste_item_icone_container\">\n");
                        html.append("<div class=\"liste_item_icone\">\n");
                        html.append("</div>\n");
                        html.append("</div>\n");
                        html.append("<div class=\"liste_item_text\">\n");
                        html.append("<div class=\"liste_item_text_line\">");
                        html.append(vid.sortKey);
                        html.append("</div>\n");
                        html.append("</div>\n");
                        html.append("</a>");
                    }
                    if (entry instanceof AudioItem) {
                        // Audio ids use the same pattern as in the upper list, so any two audio
                        // items that share an index in either list produce duplicate element ids.
                        html.append("<div id=\"");
                        html.append(new StringBuilder()
                                .append("audio_player_")
                                .append(((AudioItem) entry).index)
                                .toString());
                        html.append("\" class=\"");
                        html.append(new StringBuilder()
                                .append("audio_player_container ")
                                .append(entry.description)
                                .toString());
                        html.append("\">\n");
                        html.append("<div class=\"audio_player_wrapper\">\n");
                        html.append("<div class=\"audio_player_info\">\n");
                        html.append("<div class=\"audio_player_info_container\">\n");
                        html.append("<div class=\"audio_player_title\">");
                        AudioItem audio = (AudioItem) entry;
                        html.append(audio.sortKey);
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
                        html.append(new StringBuilder()
                                .append("javascript:playPausePlayerAudio(")
                                .append(audio.index)
                                .append(");")
                                .toString());
                        html.append("\">\n");
                        html.append("<div class=\"audio_player_play_pause_button_fix\">\n");
                        html.append("</div>\n");
                        html.append("</a>\n");
                        html.append("</div>\n");
                        html.append("</div>");
                    }
                }
            }
            // Closes the lower list container; this is reached only when the list was opened.
            html.append("</div>");
        }
        // Closes main_content, which was opened before the title.
        html.append("</div>\n");
        // The button wrapper is emitted when either button will be shown, and each button is then
        // added on its own check.
        if (this.isEnabled() || this.isSelected()) {
            html.append("<div class=\"bottom_button_wrapper\">\n");
            html.append("<div class=\"bottom_button_container\">\n");
            if (this.isEnabled()) {
                html.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
                // The back target is built from the same query-parameter map that was read above.
                String backDest = this.buildGoBackUrl(queryParams);
                html.append(new StringBuilder()
                        .append("javascript:jsGo.go('")
                        .append(backDest)
                        .append("')")
                        .toString());
                html.append("\">");
                html.append(new StringBuilder()
                        .append("<span>")
                        .append(I18n.getString("poi.back"))
                        .append("</span>")
                        .toString());
                html.append("</a>");
            }
            if (this.isSelected()) {
                html.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
                // The continue target comes from getCurrentUrl, which is read after updateCurrent
                // has run on this page.
                String nextUrl = this.getCurrentUrl();
                html.append(new StringBuilder()
                        .append("javascript:jsGo.go('")
                        .append(nextUrl)
                        .append("')")
                        .toString());
                html.append("\">");
                html.append(new StringBuilder()
                        .append("<span>")
                        .append(I18n.getString("poi.next"))
                        .append("</span>")
                        .toString());
                html.append("</a>");
            }
            html.append("</div>\n");
            html.append("</div>");
        }
        // Each of the three menu entries always renders, but gets an href only when its check
        // passes. Otherwise it is an anchor without a link.
        html.append("<nav class=\"main_menu  main_menu_3 \">\n");
        html.append("<a class=\"");
        html.append(this.getMenuItemStyle(requestContext));
        html.append("\"");
        // canShow decides whether the home entry navigates to getHomePage.
        if (this.canShow(requestContext)) {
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
        html.append(this.getMenuItemClass(requestContext));
        html.append("\"");
        // hasSession decides whether the map entry navigates to getMapPage.
        if (this.hasSession(requestContext)) {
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
        html.append("<a class=\"");
        // Unlike the other two entries, the steps entry's class and link check both take the
        // current pageId, and its target comes from getHomeLink.
        html.append(this.getActiveMenuClass(pageId, requestContext));
        html.append("\"");
        if (this.isSessionDifferent(pageId, requestContext)) {
            html.append(" href=\"");
            html.append(this.getHomeLink(requestContext));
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
        // The fullscreen container starts hidden, with an empty swiper-wrapper and pagination. Its
        // close link calls closeDiaporamaFullscreen for the body id.
        if (hasFsDiapo) {
            html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            html.append("<div class=\"swiper-wrapper\"></div>\n");
            html.append("<div class=\"swiper-pagination\"></div>\n");
            html.append("<a class=\"swiper-loupe icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_poi');\">\n");
            html.append("</a>\n");
            html.append("</div>");
        }
        // Closes the outer wrapper div opened before main_content.
        html.append("</div>\n");
        // Video scripts are placed after all list markup, and the inline script comes before the
        // briravio_video library tag.
        if (hasVideo) {
            html.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            html.append(this.buildVideoScripts(upperItems, lowerItems));
            html.append("</script>");
        }
        if (hasVideo) {
            // The video library is loaded only when at least one video item exists in either list.
            html.append("<script type=\"text/javascript\" src=\"");
            html.append(urlBuilder.build("/js/briravio_video.min.js", true));
            html.append("\"></script>");
        }
        // This handler is a fixed string that does not depend on any Java flag. It relies on the
        // named JavaScript globals existing on every page, because each if statement evaluates
        // them whether or not the feature is present.
        html.append("<script>\n");
        html.append("        $(document).ready(function() {\n");
        html.append("            preventGhostClick(500);\n");
        html.append("            if (hasDiapo)\n");
        html.append("                initDiaporamaThumb('id_page_poi', diapoDelai, hasFS);\n");
        html.append("            displayBottomButtonWrapperScroll('id_page_poi');\n");
        html.append("            if (hasAudio) {\n");
        html.append("                initPlayerAudio();\n");
        html.append("                bindProgressbarTap();\n");
        html.append("            }\n");
        html.append("            if (hasLongDescription)\n");
        html.append("                bindLongDescription();\n");
        html.append("            if (hasElementToScrollTo)\n");
        html.append("                scrollToElement('id_page_poi', elementIdToScrollTo);\n");
        html.append("        });\n");
        html.append("    </script>\n");
        html.append("</body>\n");
        html.append("</html>\n");
        // The finished HTML is returned together with the original document object, not the cast
        // PageRequest.
        return new RenderResult(html.toString(), doc);
    }
}
