// Stand-in for the styler interface: renders one page (a Document) with a request context.
package core.content.render;

import app.core.document.Document;

public interface ContextTypes {

	PageResult style(Document document, RenderInput input) throws RenderException;

	/** What a styler is given to render with (a RequestContext). */
	interface RenderInput {
	}

	/** Marks stylers whose page is shown as an overlay. */
	interface Overlay {
	}

	/** Base class for stylers that need no framework support beyond ContextTypes. */
	class RenderTypeSupport {
		public RenderTypeSupport() {
		}
	}
}
