// Stand-in for the engine's visit knower: the pages' scripts report visited contents through it.
package core.engine.visits;

public interface VisitKnower {
	void addContentVisited(String contentId);
}
