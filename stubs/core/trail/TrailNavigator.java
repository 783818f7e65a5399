// Stand-in for a trail navigator: selects the trail (route) a visitor follows.
package core.trail;

public interface TrailNavigator {
	/** Makes trailId the current trail; false when there is no such page. */
	boolean select(String trailId, int mode);
}
