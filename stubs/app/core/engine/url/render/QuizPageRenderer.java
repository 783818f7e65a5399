// Stand-in for the page-id resolver the asset URL builder also implements (logged for pages opened from a push).
package app.core.engine.url.render;

public interface QuizPageRenderer {
	String getPageId(String name);
}
