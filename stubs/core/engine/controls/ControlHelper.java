// Stand-in for the control helper: the styler of page type 70, a plain page with the page's title and description.
package core.engine.controls;

import app.core.document.Document;
import core.content.Reply;
import core.content.page.PageRequest;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;
import core.content.render.RenderResult;
import core.content.render.RequestContext;
import core.lib.i18n.I18n;
import core.style.BodyStyleProvider;

import java.util.Locale;

public class ControlHelper implements ContextTypes {

	public PageResult style(Document document, RenderInput input) throws RenderException {
		if (!(document instanceof PageRequest))
			throw new RenderException(0, "no page");
		PageRequest page = (PageRequest) document;
		BodyStyleProvider body = ((RequestContext) input).get(BodyStyleProvider.class);
		String html = "<!doctype html>\n<html lang=\"" + I18n.getLanguage() + "\"><head><meta charset=\"UTF-8\"><title>"
				+ Reply.escape(page.getTitle()) + "</title></head>\n<body class=\""
				+ (body != null ? body.getBodyClass() : "fontSize_M") + " body_" + I18n.getLanguage().toLowerCase(Locale.ROOT) + "\">\n<h1>"
				+ Reply.escape(page.getTitle()) + "</h1>\n<div class=\"description\">"
				+ (page.getDescription() != null ? page.getDescription() : "") + "</div>\n</body></html>";
		return new RenderResult(html, document);
	}
}
