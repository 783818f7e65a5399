/*
 * Renders the map page from a MapState document. It first builds a viewport string from the map
 * id, the optional layer and the optional mpp value, and hands it to the MapBridge singleton
 * before any markup is written. The page inlines getMapScript() in the head ahead of the external
 * jQuery, map and briravio scripts. The body holds zoom buttons, an empty glesid container and the
 * shared three-entry menu. A ready handler calls initMap repeatedly. Overrides make the map entry
 * carry the active class and no href.
 */
package app.poi.page;

import core.style.BodyStyleProvider;
import app.core.document.Document;
import app.core.map.MapBridge;
import core.content.links.UrlBuilder;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;
import app.common.map.MapState;

/**
 * The hasSelection and enabled fields, getMapScript and the menu hooks are inherited from
 * SlideshowRenderer.
 */
public class MapPage extends SlideshowRenderer {

	public MapPage() {
	}

	/**
	 * Always false, so the map entry built in style() has no href on this page.
	 */
	@Override
	public boolean hasSession(RequestContext context) {
		return false;
	}

    @Override
    public PageResult style(Document document, ContextTypes.RenderInput renderInput) {

        RequestContext context = (RequestContext) renderInput;
   		
		UrlBuilder urlBuilder = context.get(ResourceLoader.class).getUrlBuilder();        
        BodyStyleProvider bodyStyleProvider = context.get(BodyStyleProvider.class);
        // renderInput must be a RequestContext and document a MapState, or the casts throw.
        MapState mapState = (MapState) document;

        // Example: map id 42, layer roads and mpp 3 produce
        // UMAPxxcm.svg?MVD_ID=42&layer=roads&mpp=3. A null or empty layer and a null mpp are left
        // out, so the smallest form has only MVD_ID.
        String viewport = "UMAPxxcm.svg?MVD_ID="+ mapState.getMapId();
        
        if (mapState.getLayer() != null && mapState.getLayer().length() != 0) {
        	viewport +=  "&layer="+ mapState.getLayer();
        }
      
        if (mapState.getMpp() != null) {
        	viewport +=  "&mpp="+ mapState.getMpp();
        }
        
        // Load the map for this page
        MapBridge.getInstance().load(viewport);

        // These inherited fields persist on the instance, so they are reset on every render.
        hasSelection = false;
        enabled = false;

        StringBuffer l_code = new StringBuffer();
 
          l_code .append("<!doctype html>\n"); 
          l_code .append("<html lang=\"fr\">\n"); 
          l_code .append("<head>\n"); 
          l_code .append("<meta charset=\"UTF-8\">\n"); 
          l_code .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n"); 
          
          l_code .append("<link type=\"text/css\" href=\""); 
          l_code .append(urlBuilder.build("/css/reset.min.css", true));
          l_code .append("\" rel=\"stylesheet\">\n"); 
          l_code .append("<link type=\"text/css\" href=\""); 
          l_code .append(urlBuilder.build("/css/layout.min.css", true));
          l_code .append("\" rel=\"stylesheet\">\n");

          // Inline map script
          l_code .append("<script>"); 
          // Inlined before the external scripts, so whatever it defines exists when they load.
          l_code .append(getMapScript());
          l_code .append("</script>\n");

          
          l_code .append("<script type=\"text/javascript\" src=\""); 
          l_code .append(urlBuilder.build("/js/jquery.min.js", true));
          l_code .append("\"></script>\n"); 


          l_code .append("<script type=\"text/javascript\" src=\""); 
          l_code .append(urlBuilder.build("/js/map.min.js", true));
          l_code .append("\"></script>\n"); 

          l_code .append("<script type=\"text/javascript\" src=\""); 
          l_code .append(urlBuilder.build("/js/briravio.min.js", true));
          l_code .append("\"></script>\n"); 


            
          l_code .append("</head>\n"); 
          l_code .append("<body id=\"id_page_carte\" class=\""); 
          l_code .append((bodyStyleProvider!=null?bodyStyleProvider.getBodyClass():"fontSize_M")+" page_carte"+" "+" body_" + I18n.getLanguage().toLowerCase());
          // fglesHide is called on unload from the body tag, and the page id and class mark this
          // as the map page.
          l_code .append("\" ontouchstart=\"\" onunload=\"fglesHide();\">\n");

          l_code .append("<div class=\"body_background_wrapper\">\n");  
          l_code .append("<div class=\"body_background\">\n");  
          l_code .append("</div>\n");  
          l_code .append("</div>\n");  
          l_code .append("<div class=\"wrapper\">\n");  
          l_code .append("<div class=\"main_content\">\n");  
          l_code .append("<div class=\"header_carte_wrapper\">\n");  
          l_code .append("<div class=\"header_carte_container\">\n");  
          l_code .append("<a class=\"button_carte  button_carte_zoom_moins\" href=\"javascript:carteZoomMoins();\">\n");  
          l_code .append("</a>\n");  
          l_code .append("<a class=\"button_carte  button_carte_zoom_plus\" href=\"javascript:carteZoomPlus();\">\n");  
          l_code .append("</a>\n");  
          l_code .append("</div>\n");  
          l_code .append("</div>\n"); 
          // Left empty here, to be filled on the client side.
          l_code .append("<div id=\"glesid\">\n");  
          l_code .append("</div>\n"); 
          l_code .append("</div>\n"); 

          // Main Menu
          l_code .append("<nav class=\"main_menu  main_menu_3 \">\n"); 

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
          // begin main_menu_item map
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
          // null is passed where HomePage passes the current page id, so the steps hooks run with
          // no current page.
          l_code .append(getActiveMenuClass(null,context));
          l_code .append("\"");
          if (isSessionDifferent(null,context)) {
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

          l_code .append("<div class=\"clear\"></div>\n");  

          l_code .append("</nav>\n");
          l_code .append("</div>\n");
          l_code .append("<script>");
          // The sync target is built from the language, so language FR gives
          // fglesSync('gui_map_fr').
          l_code .append("function initMap() { fglesSync('gui_map_" + I18n.getLanguage().toLowerCase() + "'); }");
          l_code .append("</script>\n");  

          l_code .append("<script>\n"); 
          l_code .append("\t\t$(document).ready(function () {\n"); 
          l_code .append("\t\t\tpreventGhostClick(500);\n"); 
          // initMap runs once when the document is ready and again 150, 700 and 1500 ms later
          // through string-form setTimeout.
          l_code .append("\t\t\tinitMap();setTimeout('initMap()',150);setTimeout('initMap()',700);setTimeout('initMap()',1500);\t\t\t\n"); 
          l_code .append("\t\t});\n"); 
          l_code .append("\t</script>\n"); 
          l_code .append("</body>\n");
          l_code .append("</html>\n");

          return new RenderResult(l_code .toString (),document);
   
          }
   
	/**
	 * Takes the parent's class and appends the active marker, so "main_menu_item" becomes
	 * "main_menu_item main_menu_item_active". style() calls this method for the map entry.
	 */
	@Override 
	public String getMenuItemClass(RequestContext context) {
		StringBuffer l_code = new StringBuffer();
		l_code .append(super.getMenuItemClass(context));
		l_code .append(" "+"main_menu_item_active");
		return l_code.toString();
	}
	

}
