/*
 * Renders the welcome page from a PageRequest. It shows the title, a heading taken from text slot
 * 1 (or from the localized welcome.subtitle when the slot is null or empty), and the description
 * when present. updateCurrent(pageRequest, 1) runs before any output. Afterwards the inherited
 * isSelected() decides whether a continue button is emitted, and getCurrentUrl() supplies its
 * jsGo.go target. A ready handler calls preventGhostClick(500).
 */
package app.poi.page;

import core.style.BodyStyleProvider;
import app.core.document.Document;
import core.content.page.PageRequest;
import core.content.links.UrlBuilder;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.content.render.ResourceLoader;
import core.lib.i18n.I18n;

public class WelcomePage extends MediaListBuilder {

	public WelcomePage() {
	}

	/**
	 * Same entity replacement as in HomePage; here it is used only for the continue button's href.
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
	 * Backslashes are doubled before quotes and line breaks are escaped, so the URL stays inside a
	 * single-quoted JS string.
	 */
	private static String escapeJs(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}

	
    @Override
    public PageResult style(Document document, ContextTypes.RenderInput renderInput) {

        RequestContext context = (RequestContext) renderInput;
   		
        PageRequest pageRequest = (PageRequest) document;

        // Only enabled is reset here; hasSelection keeps whatever value it already holds.
        enabled = false;

        // Must run before isSelected() and getCurrentUrl() below, which decide and address the
        // continue button.
        updateCurrent(pageRequest,1);
        String title = SlideshowRenderer.addNonBreakingSpaces(pageRequest.getTitle());
        String subtitle = pageRequest.getDescription();
        String buttonTitle = pageRequest.getTextSlot(1).getText();

        // Both null and "" fall back to the localized welcome.subtitle text.
        if (buttonTitle == null || buttonTitle.length() == 0) {
            buttonTitle = I18n.getString("welcome.subtitle");
        }

        

		UrlBuilder urlBuilder = context.get(ResourceLoader.class).getUrlBuilder();        
        BodyStyleProvider bodyStyleProvider = context.get(BodyStyleProvider.class);
               
        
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
        l_code .append("<script type=\"text/javascript\" src=\"");
        l_code .append(urlBuilder.build("/js/jquery.min.js", true));
        l_code .append("\"></script>\n"); 
        l_code .append("<script type=\"text/javascript\" src=\"");
        l_code .append(urlBuilder.build("/js/briravio.min.js", true));
        l_code .append("\"></script>\n");
        l_code .append("</head>\n");
        l_code .append("<body id=\"id_page_bienvenue\" class=\""); 
        // Example class for the default style and language FR: "fontSize_M page_bienvenue body_fr
        // body_with_bottom_button_wrapper".
        l_code .append((bodyStyleProvider!=null?bodyStyleProvider.getBodyClass():"fontSize_M")+" page_bienvenue"+" body_"+ I18n.getLanguage().toLowerCase() + " body_with_bottom_button_wrapper");
        l_code .append("\" ontouchstart=\"\">\n");

          // begin page_bienvenue

          l_code .append("<div class=\"body_background_wrapper\">\n");
          l_code .append("<div class=\"body_background\">\n");
          l_code .append("</div>\n");
          l_code .append("</div>\n");
          l_code .append("<div class=\"wrapper\">\n");
          l_code .append("<div class=\"main_content\">\n");
          l_code .append("<div class=\"page_title_wrapper\">\n");
          l_code .append("<div class=\"page_title\">");
          // The title, the heading and the description are appended as given, without passing
          // through escapeHtml.
          l_code .append(title);
          l_code .append("</div>\n");
          l_code .append("</div>\n");
          l_code .append("<h1>");
          l_code .append(buttonTitle);
          l_code .append("</h1>\n");
          if (subtitle != null) {
              l_code .append("<div class=\"description\">");
              l_code .append(subtitle);
              l_code .append("</div>");
          }
          l_code .append("<div class=\"bottom_button_wrapper\">\n");
          //end page_bienvenue

          // begin bottom_button
          l_code .append("<div class=\"bottom_button_container\">\n"); 
          // The container div is always written; the continue anchor inside it appears only when
          // isSelected() is true. Its href is JS-escaped, then HTML-escaped, and a null URL
          // becomes "null".
          if (isSelected()) {
              l_code .append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
              l_code .append(escapeHtml("javascript:jsGo.go('"+escapeJs(String.valueOf(getCurrentUrl()))+"')"));
              l_code .append("\">");
              l_code .append("<span>"+I18n.getString("poi.next")+"</span>");
              l_code .append("</a>");
          }
          l_code .append("</div>\n");
          //end bottom_button

          // Footer
          l_code .append("</div>\n");
          l_code .append("</div>\n");
          l_code .append("</div>\n");
          l_code .append("</div>\n");

          // Set here some JavaScripts running on the page
          l_code .append("<script>\n");
          l_code .append("        $(document).ready(function() {\n"); 
          l_code .append("            preventGhostClick(500);\n"); 
          l_code .append("        });\n"); 
          l_code .append("    </script>\n"); 
          l_code .append("</body>\n");
          l_code .append("</html>\n");
          return new RenderResult(l_code .toString (),document);
          }


    
}
