/*
 * Drives the app's Player activity through one URL after another over a fresh copy of the sample
 * content, and checks that each page type's HTML holds the expected fragments. setUp copies the
 * stub content into the app's files folder and clears the quiz-answer cache, and player() builds
 * the activity on first use. show() navigates and returns the HTML that is then shown, while
 * assertShows and between check substrings or cut out one region of it. Several tests first change
 * state, by editing a copied content file, creating a download marker, copying a route track or
 * marking a video visited, and then reload a page to see the rendering follow.
 */
package app.poi.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briravio.android.APlayerSDK26;
import com.briravio.digneDLEN.Player;
import app.core.util.query.result.MediaAnswer;
import core.content.AppContext;
import core.content.ContentKeys;
import core.content.index.IndexException;
import core.content.page.PageRequest;
import core.content.render.ArrayRequestContext;
import core.content.render.RequestContext;
import core.history.HistoryKeys;
import core.visits.VisitKeys;
import core.visits.VisitsNotifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import web.ServiceContext;

/**
 * Each page type through Player as the app joins it (Player -> engine -> PlayerAwareRouteHandler or QuizHandler -> style),
 * over a copy of the sample content, and the rules the styles rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PageStylesTest {
	/**
	 * Root of this test's copy of stubs/content/digne; tests rewrite files under it, so the stub
	 * folder itself stays unchanged.
	 */
	private File data;
	/**
	 * Set only by player(); JUnit builds a new test instance per method, so each test gets its own
	 * activity.
	 */
	private Player player;

	@Before
	public void setUp() throws IOException {
		// Files.walk returns the root first, so relativize gives "" for it and the first pass
		// creates data itself with mkdirs. Directories come before their contents, so every parent
		// exists before a file is copied into it.
		data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "digne");
		Path from = Paths.get("stubs/content/digne");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				File to = new File(data, from.relativize(p).toString());
				if (Files.isDirectory(p))
					to.mkdirs();
				else
					Files.copy(p, to.toPath());
			}
		}
		// The cache is a static field, so it outlives the test instance; clearing it keeps one
		// test's quiz answers from showing up in the next.
		QuizAnswers.cache.clear();
	}

	/**
	 * setup() takes the activity through its start-up calls, after which it already shows its
	 * start page. Tests that need the runtime context or the start page call this before any
	 * show().
	 */
	private Player player() {
		if (player == null)
			player = Robolectric.buildActivity(Player.class).setup().get();
		return player;
	}

	/**
	 * Relies on player() having set the player field before it is read on the next line.
	 */
	private String show(String url) {
		player().go(url);
		return player.getShownHtml();
	}

	/**
	 * The failure message carries the whole page, so a missing fragment can be traced in the
	 * output.
	 */
	private static void assertShows(String html, String... parts) {
		for (String part : parts)
			assertTrue("page shows " + part + "\n" + html, html.contains(part));
	}

	/** The part of html between the first from and the next to. */
	private static String between(String html, String from, String to) {
		// Asserting first gives a clear message; otherwise a -1 index would throw from substring.
		int i = html.indexOf(from);
		assertTrue("page has " + from, i >= 0);
		// The result includes from but not to: between("a<x>b</x>", "<x>", "</x>") gives "<x>b".
		// If to never follows from, indexOf returns -1 and substring throws.
		return html.substring(i, html.indexOf(to, i + from.length()));
	}

	@Test
	public void welcomePagesShowTheirTitleTextAndNextPage() {
		player();
		// With no navigation yet, the start page is "index", which leads on to the home page.
		assertEquals("index", player.getShownUrl());
		assertShows(player.getShownHtml(), "id=\"id_page_bienvenue\"", "<div class=\"page_title\">Welcome to Digne</div>", "<h1>Start the visit</h1>",
				"<div class=\"description\">A walk through the old town, its castle and its market.</div>",
				"jsGo.go(&#39;getInfoFoi?id=10-homepage&amp;TS=", "<span>Next</span>");
		assertShows(show("getInfoFoi?id=510-about"), "<div class=\"page_title\">About this guide</div>", "<h1>Back to the home page</h1>");
	}

	@Test
	public void homePageListsRoutesAndOptionsWithVisitedMarks() {
		// Opening 500-info first makes the home page mark it already_visited, while the unopened
		// 50-nearby keeps the plain class.
		show("getInfoFoi?id=500-info");
		String html = show("getInfoFoi?id=10-homepage");
		String routes = between(html, "liste_itineraires", "liste_options");
		assertShows(routes, "getInfoFoi?id=80-route-town&amp;from=10-homepage", "background-image: url(NC/photo1.png);",
				"<div class=\"liste_item_text_line\">The old town walk</div><div class=\"liste_item_text_line\">A walk through the old town</div>");
		String options = between(html, "liste_options", "</nav>");
		assertShows(options, "id=\"liste_item_500-info\" class=\"liste_item  already_visited\"", "id=\"liste_item_50-nearby\" class=\"liste_item \"",
				"class=\"liste_item liste_lexique\"", ">Practical information<", ">Credits<");
		// Options are listed in content order: info comes before about.
		assertTrue(options.indexOf("500-info") < options.indexOf("510-about"));
		assertShows(html, "main_menu_item main_menu_item_active");
	}

	@Test
	public void listItemsShowTitlesAndTextsAsWritten() throws IOException {
		Path route = data.toPath().resolve("pages/80-route-town.json");
		// Puts <, > and & into the route's title and text, so the list must escape them rather
		// than insert them as markup.
		Files.writeString(route, Files.readString(route).replace("The old town walk", "Old town <2 km>").replace("A walk through the old town", "For kids & adults"));
		String routes = between(show("getInfoFoi?id=10-homepage"), "liste_itineraires", "liste_options");
		assertShows(routes, ">Old town &lt;2 km&gt;</div>", ">For kids &amp; adults</div>");
		assertFalse(routes.contains("<2 km>"));
	}

	@Test
	public void listModesThatListNoPagesFindNoSelection() throws IndexException {
		// Opening the castle from the market makes the market remember the castle as the item last
		// opened from it.
		show("getInfoFoi?id=30-castle&from=100-market");
		AppContext app = APlayerSDK26.runtimeContext.getAppContext();
		ServiceContext services = APlayerSDK26.runtimeContext.getCurrentPage();
		PageRequest market = app.getContentIndex().getPage("100-market");
		// The context is built from the objects the app and its current page set up, taken after
		// the show above so that the current page exists.
		RequestContext context = new ArrayRequestContext(new Object[] { app, app.getContentIndex(), app.get(ContentKeys.URL_BUILDER),
				app.get(ContentKeys.RESOURCE_LOADER), app.getContentIndex().getSources().getSource(market.getType()),
				services.get(VisitKeys.POI_VISITS_NOTIFIER_KEY), services.get(HistoryKeys.KEY) });
		PoiInfoStyle style = new PoiInfoStyle();
		// Mode 0 lists the castle, so the remembered item is found and its id returned. Mode 1
		// lists nothing, so the same lookup gives null.
		assertEquals("liste_item_30-castle", style.getListItemId("100-market",
				style.buildItemsForMode(new MediaAnswer("100-market", market.getAttributes(2), app.getContentIndex()), context, 0), context));
		List<MediaListBuilder.ListItem> none = style.buildItemsForMode(new MediaAnswer("100-market", market.getAttributes(2), app.getContentIndex()), context, 1);
		assertNull(style.getListItemId("100-market", none, context));
		assertTrue(none.isEmpty());
	}

	@Test
	public void routePageFollowsTheDownloadState() throws IOException {
		String html = show("getInfoFoi?id=80-route-town");
		assertShows(html, "<div class=\"page_title\">The old town walk</div>", "<div class=\"swiper-legende-text\">Old town</div>\n</div><img src=\"NC/photo1.png\">",
				"var img_fullscreen = new Array([\"NC/photo1.png\",\"NC/photo2.png\"],[\"Old town\",\"Castle hill\"]",
				"<div class=\"infos_parcours_time_text\">1h30</div>", "8&nbsp;<span>steps</span>", "<div class=\"infos_parcours_start_text\">Castle gate</div>",
				"routesDownloadManager.startDownload('80-route-town', 'The old town walk');", "button_action_download",
				"<div class=\"popup_title\">Ready to go?</div>", "<div class=\"popup_description\">Start at the castle gate.</div>",
				"<div class=\"description\">From the castle down to the market square.</div>");
		assertFalse(html.contains("liste_item"));

		// The marker's path is root + subfolder + "/80-route-town" + download folder name. Its
		// presence turns the page from the download button to the start-route popup and the video.
		File marker = new File(player.getRouteStorageRoot() + player.getRouteSubfolder() + "/80-route-town", player.getDownloadFolderName());
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		html = show("getInfoFoi?id=80-route-town");
		assertShows(html, "function camOut_startRoute() {jsGo.go('selectRoute?id=80-route-town')}", "javascript:showPopupStartRoute();",
				"camPlayVideo(this,0);", ">The castle in two minutes<", "\"videoPlayerId\" : \"castle_tour.mp4\"");
		assertFalse(html.contains("button_action_download") || html.contains("liste_etapes"));
		// Selecting the route adds its list of steps, which the route page alone does not show.
		html = show("selectRoute?id=80-route-town");
		assertShows(between(html, "liste_etapes", "</nav>"), "id=\"liste_item_30-castle\"", ">\nThe castle</div>", ">\nFind the shadows</div>");
	}

	@Test
	public void poiPageShowsSlidesTextsInfoAndBothLists() {
		// player() must run first so that the runtime context holds a current page whose visits
		// notifier can mark the video.
		player();
		((VisitsNotifier) APlayerSDK26.runtimeContext.getCurrentPage().get(VisitKeys.POI_VISITS_NOTIFIER_KEY)).markVisited("castle_tour.mp4");
		String html = show("getInfoFoi?id=30-castle");
		assertShows(html, "<div class=\"page_title\">The castle</div>", "var hasFS = true;var hasDiapo = true;", "var diapoDelai = 4000;",
				"<div class=\"swiper-legende-text\">The keep</div>\n</div><img src=\"NC/photo2.png\">", "[\"The castle gate\",\"The keep\"],[[64,48],[64,48]]",
				"<div class=\"swiper-container-full  swiper-container-full-hidden\">",
				"The castle overlooks the <a href=\"campoi:100-market&from=30-castle\" id=\"campoi_100-market_0\">market square</a>.",
				"<div class=\"description_long\">Built in the 13th century", "<div class=\"poi_info_text\">Place du Chateau</div>",
				"href=\"tel:+33-4-00-00-00-00\">+33 4 00 00 00 00</a>", "href=\"http://www.example.org\">http://www.example.org</a>",
				"href=\"mailto:info@example.org\">", "<div class=\"liste_header_text\">See also</div>", "getInfoFoi?id=60-quiz&from=30-castle",
				"jsGo.go('getInfoFoi?id=31-castle-video&TS=");
		// The upper list is the two-column block before the description; the visited video is
		// marked already_visited in it.
		String upper = between(html, "<div class=\"liste colonnes-2\">", "<div class=\"description\">");
		assertShows(upper, "liste_button_action_video  already_visited\" onclick=\"javascript:camPlayVideo(this,0);", ">The castle in two minutes<", "id=\"liste_item_31-castle-video\"", "background-image: url(NC/photo2.png);");
		assertShows(html, "var videosToPlay=[{\"videoPlayerId\":\"castle_tour.mp4\",\"videoPlayerWidth\":640,\"videoPlayerHeight\":360, \"subtitle\" : \"castle_tour.srt\"}];");
	}

	@Test
	public void poiVideoPageShowsItsVideoAboveTheList() {
		String html = show("getInfoFoi?id=31-castle-video");
		assertShows(html, "id=\"id_page_poi_video\"", "<div class=\"page_title\">The castle on video</div>",
				"<a class=\"liste_item liste_button_action_video \" href=\"#\" onclick=\"javascript:camPlayVideo(this,0);\">",
				"background-image: url(NC/poster.png);", ">The castle in two minutes<", "\"subtitle\" : \"castle_tour.srt\"",
				"<div class=\"description\">Two minutes inside the keep.</div>", "<div class=\"description_long\">Filmed inside the keep.</div>",
				"id=\"liste_item_30-castle\"", "jsGo.go('getInfoFoi?id=100-market&TS=");
		// The video page does not trigger a click on its video by itself.
		assertFalse(html.contains(".click();"));
	}

	@Test
	public void poiInfoPageShowsItsSlidesTextsAndList() {
		String html = show("getInfoFoi?id=100-market");
		assertShows(html, "id=\"id_page_poi_info\"", "<div class=\"page_title\">The market square</div>",
				"<div class=\"swiper-legende-text\">The market square</div>\n</div><img src=\"NC/photo2.png\">", "var diapoDelai = 3000;",
				"new Array([\"NC/photo2.png\"],[\"The market square\"]", "<div class=\"description\">Every Saturday since the Middle Ages, on the <a href=\"campoi:100-term-calade&from=100-market\" id=\"campoi_100-term-calade_0\">calade</a>.</div>",
				"rebuilt in 1820.</div>", "id=\"liste_item_30-castle\"", "jsGo.go('getInfoFoi?id=60-quiz&TS=", "closeDiaporamaFullscreen('id_page_poi_info')");
	}

	@Test
	public void quizPageShowsTheQuestionAndEachAnswerOnce() {
		String html = show("getInfoFoi?id=60-quiz");
		assertShows(html, "id=\"id_page_quiz\"", "<div class=\"page_title\">Quiz</div>", "<div class=\"description\">When was the castle built?</div>",
				"camPlayVideo(this,0);", "jsGo.go('getInfoFoi?id=320-puzzle\\u0026TS=");
		// indexOf equal to lastIndexOf means each answer link appears exactly once, and the
		// between call that follows fails if it is missing.
		for (String[] answer : new String[][] { { "good", "In the 13th century" }, { "bad1", "In the 18th century" }, { "bad2", "In 1950" } }) {
			String link = "getQuizzAnswer?id=60-quiz\\u0026answer=" + answer[0];
			assertEquals(html.indexOf(link), html.lastIndexOf(link));
			assertShows(between(html, link, "</a>"), "<div class=\"button_quiz_text\">" + answer[1] + "</div>");
		}
	}

	@Test
	public void quizAnswerGoodAndWrongGiveTheirOwnResult() {
		// Builds the activity before the first answer so the start page is in place.
		player();
		String good = show("getQuizzAnswer?id=60-quiz&answer=good");
		assertShows(good, "id=\"id_page_quiz_answer\"", "<div class=\"quiz_mot quiz_mot_gagne\">",
				"<div class=\"description\">Right: the castle dates from the 13th century.</div>", "id=\"liste_item_30-castle\"",
				"jsGo.go('getInfoFoi?id=60-quiz&TS=", "<span>Play again</span>", "jsGo.go('getInfoFoi?id=320-puzzle&TS=");
		String bad1 = show("getQuizzAnswer?id=60-quiz&answer=bad1");
		assertShows(bad1, "<div class=\"quiz_mot quiz_mot_perdu\">", "<div class=\"description\">No, it is much older: the 13th century.</div>");
		String bad2 = show("getQuizzAnswer?id=60-quiz&answer=bad2");
		assertShows(bad2, "<div class=\"quiz_mot quiz_mot_perdu\">", "<div class=\"description\">No, it was already old in 1950.</div>");
		// Only the good answer lists the castle; both wrong answers leave it out.
		assertFalse(bad1.contains("liste_item_30-castle") || bad2.contains("liste_item_30-castle"));
	}

	@Test
	public void pagesScrollToTheListItemOrCampoiLinkLastOpenedFromThem() {
		// With nothing opened from the market yet, there is nothing to scroll to.
		assertShows(show("getInfoFoi?id=100-market"), "var hasElementToScrollTo = false; var elementIdToScrollTo = '';");
		show("getInfoFoi?id=100-term-calade&from=100-market");
		// After the calade was opened through a campoi link of the market, the market scrolls to
		// that link's id.
		assertShows(show("getInfoFoi?id=100-market"), "var hasElementToScrollTo = true; var elementIdToScrollTo = 'campoi_100-term-calade_0';");
		show("getInfoFoi?id=30-castle&from=100-market");
		// Opening the castle from the market replaces the scroll target with the castle's list
		// item.
		assertShows(show("getInfoFoi?id=100-market"), "var elementIdToScrollTo = 'liste_item_30-castle';");
	}

	@Test
	public void listPageSortsByDistanceFromTheSelectedRoute() throws IOException {
		String html = show("getInfoFoi?id=50-nearby");
		assertShows(html, "id=\"id_page_liste\"", "<div class=\"page_title\">Nearby</div>", "<div class=\"description\">Places near the route.</div>");
		// With no route selected, the list keeps castle before video and shows no distances.
		assertTrue(html.indexOf("liste_item_30-castle") < html.indexOf("liste_item_31-castle-video"));
		assertFalse(html.contains(" m</div>"));

		File route = new File(RuntimeEnvironment.getApplication().getFilesDir(), "routes/digne/80-route-town");
		route.mkdirs();
		// Copies the route's track into the routes folder; selecting the route then supplies the
		// track the list measures from.
		Files.copy(Paths.get("stubs/content/routes/digne/80-route-town/track.json"), new File(route, "track.json").toPath());
		show("selectRoute?id=80-route-town");
		html = show("getInfoFoi?id=50-nearby");
		int video = html.indexOf("liste_item_31-castle-video"), castle = html.indexOf("liste_item_30-castle"), market = html.indexOf("liste_item_100-market");
		// Sorted by distance, the video at 47 m comes first and the market at 97 m last, with the
		// castle between them.
		assertTrue(video < castle && castle < market);
		assertShows(between(html, "liste_item_31-castle-video", "</a>"), "<div class=\"liste_item_text_line\">at 47 m</div>");
		assertShows(between(html, "liste_item_100-market", "</a>"), "<div class=\"liste_item_text_line\">at 97 m</div>");
	}

	@Test
	public void lexiquePageSortsItsTermsByTitle() {
		String html = show("getInfoFoi?id=53-lexique");
		assertShows(html, "id=\"id_page_lexique\"", "<div class=\"page_title\">Glossary</div>", "<div class=\"description\">Words of the old town.</div>",
				"id=\"liste_item_100-term-calade\" class=\"liste_item liste_lexique\"");
		// Terms sort by title, so Calade comes before Lavoir.
		assertTrue(html.indexOf(">Calade<") < html.indexOf(">Lavoir<"));
	}

	@Test
	public void creditsPageShowsItsTitleAndText() {
		assertShows(show("getInfoFoi?id=70-credits"), "<h1>Credits</h1>", "Texts and photos: the town's heritage service.");
	}

	@Test
	public void infoPageShowsItsTextsListAndFontSizeHook() {
		// The font-size hook is a script function that the page defines.
		assertShows(show("getInfoFoi?id=500-info"), "id=\"id_page_info\"", "<div class=\"page_title\">Practical information</div>",
				"function camOut_setBodyFontSize(fontSize)", "<div class=\"description\">Opening hours and access.</div>",
				"open every day from 10 am to 6 pm.</div>", "id=\"liste_item_30-castle\"");
	}

	@Test
	public void puzzlePageShowsItsZonesPiecesAndGallery() {
		// Checks the drop zones, the pieces and the gallery JSON, whose slashes are escaped as \/.
		assertShows(show("getInfoFoi?id=320-puzzle"), "page_dragndrop__mise-en-ordre", "<div class=\"page_title_text\">Put the pictures in order</div>",
				"game element_to_drop_3", "id=\"drop_zone_2\" class=\"drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_2\" style=\"background-image: url(NC/photo2.png);\"",
				"<span>Second</span>", "<span>Walls</span></div>", "var gallery_array={\"slide_1\":{\"url\":\"NC\\/photo1.png\",\"width\":64,\"height\":48}",
				"jsGo.go('getInfoFoi?id=321-colouring&TS=", "Drag each piece onto its place.");
	}

	@Test
	public void colouringPageShowsItsPictureAndScript() {
		String html = show("getInfoFoi?id=321-colouring");
		// The colouring game gets its parameters and image path from the page script, and it leads
		// on to the construction game.
		assertShows(html, "page_jeu_coloriage", "<div class=\"page_title_text\">Colour the castle</div>", "parametres_jeu_coloriage={};",
				"/scripts/castle/castle\"", "<div class=\"start_screen_text\">Choose your colours.</div>", "<img class=\"drop_zone_image\" src=\"NC/photo2.png\"",
				"initJeu_coloriage(chemin_et_prefixe_images, parametres_jeu_coloriage);", "jsGo.go('getInfoFoi?id=322-construction&TS=");
	}

	@Test
	public void constructionPageShowsItsPieces() {
		String html = show("getInfoFoi?id=322-construction");
		// The construction page links on to the drag-and-drop page.
		assertShows(html, "page_jeu_construction", "<div class=\"page_title_text\">Build the castle</div>", "parametres_jeu_construction={};",
				"<img class=\"drag_piece_shadow\" src=\"NC/photo2.png\"", "<div class=\"start_screen_text\">Put each part where it belongs.</div>",
				"jsGo.go('getInfoFoi?id=324-dragdrop&TS=");
	}

	@Test
	public void dragDropPageShowsItsPiecesAndSound() {
		// The drag-and-drop page names its sound and links back to the route.
		assertShows(show("getInfoFoi?id=324-dragdrop"), "page_jeu_glisser_deposer", "<div class=\"page_title_text\">Find the shadows</div>",
				"var audio_to_play = 'bell.mp3';", "<img class=\"drag_piece_shadow\" src=\"NC/poster.png\"", "jsGo.go('getInfoFoi?id=80-route-town&TS=");
	}

	@Test
	public void slideshowsWithoutImagesOrWithoutTheirArchive() throws IOException {
		// Replaces the archive with a castle entry holding no images: the page still renders, with
		// hasDiapo false, empty arrays and no slides.
		Files.write(new File(data, "NC/diaporama.swf").toPath(), "[{\"key\":\"castle\",\"imageFlash\":[]}]".getBytes("UTF-8"));
		String html = show("getInfoFoi?id=30-castle");
		assertShows(html, "<div class=\"page_title\">The castle</div>", "var hasFS = true;var hasDiapo = false;", "new Array([\"\"],[\"\"],[]);");
		assertFalse(html.contains("swiper-slide"));

		// With the archive deleted, the castle page renders an error box instead of failing the
		// request.
		assertTrue(new File(data, "NC/diaporama.swf").delete());
		html = show("getInfoFoi?id=30-castle");
		assertShows(html, "class=\"error\"", "cannot render page 30-castle: poi diaporama can't be decoded");
		// The home page's route list item still renders after that error.
		html = show("getInfoFoi?id=10-homepage");
		assertShows(html, "<a id=\"liste_item_80-route-town\" class=\"liste_item \" href=\"javascript:jsGo.go(&#39;getInfoFoi?id=80-route-town&amp;from=10-homepage&#39;)\">\n<div class=\"liste_item_image\">");
	}
}
