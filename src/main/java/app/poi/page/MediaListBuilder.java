/*
 * Turns the pages of a media query answer into list entries and writes the JavaScript arrays that
 * drive a page's audio and video players. buildItemsForMode and buildInfoItems walk the answer and
 * make a VideoItem for each video page and a PoiItem for other pages. Along the way they resolve
 * the link, icon, list class and visited state, plus the distance from the route start in mode 2,
 * with help from getIconUrl, getMediaInfo, getListClass and getDistance. The script builders then
 * read the finished lists; buildAudioScripts and buildVideoPlayScript write each item's array
 * position into its index, and buildAudioScript only reads those indexes, so the numbering call
 * has to come first. The selection helpers match the value NavigationHistory stores for a page
 * against item names or the page's campoi links, and every service is fetched from the
 * RequestContext on each call.
 */
package app.poi.page;

import com.briravio.portal.userlocator.IPosition;

import core.content.AppContext;
import core.content.ContentKeys;
import core.content.index.ContentIndex;
import core.content.index.IndexException;
import core.content.poi.PoiSource;
import app.core.engine.data.archive.ArchiveFile;
import app.core.engine.data.archive.media.MediaInfoReader;
import core.content.page.Attributes;
import app.core.engine.data.model.FlagDescription;
import app.core.content.page.FragmentSlot;
import core.content.page.PageRequest;
import app.core.engine.data.model.PoiDescription;
import app.core.engine.data.model.PoiFormatter;
import app.core.engine.data.model.PoiLocation;
import core.content.links.UrlBuilder;
import app.core.engine.geo.distance.DistanceCalculator;
import app.core.engine.geo.distance.map.MapData;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import app.core.engine.route.RouteSegment;
import app.core.engine.route.source.RouteSource;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import core.visits.VisitsNotifier;
import core.history.NavigationHistory;
import app.core.common.text.TextTransformer;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class MediaListBuilder extends SlideshowRenderer
{
   /**
    * Data shared by every list entry. Video and POI entries set distance to -1 for no distance,
    * while LinkItem leaves it at 0. description collects space-separated tokens: the list class
    * passed in, then already_visited for visited entries.
    */
   public abstract class ListItem
   {
      public String name;
      /**
       * Key used by the mode 3 comparator; the builders fill it with the encoded page title for
       * POIs and the description text for videos.
       */
      public String sortKey;
      public boolean visited;
      public float distance;
      public boolean selected;
      public String description = "";
   }
   
   /**
    * Entry for one video player; index is its position in the videosToPlay array and is reassigned
    * by buildVideoPlayScript.
    */
   public class VideoItem extends ListItem
   {
      public int index;
      public String playerId;
      public String title, subtitle = "";
      public boolean autoPlay;
      public int delay;
      public int width;
      public int height;
      public String posterUrl;
      
      /**
       * Same as the full constructor, with no poster image URL.
       */
      public VideoItem(String name, int index, String playerId, String subtitle, String title, boolean autoPlay, int delay, String sortKey,
                       boolean visited, int width, int height)
      {
         this (name, index, playerId, subtitle, title, autoPlay, delay, sortKey, visited, width, height, null);
      }
      
      public VideoItem(String name, int index, String playerId, String subtitle, String title, boolean autoPlay, int delay, String sortKey,
                       boolean visited, int width, int height, String posterUrl)
      {
         // Videos never carry a distance, so the mode 2 comparator would put them last.
         this.distance = -1;
         this.name = name;
         this.index = index;
         this.playerId = playerId;
         // A null subtitle becomes empty, because StringBuffer.append(String) writes the text null
         // for a null argument and the scripts would show it.
         this.subtitle = subtitle == null ? "" : subtitle;
         this.title = title;
         this.autoPlay = autoPlay;
         this.delay = delay;
         this.sortKey = sortKey;
         this.visited = visited;
         this.width = width;
         this.height = height;
         this.posterUrl = posterUrl;
         // description starts empty here, so a visited video ends up with the single token
         // already_visited after a leading space.
         if (visited)
            description += " already_visited";
      }
   }
   
   /**
    * Entry for one audio player; index is assigned by buildAudioScripts and read back by
    * buildAudioScript. The protected constructor leaves every field at its default, so whoever
    * creates the item must fill in url, autoPlay and delay.
    */
   public class AudioItem extends ListItem
   {
      public String url;
      public boolean autoPlay;
      public int delay;
      public int index;
     
      protected AudioItem()
      {
      }
   }
   
   /**
    * Entry for one campoi link. name holds the field name taken from the description, id holds
    * whatever the second argument is (extractFieldLinks passes the page id), and linkText holds
    * the anchor text or null.
    */
   public class LinkItem extends ListItem
   {
      public String id;
      public String linkText;
      
      public LinkItem(String linkIdentifier, String linkUrl, String linkText)
      {
         this.name = linkIdentifier;
         this.id = linkUrl;
         this.linkText = linkText;
      }
   }
   
   /**
    * Entry for one point of interest, built in two shapes: with an explicit subtitle and no
    * distance, or with a distance whose text becomes the subtitle.
    */
   public class PoiItem extends ListItem
   {
      public String infoUrl;
      public String iconUrl;
      public String subtitle;
      public String extraText;
      
      public PoiItem(String name, String infoUrl, String iconUrl, String sortKey, String subtitle, boolean visited, String description)
      {
         this.name = name;
         this.infoUrl = infoUrl;
         this.iconUrl = iconUrl;
         this.sortKey = sortKey;
         this.subtitle = subtitle;
         this.visited = visited;
         this.distance = -1;
         this.extraText = null;
         this.selected = false;
         // A null description becomes empty before already_visited is appended, so the token list
         // never begins with the word null.
         this.description = description == null ? "" : description;
         if (visited)
            this.description += " already_visited";
      }
      
      public PoiItem(String name, String infoUrl, String iconUrl, String sortKey, boolean visited, float distance, String description)
      {
         this.name = name;
         this.infoUrl = infoUrl;
         this.iconUrl = iconUrl;
         this.sortKey = sortKey;
         // In this constructor the subtitle holds the distance text, empty for -1.
         this.subtitle = describeDistance(distance);
         this.visited = visited;
         this.distance = distance;
         this.extraText = null;
         this.selected = false;
         this.description = description == null ? "" : description;
         if (visited)
            this.description += " already_visited";
      }
      
      /**
       * Only the first entry built by buildInfoItems gets extra text, taken from getNavLink.
       */
      public void setExtraText(String newText)
      {
         extraText = newText;
      }
   }
   
   /**
    * Scans the page description for campoi: markers and returns one LinkItem per marker, or null
    * when there is none. The field name runs from pos + OFFSET to the nearest single or double
    * quote. The link text lies between the next > after that quote and the following </a>, and
    * stays null if either of those is missing.
    */
   public final List<ListItem> extractFieldLinks(PageRequest page)
   {
      String content;
      List<ListItem> result;
      int pos, markerEnd, offset, linkEnd, nameEnd;
      
      content = page.getDescription();
      // A description no longer than OFFSET returns null at once; OFFSET is also the skip from the
      // start of a marker to its field name.
      if (content == null || content.length() <= OFFSET)
         return null;
      
      pos = content.indexOf("campoi:");
      if (pos == -1)
         return null;
      
      markerEnd = pos + OFFSET;
      
      result = new ArrayList<ListItem>();
      do
      {
         // Both quote kinds are searched and the smaller index that is not -1 wins: quotes at 12
         // and 8 give 8, and a missing quote (-1) gives the other one's index.
         offset = content.toLowerCase().indexOf("'", markerEnd);
         nameEnd = content.toLowerCase().indexOf("\"", markerEnd);
         linkEnd = offset;
         if (linkEnd == -1)
            linkEnd = nameEnd;
         else if (nameEnd != -1)
            linkEnd = Math.min(linkEnd, nameEnd);
         
         // When there is no closing quote, the field name takes the rest of the description and
         // the loop stops after adding it.
         String fieldName = linkEnd == -1 ? content.substring(markerEnd) : content.substring(markerEnd, linkEnd);
         
         String text = null;
         if (linkEnd != -1)
         {
            offset = content.indexOf(">", linkEnd);
            if (offset != -1)
            {
               nameEnd = content.indexOf("</a>", offset);
               if (nameEnd != -1)
                  text = content.substring(offset + 1, nameEnd);
            }
         }
         
         // Every link carries the same page id; only the name and the link text differ.
         result.add(new LinkItem(fieldName, page.getId(), text));
         
         if (linkEnd == -1)
            break;

         // The next search starts at the closing quote, so a marker is never found twice. When no
         // marker remains, pos is -1 and the loop test ends the loop before the shifted markerEnd
         // is used.
         pos = content.toLowerCase().indexOf("campoi:", linkEnd);
         markerEnd = pos + OFFSET;
      } while (pos != -1);
      
      if (result.size() == 0)
         return null;
      return result;
   }
   
   /**
    * Writes a JavaScript array assignment with one object per AudioItem, POI list first and then
    * route list, and stores each item's array position in its index so the audio_player_N ids
    * match. Example: two audios in the POI list and one in the route list get indexes 0, 1 and 2.
    * With no audio the result is var audios = [];.
    */
   public String buildAudioScripts(List<ListItem> poiList, List<ListItem> routeList)
   {
      StringBuffer audioScript;
      int nbAudios;
      boolean ident;
      
      audioScript = new StringBuffer();
      audioScript.append("var audios = [");
      // ident stays true until the first object is written, so commas go only between objects.
      ident = true;
      nbAudios = 0;
      for (Iterator<ListItem> iter = poiList.listIterator(); iter.hasNext(); )
      {
         ListItem item = iter.next();
         if (!(item instanceof AudioItem))
            continue;
         
         AudioItem audio = (AudioItem) item;
         audio.index = nbAudios++;
         
         if (ident)
            ident = false;
         else
            audioScript.append(",");
         audioScript.append("{\"audioPlayerId\" : \"audio_player_");
         audioScript.append(audio.index);
         audioScript.append("\", \"audioUrl\" : \"");
         audioScript.append(audio.url);
         audioScript.append("\", \"autoplayAudio\" : ");
         audioScript.append(audio.autoPlay ? "true" : "false");
         audioScript.append(", \"autoplayDelay\" : ");
         audioScript.append(audio.delay);
         audioScript.append("}");
      }
      
      // Numbering continues from the POI list instead of restarting, which keeps player ids
      // distinct across both lists.
      for (Iterator<ListItem> iter = routeList.listIterator(); iter.hasNext(); )
      {
         ListItem item = iter.next();
         if (!(item instanceof AudioItem))
            continue;
         
         AudioItem audio = (AudioItem) item;
         audio.index = nbAudios++;
         
         if (ident)
            ident = false;
         else
            audioScript.append(",");
         audioScript.append("{\"audioPlayerId\" : \"audio_player_");
         audioScript.append(audio.index);
         audioScript.append("\", \"audioUrl\" : \"");
         audioScript.append(audio.url);
         audioScript.append("\", \"autoplayAudio\" : ");
         audioScript.append(audio.autoPlay ? "true" : "false");
         audioScript.append(", \"autoplayDelay\" : ");
         audioScript.append(audio.delay);
         audioScript.append("}");
      }
      
      audioScript.append("];");
      
      return audioScript.toString();
   }
   
   /**
    * Writes the same array for one list, but reads each item's existing index instead of assigning
    * one. Indexes must already be set, for example by buildAudioScripts; items never numbered all
    * keep 0 and would share one player id.
    */
   public String buildAudioScript(List<ListItem> poiList)
   {
      StringBuffer audioScript;
      boolean ident;
      
      audioScript = new StringBuffer();
      audioScript.append("var audios = [");
      ident = true;
      for (Iterator<ListItem> iter = poiList.listIterator(); iter.hasNext(); )
      {
         ListItem item = iter.next();
         if (!(item instanceof AudioItem))
            continue;
         
         AudioItem audio = (AudioItem) item;
         
         if (ident)
            ident = false;
         else
            audioScript.append(",");
         audioScript.append("{\"audioPlayerId\" : \"audio_player_");
         audioScript.append(audio.index);
         audioScript.append("\", \"audioUrl\" : \"");
         audioScript.append(audio.url);
         audioScript.append("\", \"autoplayAudio\" : ");
         audioScript.append(audio.autoPlay ? "true" : "false");
         audioScript.append(", \"autoplayDelay\" : ");
         audioScript.append(audio.delay);
         audioScript.append("}");
      }
      
      audioScript.append("];");
      
      return audioScript.toString();
   }
   
   /**
    * Looks up a list.class. resource for the page id, the page type and the first code of the
    * context's PoiSource. An empty or missing value gives null, and PoiItem then falls back to an
    * empty description.
    */
   public String getListClass(PageRequest page, RequestContext context)
   {
      String styleName;
      PoiSource source;
      
      source = context.get(PoiSource.class);
      styleName = context.get(ResourceLoader.class).lookup("list.class.", page.getId(), page.getType(), source.getCodes()[0]);
      if (styleName == null || styleName.length() == 0)
         return null;
      return styleName;
   }
   
   /**
    * Returns -1, the no-distance value that describeDistance and the mode 2 comparator test for,
    * when no calculator is given or the page location has no coordinates.
    */
   public float getDistance(PageRequest page, DistanceCalculator calculator, ContentIndex source)
   {
      PoiLocation location;
      float distance;
      
      location = page.getLocation();
      if (calculator != null && location.hasCoordinates())
         distance = calculator.getDistance(location, source);
      else
         distance = -1;
      return distance;
   }
   
   /*!
    * A page's title, icon address or text as HTML, so markup in it shows as text; null stays null.
    */
   private static String htmlText(String text)
   {
      return text == null ? null : TextUtils.htmlEncode(text);
   }
   
   /**
    * For any distance other than -1, returns the localized A string, a space and formatDistance's
    * text; -1 gives the empty string.
    */
   public String describeDistance(float distance)
   {
      if (distance != -1)
         return I18n.getString("A") + " " + formatDistance(distance);
      return "";
   }
   
   /**
    * Builds the id of the campoi link whose field name equals the value NavigationHistory stores
    * for the page. With the stored value menu and links plan then menu, the result is
    * campoi_menu_1. The first match wins, and the result is null when there is no history, no
    * stored value, no campoi link or no match.
    */
   public String getFieldId(PageRequest page, RequestContext context)
   {
      NavigationHistory valueLookup;
      String type;
      
      valueLookup = context.get(NavigationHistory.class);
      if (valueLookup == null)
         return null;
      
      type = valueLookup.lookup(page.getId());
      if (type == null || !hasCampoiLink(page.getDescription()))
         return null;
      
      List<ListItem> fieldLinks = extractFieldLinks(page);
      if (fieldLinks == null)
         return null;
      for (int i = 0; i < fieldLinks.size(); i++)
      {
         if (fieldLinks.get(i).name.equals(type))
            return "campoi_" + type + "_" + i;
      }
      
      return null;
   }
   
   /**
    * Prefers the id of a matching list item and tries the page's campoi links only when no item
    * matches.
    */
   public String getSelectionId(PageRequest page, List<? extends ListItem> listItems, RequestContext context)
   {
      String itemId;
      
      itemId = getListItemId(page.getId(), listItems, context);
      // Falls back on the campoi links of the page content
      if (itemId == null && hasCampoiLink(page.getDescription()))
         return getFieldId(page, context);
      return itemId;
   }
   
   /**
    * Looks in the POI list, then the route list, then the campoi links, and returns the first id
    * found.
    */
   public String getSelectionIdInLists(PageRequest page, List<? extends ListItem> poiList, List<? extends ListItem> routeList, RequestContext context)
   {
      String itemId;
      
      itemId = getListItemId(page.getId(), poiList, context);
      if (itemId == null)
         itemId = getListItemId(page.getId(), routeList, context);
      if (itemId == null && hasCampoiLink(page.getDescription()))
         return getFieldId(page, context);
      return itemId;
   }
   
   /**
    * Returns liste_item_ followed by the value NavigationHistory stores for the identifier, when
    * some item has that value as its name. Unlike getFieldId, the id holds no position, so entries
    * with duplicate names share it. The result is null for a missing history, value or list, or
    * when nothing matches.
    */
   public final String getListItemId(String identifier, List<? extends ListItem> listItems, RequestContext context)
   {
      NavigationHistory valueLookup;
      String type;
      
      valueLookup = context.get(NavigationHistory.class);
      if (valueLookup == null)
         return null;
      
      type = valueLookup.lookup(identifier);
      if (type == null || listItems == null)
         return null;
      for (int i = 0; i < listItems.size(); i++)
      {
         if (listItems.get(i).name.equals(type))
            return "liste_item_" + type;
      }
      
      return null;
   }
   
   /**
    * Builds the URL of the file in the given slot only when its name ends in .jpg, .jpeg or .png
    * in any letter case; a missing or empty name, or any other file type, gives null.
    */
   public String getImageUrl(PageRequest page, int slot, RequestContext context)
   {
      UrlBuilder urlBuilder;
      FragmentSlot fragment;
      
      urlBuilder = context.get(UrlBuilder.class);
      
      fragment = page.getSlot(slot);
      if (fragment == null || fragment.getFileName() == null || fragment.getFileName().length() == 0)
         return null;
      
      if (!fragment.getFileName().toLowerCase().endsWith(".jpg") &&
          !fragment.getFileName().toLowerCase().endsWith(".jpeg") &&
          !fragment.getFileName().toLowerCase().endsWith(".png"))
         return null;

      return urlBuilder.build(fragment.getFileName(), true);
   }
   
   /**
    * Tries icon sources in a fixed order and returns the first one found: a list.priority.icon.
    * resource, the image in slot orderOf(code), the file in slot codeToType(code), then a
    * list.icon. resource. It returns null if all of them fail. code is the first code of the
    * source registered for the page type.
    */
   public String getIconUrl(PageRequest page, RequestContext context)
   {
      int code;
      ResourceLoader resLoader;
      AppContext appContext;
      UrlBuilder urlBuilder;
      String path;
      ArchiveFile archiveFile;
      Slide slide;
      FragmentSlot fragment;
      int position;
      
      code = context.get(ContentIndex.class).getSources().getSource(page.getType()).getCodes()[0];
      appContext = context.get(AppContext.class);
      resLoader = (ResourceLoader) appContext.get(ContentKeys.RESOURCE_LOADER);
      
      // Resource paths are built with the resource loader's own UrlBuilder, while slot files use
      // the context's UrlBuilder.
      path = resLoader.lookup("list.priority.icon.", page.getId(), page.getType(), code);
      if (path != null && path.length() != 0)
         return resLoader.getUrlBuilder().build(path, true);
      
      position = orderOf(code);
      if (position != -1)
      {
         path = getImageUrl(page, position, context);
         if (path != null)
            return path;
      }
      
      position = codeToType(code);
      if (position != -1)
      {
         fragment = page.getSlot(position);
         if (fragment != null && fragment.getFileName() != null && fragment.getFileName().length() != 0)
         {
            urlBuilder = context.get(UrlBuilder.class);

            // A diaporama.swf file is loaded as an archive and decoded with the slot key; its
            // first slide becomes the icon. If decoding fails or there is no first slide, the
            // search moves on to the list.icon. resource.
            if (fragment.getFileName().equals("diaporama.swf"))
            {
               archiveFile = resLoader.loadDiaporama(fragment.getFileName());
               if (archiveFile.decode(fragment.getKey()))
               {
                  slide = getFirstSlide(archiveFile);
                  if (slide != null)
                     return urlBuilder.build(slide.src, true);
               }
            }
            else if (fragment.getFileName().toLowerCase().endsWith(".jpg") ||
                     fragment.getFileName().toLowerCase().endsWith(".jpeg") ||
                     fragment.getFileName().toLowerCase().endsWith(".png"))
            {
               return urlBuilder.build(fragment.getFileName(), true);
            }
         }
      }
      
      path = resLoader.lookup("list.icon.", page.getId(), page.getType(), code);
      if (path != null && path.length() != 0)
         return resLoader.getUrlBuilder().build(path, true);
      
      return null;
   }
   
   /**
    * Mode 0: every page becomes an entry, in answer order.
    */
   public List<ListItem> buildItems(MediaAnswer answer, RequestContext context)
   {
      return buildItemsForMode(answer, context, 0);
   }
   
   /**
    * Turns each page of the answer into an entry according to mode. Pages whose source's first
    * code is 700 become VideoItems in every mode except 1, 2 and 4. Other pages become PoiItems
    * only in modes 0, 2 and 3, with a distance in mode 2, so modes 1 and 4 return an empty list.
    * Mode 3 sorts by sortKey, mode 2 sorts by distance, and the other modes keep answer order.
    */
   public List<ListItem> buildItemsForMode(MediaAnswer answer, RequestContext context, int mode)
   {
      AppContext appContext;
      ContentIndex poiSources;
      String url, iconUrl, title, listClass;
      ListItem item = null;
      UrlBuilder urlBuilder;
      VisitsNotifier visits;
      TextTransformer textTransformer;
      List<ListItem> items;
      PageRequest page;
      int videoId;
      PoiDescription description;
      boolean addItem, visible;
      Marker info;
      FragmentSlot fragment;
      PoiSource source;
      RouteSource routeSource;
      DistanceCalculator calculator;
      RouteSegment segment;
      IPosition reference;
      float distance;
      String videoUrl, videoTitle, subtitle;
      
      appContext = context.get(AppContext.class);
      poiSources = appContext.getContentIndex();
      urlBuilder = context.get(UrlBuilder.class);
      visits = context.get(VisitsNotifier.class);
      textTransformer = context.get(TextTransformer.class);
      
      calculator = null;
      // Only mode 2 needs distances. They are measured from the position of route segment 1 when
      // that segment has at least one element; otherwise calculator stays null and every distance
      // is -1.
      if (mode == 2)
      {
         routeSource = (RouteSource) appContext.getRouteSource();
         if (routeSource != null && routeSource.hasSegments())
         {
            segment = routeSource.getSegment(1);
            if (segment.getCount() > 0)
            {
               reference = segment.getPosition();
               calculator = new DistanceCalculator(new MapData(appContext.getMapData()));
               calculator.setCenter(reference.getCenterX(), reference.getCenterY(), Float.MAX_VALUE);
            }
         }
      }
      
      videoId = 0;
      items = new LinkedList<ListItem>();
      for (int i = 0; i < answer.size(); i++)
      {
         addItem = true;
         page = (PageRequest) answer.get(i);
         
         source = poiSources.getSources().getSource(page.getType());
         if (source.getCodes()[0] == 700)
         {
            // In modes 1, 2 and 4 these pages are skipped.
            if (mode == 1 || mode == 4 || mode == 2)
               continue;
            
            description = page.getTextSlot(1);
            if (description != null)
               title = description.getText();
            else
               title = I18n.getString("poi.video");
            // An empty description text also falls back to the localized poi.video label.
            if (title.length() == 0)
               title = I18n.getString("poi.video");
            
            // The media comes from slot 1; a video page without media there is dropped from the
            // list.
            info = getMediaInfo(page, 1);
            if (info != null && info.name != null)
            {
               // This URL serves both as the visited-link key and as the input the title is
               // transformed from.
               videoUrl = urlBuilder.build(info.name, true);
               
               // Without a TextTransformer the title is "?". Without a VisitsNotifier the video
               // counts as not visited.
               videoTitle = textTransformer != null ? addNonBreakingSpaces(textTransformer.transform(videoUrl)) : "?";
               visible = visits != null ? visits.isVisitedLink(videoUrl) : false;
               
               fragment = page.getSlot(2);
               if (fragment != null && fragment.getFileName() != null && fragment.getFileName().length() != 0)
                  subtitle = fragment.getFileName();
               else
                  subtitle = null;
                  
               // The media source becomes the player id, slot 2 of the page becomes the subtitle,
               // the transformed URL becomes the title and the description text becomes the sort
               // key.
               // videoId only counts pages that produced a video item, so video indexes stay
               // contiguous.
               item = new VideoItem(page.getId(), videoId++, info.name, subtitle, videoTitle, info.autoPlay, info.delay, title, visible, info.width, info.height);
            }
            else
               addItem = false;
         }
         else
         {
            // answer.getLanguage() is passed as the from parameter of the info link.
            url = getInfoUrl(page.getLocation(), answer.getLanguage(), context);
            // Unlike the video branch, this branch needs a VisitsNotifier in the context.
            visible = visits.isVisited(page.getId());
            // The icon URL and the title are HTML-encoded, then the title goes through
            // addNonBreakingSpaces; that same title is also the entry's sort key.
            iconUrl = htmlText(getIconUrl(page, context));
            listClass = getListClass(page, context);
            title = addNonBreakingSpaces(htmlText(page.getTitle()));
            if (mode == 2)
            {
               distance = getDistance(page, calculator, poiSources);
               item = new PoiItem(page.getId(), url, iconUrl, title, visible, distance, listClass);
            }
            else if (mode != 0 && mode != 3)
            {
               // Other modes add no entry
               addItem = false;
            }
            else
               item = new PoiItem(page.getId(), url, iconUrl, title, null, visible, listClass);
         }
         
         if (addItem)
            items.add(item);
      }
      
      Comparator<ListItem> nameComparator;
      // Mode 3 compares sort keys with String.compareTo, which orders by character code, so
      // capital letters sort before lower case.
      if (mode == 3)
      {
         nameComparator = new Comparator<ListItem>()
         {
            public int compare(ListItem first, ListItem second)
            {
               return first.sortKey.compareTo(second.sortKey);
            }
         };
      }
      else if (mode == 2)
      {
         // Distance order with -1 last: distances 300, -1 and 120 sort as 120, 300, -1. Equal
         // distances compare as 0, and Collections.sort is stable, so those entries keep answer
         // order.
         nameComparator = new Comparator<ListItem>()
         {
            public int compare(ListItem first, ListItem second)
            {
               float d1, d2;
               
               d1 = first.distance;
               d2 = second.distance;
               if (d1 == d2)
                  return 0;
               if (d1 == -1)
                  return 1;
               if (d2 == -1)
                  return -1;
               if (d1 < d2)
                  return -1;
               return 1;
            }
         };
      }
      else
         return items;
      
      Collections.sort(items, nameComparator);
      
      return items;
   }
   
   /**
    * Makes one PoiItem per page, with no mode filter and no sorting, so video pages are treated
    * like any other page. This path calls isVisited without a null check, so it needs a
    * VisitsNotifier in the context.
    */
   public List<PoiItem> buildInfoItems(MediaAnswer answer, RequestContext context)
   {
      AppContext appContext;
      ContentIndex poiSources;
      String url, iconUrl, title, listClass;
      PoiItem poi;
      VisitsNotifier visits;
      List<PoiItem> items;
      PageRequest page;
      boolean visible;
      String subtitle;
      PoiSource source;
      
      appContext = context.get(AppContext.class);
      poiSources = appContext.getContentIndex();
      visits = context.get(VisitsNotifier.class);
      
      items = new LinkedList<PoiItem>();
      for (int i = 0; i < answer.size(); i++)
      {
         page = (PageRequest) answer.get(i);
         
         url = getInfoUrl(page.getLocation(), answer.getLanguage(), context);
         visible = visits.isVisited(page.getId());
         iconUrl = htmlText(getIconUrl(page, context));
         title = addNonBreakingSpaces(htmlText(page.getTitle()));
         subtitle = null;
         source = poiSources.getSources().getSource(page.getType());
         // Only pages whose source has 80 as first code get a subtitle. All others
         // pass null.
         if (source.getCodes()[0] == 80)
            subtitle = htmlText(PoiFormatter.read(page, source, 80, 5));
         listClass = getListClass(page, context);
         poi = new PoiItem(page.getId(), url, iconUrl, title, subtitle, visible, listClass);
         // Only the first entry carries the navigation link.
         if (i == 0)
            poi.setExtraText(getNavLink(page, context));
         
         items.add(poi);
      }
      
      return items;
   }
   
   public String getInfoUrl(PoiLocation location, String from, RequestContext context)
   {
      // For location id 42 and from "10-homepage" this gives "getInfoFoi?id=42&from=10-homepage".
      // A null from drops the parameter.
      return "getInfoFoi?id=" + location.getId() + (from == null ? "" : "&from=" + from);
   }
   
   /*!
    * Extrait les informations d'un média d'une page.
    * 
    * \param page La page.
    * \param slot Le numéro de l'emplacement pour le média.
    * \return Les informations du média. Null si le média n'existe pas ou ne possède pas de source.
    */
   public Marker getMediaInfo(PageRequest page, int slot)
   {
      String info;
      MediaInfoReader infoReader;
      int[] sizes;
      
      // An empty slot gives null. A file without a key, or whose key yields no sizes, gives a
      // Marker with only the name set and every other field false, 0 or null.
      FragmentSlot fragment = page.getSlot(slot);
      if (fragment == null || fragment.getFileName() == null || fragment.getFileName().length() <= 0)
         return null;
      
      info = fragment.getKey();
      if (info == null || info.length() == 0)
         return new Marker(fragment.getFileName(), false, 0, null, 0, 0);
      infoReader = new MediaInfoReader();
      infoReader.setSource(info);
      sizes = infoReader.getSizes();
      if (sizes == null)
         return new Marker(fragment.getFileName(), false, 0, null, 0, 0);
      // Counts under 1000 are multiplied by 1000 and larger ones are kept: 5 becomes 5000 and 1500
      // stays 1500. The two sizes go in as width, then height.
      return new Marker(fragment.getFileName(), infoReader.hasFlag(), infoReader.getCount() < 1000 ? infoReader.getCount() * 1000 : infoReader.getCount(),
                       infoReader.getLabel(), sizes[0], sizes[1]);
   }
   
   /**
    * Builds the player entry for a page that points to a video page through attribute 1. The first
    * attribute value is looked up in the content index, and the media in slot 1 of that video page
    * becomes the player. Returns null when the attribute is missing, when the lookup throws
    * IndexException, or when the video page has no media.
    */
   public VideoItem buildVideoItem(PageRequest page, RequestContext context)
   {
      PoiDescription description;
      UrlBuilder urlBuilder;
      TextTransformer textTransformer;
      VisitsNotifier visits;
      PageRequest videoPage;
      boolean visible, autoplay, visited;
      FragmentSlot fragment;
      Attributes attributes;
      ContentIndex poiSources;
      String url, title, transformedUrl, videoImageUrl, subtitle;
      Marker info;
      int width, height;
      
      attributes = page.getAttributes(1);
      if (attributes == null || attributes.size() < 1)
         return null;
      
      poiSources = context.get(AppContext.class).getContentIndex();
      
      try
      {
         videoPage = poiSources.getPage(attributes.get(0).getValue());
      }
      catch (IndexException e)
      {
         return null;
      }
      
      urlBuilder = context.get(UrlBuilder.class);
      visits = context.get(VisitsNotifier.class);
      textTransformer = context.get(TextTransformer.class);
      
      description = videoPage.getTextSlot(1);
      if (description != null)
         title = description.getText();
      else
         title = I18n.getString("poi.video");
      if (title.length() == 0)
         title = I18n.getString("poi.video");
      
      // Autoplay comes from text slot 2 of the referring page, and only when that slot is a
      // FlagDescription; any other value leaves autoplay off.
      description = page.getTextSlot(2);
      autoplay = false;
      if (description != null && description instanceof FlagDescription)
         autoplay = ((FlagDescription) description).getValue();
      
      info = getMediaInfo(videoPage, 1);
      if (info == null || info.name == null)
         return null;
      url = urlBuilder.build(info.name, true);
      transformedUrl = textTransformer != null ? addNonBreakingSpaces(textTransformer.transform(url)) : "?";
      visible = visits != null ? visits.isVisitedLink(url) : false;
      // A video already seen never autoplays, and an autoplaying video is marked visited at once.
      // Autoplay on and not seen gives autoplay true and visited true; seen gives false and true;
      // neither gives false and false.
      if (visible)
         autoplay = false;
      visited = (autoplay ? true : visible);
      width = info.width;
      height = info.height;
      
      // The poster comes from a slot 1 image of the referring page, while the subtitle below comes
      // from slot 2 of the video page.
      fragment = page.getSlot(1);
      if (fragment != null && fragment.getFileName() != null && fragment.getFileName().length() != 0 &&
          (fragment.getFileName().toLowerCase().endsWith(".jpg") || fragment.getFileName().toLowerCase().endsWith(".jpeg") ||
           fragment.getFileName().toLowerCase().endsWith(".png")))
         videoImageUrl = urlBuilder.build(fragment.getFileName(), true);
      else
         videoImageUrl = null;
      
      fragment = videoPage.getSlot(2);
      if (fragment != null && fragment.getFileName() != null && fragment.getFileName().length() != 0)
         subtitle = fragment.getFileName();
      else
         subtitle = null;
      
      // Index 0 matches what buildVideoPlayScript assigns, since it writes the player first.
      return new VideoItem(videoPage.getId(), 0, info.name, subtitle, transformedUrl, autoplay, 0, title, visited, width, height, videoImageUrl);
   }
   
   /**
    * Writes the videosToPlay array with an id, width, height and subtitle for each video: the
    * given player first if there is one, then the videos of the POI list, then those of the route
    * list. Each entry's array position is stored in its index. Example: a player plus one video in
    * each list gives indexes 0, 1 and 2.
    */
   public String buildVideoPlayScript(VideoItem playerVideo, List<ListItem> poiList, List<ListItem> routeList)
   {
      StringBuffer videoScript;
      ListItem item;
      VideoItem video;
      boolean ident;
      int nbVideos;
      
      videoScript = new StringBuffer();
      videoScript.append("var videosToPlay=[");
      
      // Writing the player clears ident, so the first list video gets a leading comma.
      ident = true;
      nbVideos = 0;
      
      if (playerVideo != null)
      {
         videoScript.append("{\"videoPlayerId\":\"");
         videoScript.append(playerVideo.playerId);
         videoScript.append("\",\"videoPlayerWidth\":");
         videoScript.append(playerVideo.width);
         videoScript.append(",\"videoPlayerHeight\":");
         videoScript.append(playerVideo.height);
         videoScript.append(", \"subtitle\" : \"");
         videoScript.append(playerVideo.subtitle);
         videoScript.append("\"}");
         playerVideo.index = nbVideos++;
         ident = false;
      }
      
      for (Iterator<ListItem> iter = poiList.listIterator(); iter.hasNext(); )
      {
         item = iter.next();
         if (!(item instanceof VideoItem))
            continue;
         
         video = (VideoItem) item;
         if (ident)
            ident = false;
         else
            videoScript.append(",");
         videoScript.append("{\"videoPlayerId\":\"");
         videoScript.append(video.playerId);
         videoScript.append("\",\"videoPlayerWidth\":");
         videoScript.append(video.width);
         videoScript.append(",\"videoPlayerHeight\":");
         videoScript.append(video.height);
         videoScript.append(", \"subtitle\" : \"");
         videoScript.append(video.subtitle);
         videoScript.append("\"}");
         video.index = nbVideos++;
      }
      
      for (Iterator<ListItem> iter = routeList.listIterator(); iter.hasNext(); )
      {
         item = iter.next();
         if (!(item instanceof VideoItem))
            continue;
         
         video = (VideoItem) item;
         if (ident)
            ident = false;
         else
            videoScript.append(",");
         videoScript.append("{\"videoPlayerId\":\"");
         videoScript.append(video.playerId);
         videoScript.append("\",\"videoPlayerWidth\":");
         videoScript.append(video.width);
         videoScript.append(",\"videoPlayerHeight\":");
         videoScript.append(video.height);
         videoScript.append(", \"subtitle\" : \"");
         videoScript.append(video.subtitle);
         videoScript.append("\"}");
         video.index = nbVideos++;
      }
      videoScript.append("];");
      
      return videoScript.toString();
   }
   
   /**
    * Writes the same array for a single list, with spaces around the colons, and leaves the
    * indexes untouched.
    */
   public String buildVideoListScript(List<ListItem> poiList)
   {
      StringBuffer videoScript;
      ListItem item;
      VideoItem video;
      boolean ident;
      
      videoScript = new StringBuffer();
      videoScript.append("var videosToPlay = [");
      
      ident = true;
      for (Iterator<ListItem> iter = poiList.listIterator(); iter.hasNext(); )
      {
         item = iter.next();
         if (!(item instanceof VideoItem))
            continue;
         
         video = (VideoItem) item;
         if (ident)
            ident = false;
         else
            videoScript.append(",");
         videoScript.append("{\"videoPlayerId\" : \"");
         videoScript.append(video.playerId);
         videoScript.append("\", \"videoPlayerWidth\" : ");
         videoScript.append(video.width);
         videoScript.append(", \"videoPlayerHeight\" : ");
         videoScript.append(video.height);
         videoScript.append(", \"subtitle\" : \"");
         videoScript.append(video.subtitle);
         videoScript.append("\"}");
      }

      videoScript.append("];");
      
      return videoScript.toString();
   }
   
   /**
    * The play script without a player, so list videos are numbered from 0.
    */
   public String buildVideoScripts(List<ListItem> poiList, List<ListItem> routeList)
   {
      return buildVideoPlayScript(null, poiList, routeList);
   }
   
   /**
    * Returns true as soon as one AudioItem is found; an empty list gives false.
    */
   public boolean hasAudio(List<ListItem> items)
   {
      for (Iterator<ListItem> iter = items.listIterator(); iter.hasNext(); )
      {
         if (iter.next() instanceof AudioItem)
            return true;
      }
      
      return false;
   }
   
   /**
    * Checks the POI list first and looks at the route list only when the POI list has no audio.
    */
   public boolean hasAudioItems(List<ListItem> poiList, List<ListItem> routeList)
   {
      if (hasAudio(poiList))
         return true;
      if (hasAudio(routeList))
         return true;
      
      return false;
   }
   
   /**
    * A non-null player counts as video even when neither list holds one.
    */
   public boolean hasVideoOrPlayer(VideoItem video, List<ListItem> poiList, List<ListItem> routeList)
   {
      if (video != null)
         return true;
      if (hasVideo(poiList))
         return true;
      if (hasVideo(routeList))
         return true;
      
      return false;
   }
   
   public boolean hasVideo(List<ListItem> items)
   {
      for (Iterator<ListItem> iter = items.listIterator(); iter.hasNext(); )
      {
         if (iter.next() instanceof VideoItem)
            return true;
      }
      
      return false;
   }
   
   /**
    * Passes no player, so only the two lists decide.
    */
   public boolean hasVideos(List<ListItem> poiList, List<ListItem> routeList)
   {
      return hasVideoOrPlayer(null, poiList, routeList);
   }
}
