/*
 * Renders the home page as one HTML string from a PageRequest. Two MediaAnswer queries on the same
 * page id, using attribute groups 1 and 2, are turned into PoiItem lists by the inherited
 * buildInfoItems. The first list is emitted as the info list and the second as the options list,
 * each item as an anchor that navigates through jsGo.go. A three-entry main menu follows; each
 * entry takes its class and its optional href from overridable hooks. The finished markup is
 * returned in a RenderResult together with the original document.
 */
package app.poi.page;

import core.style.BodyStyleProvider;
import core.content.AppContext;
import app.core.document.Document;
import core.content.index.ContentIndex;
import core.content.page.PageRequest;
import core.content.links.UrlBuilder;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import app.core.util.query.result.MediaAnswer;
import java.util.List;

/**
 * The item types, buildInfoItems, the hasSelection and enabled fields and the menu hooks come from
 * MediaListBuilder; only the two home-entry hooks are overridden here.
 */
public class HomePage extends MediaListBuilder {

	public HomePage() {
	}

	/**
	 * Replaces the five HTML-significant characters with entities and copies every other char
	 * unchanged, so "a<b" becomes "a&lt;b". The builder is sized to the input length and grows
	 * when entities are added. A null value throws on value.length(), which is why callers pass
	 * built strings.
	 */
	private static String escapeHtml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Backslashes are doubled first; if this ran after the quote step, the backslash added before
	 * each quote would be doubled too. So it's becomes it\'s, and a CR or LF becomes the
	 * two-character escape, which keeps the value inside one single-quoted JS literal.
	 */
	private static String escapeJs(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * Always false, so the home entry built in style() never gets an href.
	 */
	@Override
	public boolean canShow(RequestContext context) {
		return false;
	}
	
	/**
	 * Fixed class pair that marks the home entry as the active menu item.
	 */
	@Override
	public String getMenuItemStyle(RequestContext context) {
		return "main_menu_item main_menu_item_active";
	}

    /**
     * The document must be a PageRequest and the renderInput a RequestContext; any other type
     * fails with a ClassCastException at the casts below.
     */
    @Override
    public PageResult style(Document document, ContextTypes.RenderInput renderInput) {

        RequestContext context = (RequestContext) renderInput;
        
		UrlBuilder urlBuilder = context.get(ResourceLoader.class).getUrlBuilder();        
        BodyStyleProvider bodyStyleProvider = context.get(BodyStyleProvider.class);
        PageRequest pageRequest = (PageRequest) document;
        
		ContentIndex contentIndex = context.get(AppContext.class).getContentIndex();        
       
        // Both queries use the same id and the same content index and differ only in the attribute
        // group: group 1 feeds the info list and group 2 the options list.
        MediaAnswer mediaAnswerInfo = new MediaAnswer(pageRequest.getId(), pageRequest.getAttributes(1), contentIndex);
        MediaAnswer mediaAnswerOptions = new MediaAnswer(pageRequest.getId(), pageRequest.getAttributes(2), contentIndex);

        List<PoiItem> listInfo = buildInfoItems(mediaAnswerInfo, context);
		List<PoiItem> listOptions = buildInfoItems(mediaAnswerOptions, context);
        
        // These inherited instance fields keep their values between calls, so they are reset on
        // every render.
        hasSelection = false;
        enabled = false;
        
        // Kept for the steps menu entry, whose class and link hooks receive it.
        String current = pageRequest.getId();


        StringBuffer l_code = new StringBuffer();

          l_code .append("<!doctype html>\n"); 
          l_code .append("<html lang=\"fr\">\n"); 
          l_code .append("<head>\n"); 
          l_code .append("<meta charset=\"UTF-8\">\n"); 
          l_code .append(
          "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n"
          ); 
          l_code .append("<link type=\"text/css\" href=\""); 
          l_code .append(urlBuilder.build("/css/reset.min.css", true));
          l_code .append("\" rel=\"stylesheet\">\n"); 
          l_code .append("<link type=\"text/css\" href=\""); 
          l_code .append(urlBuilder.build("/css/layout.min.css", true));
          l_code .append("\" rel=\"stylesheet\">\n"); 
          l_code .append("<script type=\"text/javascript\" src=\""); 
          l_code .append(urlBuilder.build("/js/jquery.min.js", true));
          l_code .append("\"></script>\n"); 
          l_code .append("<script type=\"text/javascript\" src=\""); 
          l_code .append(urlBuilder.build("/js/briravio.min.js", true));
          l_code .append("\"></script>\n"); 
          l_code .append("</head>\n"); 
          l_code .append("<body id=\"id_page_accueil\" class=\""); 
          // With no BodyStyleProvider the class falls back to fontSize_M. For language "FR" the
          // result is "fontSize_M page_accueil  body_fr", with a double space from the empty join.
          l_code .append((bodyStyleProvider != null ? bodyStyleProvider .getBodyClass() : "fontSize_M")+" page_accueil"+" "+" body_" + I18n.getLanguage().toLowerCase());
          l_code .append("\" ontouchstart=\"\">\n"); 
          //begin ListPageHeader page_accueil
          l_code .append("<div class=\"body_background_wrapper\">\n"); 
          l_code .append("<div class=\"body_background\">\n"); 
          l_code .append("</div>\n"); 
          l_code .append("</div>\n"); 
          l_code .append("<div class=\"wrapper\">\n"); 
          l_code .append("<div class=\"main_content\">\n"); 
          l_code .append("<div class=\"image_header slideup-simple-target\">\n"); 
          l_code .append("</div>\n"); 
          l_code .append("<div class=\"accueil_wrapper \">\n"); 
          //end ListPageHeader page_accueil


          l_code .append("<div class=\"liste liste_itineraires colonnes-2 \">\n");
          //begin ListPageItemList

          if (listInfo != null && listInfo.size() != 0) {
          for (MediaListBuilder.ListItem item : listInfo) {
      	  // Items that are not PoiItem instances are skipped silently.
      	  if (item instanceof MediaListBuilder.PoiItem) {

      	  l_code .append("<a id=\""); 
          l_code .append(escapeHtml("liste_item_"+((MediaListBuilder.PoiItem)item).name));
          l_code .append("\" class=\""); 
          l_code .append(escapeHtml("liste_item "+item.description));
          l_code .append("\" href=\"");
          MediaListBuilder.PoiItem myPoi = (MediaListBuilder.PoiItem) item;
          // The URL is JS-escaped first and then HTML-escaped as a whole, because it sits in a JS
          // string inside an attribute. For infoUrl a'b this gives
          // javascript:jsGo.go(&#39;a\&#39;b&#39;), which the browser decodes before running it. A
          // null infoUrl becomes the text "null" through String.valueOf.
          l_code .append(escapeHtml("javascript:jsGo.go('"+escapeJs(String.valueOf(myPoi.infoUrl))+"')"));
          l_code .append("\">\n");
          //begin ListPageItemPoi

          l_code .append("<div class=\"liste_item_image\"");
       	  // The inline background-image style is added only when an icon URL exists; otherwise the
       	  // image div has no style attribute.
       	  if (myPoi.iconUrl != null) {
       		  l_code .append(" style=\"");
          	  l_code .append("background-image: url("+ myPoi.iconUrl +");");
          	  l_code .append("\"");
          }
          l_code .append(">\n"); 
          l_code .append("<div class=\"liste_item_image_fix\">\n"); 
          l_code .append("</div>\n"); 
          l_code .append("</div>\n"); 
          l_code .append("<div class=\"liste_item_highlight\">\n"); 
          l_code .append("</div>\n");
          l_code .append("<div class=\"liste_item_text\">\n"); 
          // Each text line is written only when its field is non-null, so an item with neither
          // field still gets an empty liste_item_text div.
          if (myPoi.sortKey != null) {
            l_code .append("<div class=\"liste_item_text_line\">");
            l_code .append(myPoi.sortKey);
            l_code .append("</div>");
          }
          if (myPoi.subtitle != null) {
            l_code .append("<div class=\"liste_item_text_line\">");
            l_code .append(myPoi.subtitle);
            l_code.append("</div>");
          }
          l_code .append("</div>\n"); 
          //end ListPageItemPoi


          l_code .append("</a>");

            }
          }
        }

        //end ListPageItemList
          l_code .append("</div>\n"); 
         //begin ListPageHeader option
          l_code .append("<div class=\"liste liste_options colonnes-2\">\n"); 
        //end ListPageHeader option

        //begin OptionListItemList

          if (listOptions != null && listOptions.size() != 0) {
          // Same anchor, id and href scheme as the info list, but each option shows an empty icon
          // container and only the sortKey line.
          for (MediaListBuilder.ListItem item : listOptions) {
      	  if (item instanceof MediaListBuilder.PoiItem) {

      	  l_code .append("<a id=\""); 
          l_code .append(escapeHtml("liste_item_"+((MediaListBuilder.PoiItem)item).name));
          l_code .append("\" class=\""); 
          l_code .append(escapeHtml("liste_item "+item.description));
          l_code .append("\" href=\"");
          MediaListBuilder.PoiItem myPoi = (MediaListBuilder.PoiItem) item;
          l_code .append(escapeHtml("javascript:jsGo.go('"+escapeJs(String.valueOf(myPoi.infoUrl))+"')"));
          l_code .append("\">\n");
          //begin OptionListItemPoiOption
          l_code .append("<div class=\"liste_item_highlight\"></div>\n"); 
          l_code .append("<div class=\"liste_item_icone_container \">\n"); 
          l_code .append("<div class=\"liste_item_icone\">\n");
          l_code .append("</div>\n");
          l_code .append("</div>\n");
          l_code .append("<div class=\"liste_item_text\">\n");
          if (myPoi.sortKey != null) {
            l_code .append("<div class=\"liste_item_text_line\">");
            l_code .append(myPoi.sortKey);
            l_code .append("</div>");
          }
          l_code .append("</div>\n");
          //end OptionListItemPoiOption


          l_code .append("</a>");

            }
          }

        }
          //end OptionListItemList

          //begin ListPageFooter
          l_code .append("</div>\n"); 
          l_code .append("</div>\n"); 
          l_code .append("</div>\n"); 
          //end ListPageFooter
          //begin MainMenu nav
          l_code .append("<nav class=\"main_menu  main_menu_3 \">\n");
          
          // Each menu entry follows one pattern: the class comes from a hook, and the href is
          // added only when the matching boolean hook returns true.
          l_code .append("<a class=\"");
          l_code .append(getMenuItemStyle(context));
          l_code .append("\"");
          if (canShow(context)) {
        	  l_code.append(" href=\"");
        	  l_code.append("javascript:jsGo.go('getHomePage')");
        	  l_code.append("\"");
          }
          l_code .append(">\n");
          l_code .append("<div class=\"main_menu_item_icon\"></div>\n");
          l_code .append("<span>");
          l_code .append(I18n.getString("menu.home.title"));
          l_code .append("</span>\n");
          l_code .append("</a>\n");

          // end main_menu_item home
          // begin main_menu_item to Map
          l_code .append("<a class=\"");
          l_code .append(getMenuItemClass(context));
          l_code .append("\"");
          if (hasSession(context)) {
          l_code.append(" href=\"");
          l_code .append("javascript:jsGo.go('getMapPage')");
          l_code.append("\"");
          }
          l_code .append(">\n");
          l_code .append("<div class=\"main_menu_item_icon\"></div>\n");
          l_code .append("<span>");
          l_code .append(I18n.getString("menu.map.title"));
          l_code .append("</span>\n");
          l_code .append("</a>\n");

          											   //begin main_menu_item steps
          l_code .append("<a class=\"");
          // Unlike the home and map entries, the steps entry's hooks receive the current page id.
          l_code .append(getActiveMenuClass(current,context));
          l_code .append("\"");
          if (isSessionDifferent(current,context)) {
          l_code.append(" href=\"");
          l_code.append(getHomeLink(context));
          l_code.append("\"");       
        	  }
		  l_code .append(">\n");
          l_code .append("<div class=\"main_menu_item_icon\"></div>\n");
          l_code .append("<span>");
          l_code .append(I18n.getString("menu.steps.title"));
          l_code .append("</span>\n");
          l_code .append("</a>\n");
          // end of main_menu_item steps
          l_code .append("<div class=\"clear\"></div>\n");
          //end MainMenu nav
          l_code .append("</nav>\n");
          l_code .append("</div>\n");
          l_code .append("</body>\n");
          l_code .append("</html>\n");

          return new RenderResult(l_code .toString (),document);
   
          }
}
