/*
 * Drives a Player activity through its URL endpoints under Robolectric, over a copy of the sample
 * content placed in the app's files dir before each test. Each test feeds URLs to player.go,
 * either through the show helper or through the web view's JavaScript interface and web view
 * client, then checks the HTML the player reports and the URL it records as shown. Several tests
 * rely on state the player keeps between calls: the current route picked by selectRoute, the
 * history walked by goBack and twoBacks, and the viewport held by the MapBridge singleton.
 */
package com.briravio.digneDLEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.map.MapBridge;
import com.briravio.android.APlayerSDK26;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Player serves its endpoints over the sample content, as the web view asks for them (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class PlayerEndpointsTest {
	/**
	 * The URL the player records for the homepage; tests expect it after the home endpoints and
	 * also after any URL that cannot be served.
	 */
	private static final String HOME = "getInfoFoi?id=10-homepage";
	private Player player;

	@Before
	public void startPlayer() throws Exception {
		// The copy is made before the activity is built, so the content is already in place when
		// Player is set up.
		Path from = Paths.get("stubs/content/digne");
		Path to = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("digne");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each entry keeps its path relative to the source root, e.g.
				// stubs/content/digne/NC/x lands at files/digne/NC/x.
				Path t = to.resolve(from.relativize(p).toString());
				// Files.walk visits a directory before its contents, so each directory is created
				// before any file is copied into it.
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t);
			}
		}
		// setup() runs the activity through create, start and resume, so the web view and its
		// JavaScript interfaces exist before any test body runs.
		player = Robolectric.buildActivity(Player.class).setup().get();
	}

	/**
	 * Returns the HTML the player reports after go, which is the page for the URL or, when the URL
	 * is refused, whatever the player fell back to.
	 */
	private String show(String url) {
		player.go(url);
		return player.getShownHtml();
	}

	@Test
	public void pageScriptsJsGoLoadsTheGivenPageInTheWebView() {
		// The web view is the first child of the content frame; the object registered as jsGo is
		// called the way page script would call it.
		WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		((APlayerSDK26.JsGo) shadowOf(web).getJavascriptInterface("jsGo")).go(HOME + "&TS=1");
		// The TS query part is kept in the shown URL.
		assertEquals(HOME + "&TS=1", player.getShownUrl());
		// Checks that the HTML reached the web view itself, not only the player's record.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("id=\"id_page_accueil\""));
	}

	@Test
	public void homeEndpointsAndPageLinksShowTheHomepage() {
		assertTrue(show("getHomePage").contains("id=\"id_page_accueil\""));
		assertEquals(HOME, player.getShownUrl());
		// index is shown in between so each check starts from a different shown page.
		show("index");
		assertTrue(show("home").contains("id=\"id_page_accueil\""));
		assertEquals(HOME, player.getShownUrl());
		show("index");
		WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// Here the URL goes through the web view client as a link click would; the client returns
		// true, taking over the load, and the player shows the homepage.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, player.getBaseUrl() + "getHomePage"));
		assertEquals(HOME, player.getShownUrl());
	}

	@Test
	public void infoPagesAreStyledByTypeMarkedVisitedAndSetThePlayerMode() {
		// Mode is reset to 0 first so the change to 1 can only come from showing the castle page.
		player.setMode(0);
		String castle = show("getInfoFoi?id=30-castle");
		assertTrue(castle.contains("id=\"id_page_poi\"") && castle.contains("<div class=\"page_title\">The castle</div>"));
		assertEquals(1, player.getMode());
		// go?id= is recorded under its getInfoFoi form; each page type picks its own page id (poi,
		// poi_info, itineraire).
		assertTrue(show("go?id=100-market").contains("id=\"id_page_poi_info\""));
		assertEquals("getInfoFoi?id=100-market", player.getShownUrl());
		assertTrue(show("getInfoFoi?id=80-route-town").contains("id=\"id_page_itineraire\""));
	}

	@Test
	public void selectRouteRedirectsWithTsAndFromAndBackStepsFollowTheHistory() {
		assertTrue(show("getInfoFoi?id=30-castle").contains("href=\"campoi:100-market&from=30-castle\""));
		show("campoi:100-market&from=30-castle"); // the page's link, through URLToShowIFoi and go
		assertEquals("getInfoFoi?id=100-market&from=30-castle", player.getShownUrl());
		assertTrue(show("selectRoute?id=80-route-town").contains("id=\"id_page_itineraire\""));
		// selectRoute records the route URL with a TS value of any digits and a from part naming
		// the route itself.
		assertTrue(player.getShownUrl().matches("getInfoFoi\\?id=80-route-town&TS=\\d+&from=80-route-town"));
		// goBack returns to the page before the route, with its from part intact.
		assertTrue(show("goBack").contains("The market square"));
		assertEquals("getInfoFoi?id=100-market&from=30-castle", player.getShownUrl());
		show("selectRoute?id=80-route-town");
		// back two steps to the castle, which scrolls to the item opened from it
		assertTrue(show("twoBacks").contains("elementIdToScrollTo = 'liste_item_100-market'"));
		assertEquals("getInfoFoi?id=30-castle", player.getShownUrl());
		show("goBack");
		// The history ends at index, where the player stood before the first show of this test.
		assertEquals("index", player.getShownUrl());
	}

	@Test
	public void getStepsShowsTheCurrentRouteOnceOneIsSelected() {
		show("getSteps"); // no current id yet: getInfoFoi?id=null cannot be loaded
		assertEquals(HOME, player.getShownUrl());
		show("selectRoute?id=80-route-town");
		assertTrue(show("getSteps").contains("The old town walk"));
		assertEquals("getInfoFoi?id=80-route-town", player.getShownUrl());
	}

	@Test
	public void mapPagesAreRenderedByTheRegisteredMapPage() {
		show("getMapPage");
		assertEquals(HOME, player.getShownUrl()); // no current route: no map
		show("selectRoute?id=80-route-town");
		assertTrue(show("getMapPage").contains("id=\"id_page_carte\""));
		// The map page stores its viewport in the MapBridge singleton: an svg name plus MVD_ID set
		// to the route id, with a layer part when one is asked for.
		assertEquals("UMAPxxcm.svg?MVD_ID=80-route-town", MapBridge.getInstance().getViewport());
		assertTrue(show("getMapIFoi?id=30-castle&layer=poi").contains("id=\"id_page_carte\""));
		assertEquals("UMAPxxcm.svg?MVD_ID=30-castle&layer=poi", MapBridge.getInstance().getViewport());
		// An unknown id falls back to the homepage as well.
		show("getMapIFoi?id=nope");
		assertEquals(HOME, player.getShownUrl());
	}

	@Test
	public void textAndSvgEndpointsServeThePageTextAndTheMapSvg() {
		// tt.txt returns plain text: the title, a newline, then the body.
		assertEquals("The castle\nThe castle overlooks the market square.", show("tt.txt?id=30-castle"));
		show("getMapPage?id=80-route-town");
		// The viewport's tail after its UMAPxx prefix is itself a URL the player serves, e.g.
		// UMAPxxcm.svg?MVD_ID=80-route-town gives cm.svg?MVD_ID=80-route-town.
		String svg = show(MapBridge.getInstance().getViewport().substring("UMAPxx".length()));
		assertTrue(svg.startsWith("<svg "));
		assertTrue(svg.contains("<g><a xlink:href=\"getInfoFoi?id=80-route-town\"><text>The old town walk</text></a></g>"));
	}

	@Test
	public void unknownUrlsAndPagesGoToTheErrorUrl() {
		// An unmatched endpoint and an unknown page id both end on the homepage URL.
		show("nowhere");
		assertEquals(HOME, player.getShownUrl());
		show("index");
		show("getInfoFoi?id=nope");
		assertEquals(HOME, player.getShownUrl());
	}
}
