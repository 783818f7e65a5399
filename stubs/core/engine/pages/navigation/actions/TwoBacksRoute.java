// Stand-in for the "twoBacks" action: redirects to the page shown two steps before the current one.
package core.engine.pages.navigation.actions;

public class TwoBacksRoute extends GoBackRoute {
	@Override
	public int getSteps() {
		return 2;
	}
}
