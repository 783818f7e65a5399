/*
 * Checks that the virtual visit and model viewer pages start their viewer activities for a result
 * instead of replacing the shown page. The checks cover the extras each viewer gets and the fields
 * each viewer reads from them. player() copies the sample content into the app's files directory,
 * can add extra page files, and shows the home page. open() asks the Player for a URL, runs the
 * main looper, checks that the home page is still shown, and returns the activity started for a
 * result. The last test builds both viewers from those intents and passes their results back to
 * the Player to see where it navigates.
 */
package cc.midevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import cc.midevia.modelViewerPictures.ModelViewerPicturesStyler;
import cc.midevia.virtualVisitCube.VirtualVisitCubeStyler;

import com.briravio.digneDLEN.ModelViewerPicturesOFActivity;
import com.briravio.digneDLEN.Player;
import com.briravio.digneDLEN.VirtualVisitCubeOFActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Issue 8: the virtual visit (153/163) and model viewer (167) pages open their viewer activities for a result. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
	/**
	 * Sample content folder, relative to the test working directory; player() copies from it and
	 * read() loads expected file contents from it.
	 */
	private static final String D = "stubs/content/digne/";
	/**
	 * Expected JSON for the hall and chapel rooms. The two differ only in the order of the two
	 * photos, so a room id paired with the wrong JSON fails the comparisons.
	 */
	private static final String HALL = "{\"faces\":[\"photo1.png\",\"photo2.png\",\"photo1.png\",\"photo2.png\",\"photo1.png\",\"photo2.png\"]}";
	private static final String CHAPEL = "{\"faces\":[\"photo2.png\",\"photo1.png\",\"photo2.png\",\"photo1.png\",\"photo2.png\",\"photo1.png\"]}";

	/** Player over a copy of the sample data folder (plus extra pages: id, json, ...), showing the home page. */
	private static Player player(String... pages) throws Exception {
		// The copy goes to files/digne in the Robolectric application, the root that the expected
		// directory extras below are built from, such as root + "/NC".
		Path src = Paths.get(D), dst = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("digne");
		// Files.walk returns each directory before its contents, so the directory is created
		// before any file in it is copied; try-with-resources closes the walk's open directory
		// handles.
		try (Stream<Path> s = Files.walk(src)) {
			// The cast turns the stream's iterator method into an Iterable, so the stream can be
			// traversed once in a for loop.
			for (Path p : (Iterable<Path>) s::iterator)
				if (Files.isDirectory(p)) Files.createDirectories(dst.resolve(src.relativize(p).toString()));
				else Files.copy(p, dst.resolve(src.relativize(p).toString()));
		}
		// pages holds pairs: the page id at even indexes and its JSON at the next index. For
		// example, player("153-noentrance", json) writes pages/153-noentrance.json. An odd count
		// throws ArrayIndexOutOfBoundsException on the last id.
		for (int i = 0; i < pages.length; i += 2)
			Files.write(dst.resolve("pages/" + pages[i] + ".json"), pages[i + 1].getBytes("UTF-8"));
		// The content is in place before the activity is built, so it is already there when
		// setup() runs create, start and resume.
		Player player = Robolectric.buildActivity(Player.class).setup().get();
		// Every test starts from the home page, and open() later asserts that this page is still
		// shown.
		player.go("getInfoFoi?id=10-homepage");
		return player;
	}

	/** Requests url; the viewer is started for a result and the home page stays shown. */
	private static ShadowActivity.IntentForResult open(Player player, String url) {
		// Running the main looper until idle executes anything go() posted there, so the viewer
		// has been started before the checks.
		player.go(url);
		shadowOf(Looper.getMainLooper()).idle();
		// Opening a viewer must leave the shown page unchanged; only the viewer's result leads to
		// navigation.
		assertEquals("getInfoFoi?id=10-homepage", player.getShownUrl());
		// Returns null when no activity was started for a result, so callers would then fail on
		// r.intent.
		return shadowOf(player).getNextStartedActivityForResult();
	}

	/**
	 * Loads a sample file as UTF-8 text, so configuration files passed through extras can be
	 * compared as whole strings.
	 */
	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(D + name)), "UTF-8");
	}

	@Test
	public void virtualVisitPageStartsTheCubeWithItsExtras() throws Exception {
		Player player = player();
		// The low-RAM flag set here is expected to come back as "low performance" = true in the
		// extras.
		shadowOf((ActivityManager) player.getSystemService(Activity.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
		// One step up from the default font size; the extras are expected to say fontSize_L.
		player.changeFontSize(1);
		ShadowActivity.IntentForResult r = open(player, "getInfoFoi?id=153-virtualvisit");
		assertEquals(VirtualVisitCubeOFActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(VirtualVisitCubeStyler.VIRTUALVISIT_CUBE_REQUEST_CODE, r.requestCode);
		Bundle x = r.intent.getExtras();
		String root = player.getFilesDir() + "/digne";
		assertEquals(root + "/NC", x.getString("ncDir"));
		assertEquals(root + "/lf/pandan/", x.getString("lfDir"));
		assertEquals("en", x.getString("language"));
		// "keys" holds a JSON object of translated labels as a string; it is parsed here to look
		// up two of them.
		JSONObject keys = new JSONObject(x.getString("keys"));
		assertEquals("Loading...", keys.getString("virtualvisit.loading"));
		assertEquals("Back", keys.getString("virtualvisit.back"));
		assertEquals("fontSize_L", x.getString("fontSize"));
		assertEquals(read("conf/VirtualVisitCardboardParameters.json"), x.getString("VirtualVisitCardboardParameters.json"));
		assertEquals("153-virtualvisit", x.getString("id"));
		assertEquals("Virtual visit of the castle", x.getString("title"));
		assertTrue(x.getBoolean("low performance"));
		assertTrue(x.getBoolean("cardboard enabled"));
		assertFalse(x.getBoolean("cardboard default mode"));
		Map<String, String> rooms = new HashMap<>();
		rooms.put("165-room-hall", HALL);
		rooms.put("165-room-chapel", CHAPEL);
		// "rooms" arrives as a Serializable map from room id to room JSON; HashMap equality
		// ignores the order of entries.
		assertEquals(rooms, x.getSerializable("rooms"));
		// the entrance (list 1) gives the entry room and its azimuth (property 2)
		assertEquals("165-room-hall", x.getString("entryPoint"));
		assertEquals(90f, x.getFloat("entranceAzimuth"), 0f);
		// The URL has no callingId and no from, so no calling point of interest is expected.
		assertNull(x.getString("initialCallingPoI"));
	}

	/**
	 * The entry room is taken from the roomId parameter if present, otherwise from the page's
	 * entrance, otherwise from the first room of list 2.
	 */
	@Test
	public void virtualVisitEntryComesFromParametersThenEntranceThenFirstRoom() throws Exception {
		// An extra visit page with no entrance list, whose list 2 starts with the chapel; that is
		// the first-room fallback traced below.
		Player player = player("153-noentrance", "{\"type\":153,\"title\":\"No entrance\",\"lists\":{\"2\":[\"165-room-chapel\",\"165-room-hall\"]}}");
		// Every parameter is given: roomId and azimuth set the entry, and callingId wins over
		// from.
		Bundle x = open(player, "getInfoFoi?id=153-virtualvisit&roomId=165-room-chapel&azimuth=45.5&callingId=30-castle&from=50-nearby").intent.getExtras();
		assertEquals("165-room-chapel", x.getString("entryPoint"));
		assertEquals(45.5f, x.getFloat("entranceAzimuth"), 0f);
		assertEquals("30-castle", x.getString("initialCallingPoI"));
		// a room without an azimuth keeps the entrance's; without callingId, "from" is the calling page
		x = open(player, "getInfoFoi?id=153-virtualvisit&roomId=165-room-chapel&from=50-nearby").intent.getExtras();
		assertEquals("165-room-chapel", x.getString("entryPoint"));
		// No azimuth parameter, so the value is 90, the entrance azimuth from the first test.
		assertEquals(90f, x.getFloat("entranceAzimuth"), 0f);
		assertEquals("50-nearby", x.getString("initialCallingPoI"));
		x = open(player, "getInfoFoi?id=153-noentrance").intent.getExtras();
		assertEquals("165-room-chapel", x.getString("entryPoint"));
		// With neither an entrance nor an azimuth, the azimuth is 0. Cardboard is expected to be
		// off for this page, unlike the sample visit.
		assertEquals(0f, x.getFloat("entranceAzimuth"), 0f);
		assertFalse(x.getBoolean("cardboard enabled"));
	}

	@Test
	public void modelViewerPageStartsTheViewerWithItsExtras() throws Exception {
		Player player = player();
		// One step down from the default font size; fontSize_S is expected.
		player.changeFontSize(-1);
		ShadowActivity.IntentForResult r = open(player, "getInfoFoi?id=167-modelviewer");
		assertEquals(ModelViewerPicturesOFActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(ModelViewerPicturesStyler.MODEL_VIEWER_PICTURES_REQUEST_CODE, r.requestCode);
		Bundle x = r.intent.getExtras();
		String root = player.getFilesDir() + "/digne";
		assertEquals(root, x.getString("baseDir"));
		assertEquals(root + "/NC", x.getString("ncDir"));
		assertEquals(root + "/lf/pandan/", x.getString("lfDir"));
		// cacheDir is built from the parent of the cache directory plus cache/scripts/pics/,
		// ending with a slash.
		assertEquals(player.getCacheDir().getParent() + "/cache/scripts/pics/", x.getString("cacheDir"));
		assertEquals("en", x.getString("language"));
		assertEquals("fontSize_S", x.getString("fontSize"));
		assertEquals("{\"images\":[\"pics/pic1.png\"]}", x.getString("json"));
		assertEquals(read("conf/modelViewerParameters.json"), x.getString("modelViewerParameters.json"));
		assertEquals("167-modelviewer", x.getString("id"));
		assertEquals("The castle model", x.getString("title"));
		assertEquals("Turn", x.getString("slider.top.default"));
		assertEquals("Zoom", x.getString("slider.bottom.default"));
		assertEquals("Back", x.getString("modelviewer.back"));
	}

	/**
	 * Builds each viewer from the intent captured by open(), checks the fields it read, and
	 * finishes it. The test then passes the viewer's result back to the Player. The model viewer's
	 * result leaves the home page shown; the visit's target click makes the Player show the target
	 * page.
	 */
	@Test
	public void viewersReadTheirExtrasAndReturnToPlayer() throws Exception {
		Player player = player();
		ShadowActivity.IntentForResult mr = open(player, "getInfoFoi?id=167-modelviewer");
		// Passing the captured intent gives the viewer exactly the extras checked in the earlier
		// tests.
		ModelViewerPicturesOFActivity m = Robolectric.buildActivity(ModelViewerPicturesOFActivity.class, mr.intent).setup().get();
		String root = player.getFilesDir() + "/digne";
		assertEquals(167, m._componentId);
		assertEquals("167-modelviewer", m._id);
		assertEquals("The castle model", m._title);
		assertEquals("{\"images\":[\"pics/pic1.png\"]}", m._json);
		// Compared with the extras, the viewer's _ncDir gains a trailing slash and _language is
		// upper case ("en" becomes "EN").
		assertEquals(root + "/NC/", m._ncDir);
		assertTrue(m._cacheDir.endsWith("/cache/scripts/pics/"));
		assertEquals("EN", m._language);
		assertEquals("Zoom", m._sliderBottomDefault);
		assertEquals("Back", m._backLabel);
		// The model viewer is expected to request landscape orientation once set up.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
		m.back("{}");
		assertTrue(m.isFinishing());
		assertEquals(2005, shadowOf(m).getResultCode());
		// receiveResult delivers the viewer's result to the Player as an activity result; with
		// this result code the home page stays shown.
		shadowOf(player).receiveResult(mr.intent, 2005, shadowOf(m).getResultIntent());
		assertEquals("getInfoFoi?id=10-homepage", player.getShownUrl());

		ShadowActivity.IntentForResult vr = open(player, "getInfoFoi?id=153-virtualvisit");
		VirtualVisitCubeOFActivity v = Robolectric.buildActivity(VirtualVisitCubeOFActivity.class, vr.intent).setup().get();
		assertEquals(153, v._componentId);
		assertEquals("153-virtualvisit", v._id);
		assertEquals("Virtual visit of the castle", v._title);
		// The order of the rooms map is not fixed, so the loop pairs each id with its expected
		// JSON instead of relying on position.
		assertEquals(2, v._roomsIds.length);
		for (int i = 0; i < 2; i++)
			assertEquals(v._roomsIds[i].equals("165-room-hall") ? HALL : CHAPEL, v._roomsJSONs[i]);
		assertEquals("165-room-hall", v._entryPoint);
		assertEquals(90f, v._entranceAzimuth, 0f);
		assertEquals(root + "/lf/pandan/", v._lfDir);
		assertEquals("EN", v._language);
		assertTrue(v._cardboardEnabled);
		assertFalse(v._cardboardDefaultMode);
		assertNull(v._callingPoIId);
		// the calling id passed to the click is sent even though the visit was opened without one
		v.targetIFOIClicked("30-castle", "165-room-chapel", 12.345f, "100-market");
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		Intent data = shadowOf(v).getResultIntent();
		// The target string carries the azimuth with two decimals, so 12.345f becomes 12.35.
		assertEquals("30-castle&roomId=165-room-chapel&azimuth=12.35&callingId=100-market", data.getStringExtra("targetIFOI"));
		shadowOf(player).receiveResult(vr.intent, Activity.RESULT_OK, data);
		// The Player puts getInfoFoi?id= in front of the returned string, adds &target=1 at the
		// end, and shows that page.
		assertEquals("getInfoFoi?id=30-castle&roomId=165-room-chapel&azimuth=12.35&callingId=100-market&target=1", player.getShownUrl());
		// The shown HTML contains the castle page's title from its JSON, so the target page was
		// actually rendered.
		assertTrue(player.getShownHtml().contains(new JSONObject(read("pages/30-castle.json")).getString("title")));
	}
}
