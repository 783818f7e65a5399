// Stand-in for the engine's visit knower keys: the service-context key of the VisitKnower.
package core.engine.visits;

public final class VisitKnowerKeys {
	public static final String KEY = VisitKnowerKeys.class.getName();
}
