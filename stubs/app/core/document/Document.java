// Stand-in for a renderable document: what a styler's style() receives (a page, or a map state).
package app.core.document;

public interface Document {
}
