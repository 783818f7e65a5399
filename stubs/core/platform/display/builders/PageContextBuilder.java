// Stand-in for the page context builder: the page display context used by content renderers.
package core.platform.display.builders;

import core.content.render.list.context.PageContext;

public class PageContextBuilder extends PageContext {
}
