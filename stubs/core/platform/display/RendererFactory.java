// Stand-in for the renderer factory: chooses the styler for a display context and size.
package core.platform.display;

import app.core.document.Document;
import core.content.AppContext;
import core.content.render.ContextTypes;
import core.content.render.PageResult;
import core.content.render.RenderException;

public abstract class RendererFactory {

	public abstract ContextTypes build(DisplayContext contextType, int width, int height);

	/** A styler that asks factory for the renderer of the display (display, or an unsized one when null) at each call. */
	public static ContextTypes create(AppContext ctx, final DisplayContext display, final RendererFactory factory) {
		final DisplayContext dc = display != null ? display : new DisplayContext(0, 0);
		return new ContextTypes() {
			public PageResult style(Document document, RenderInput input) throws RenderException {
				ContextTypes styler = factory.build(dc, dc.width, dc.height);
				if (styler == null)
					throw new RenderException(0, "no renderer for this display");
				return styler.style(document, input);
			}
		};
	}
}
