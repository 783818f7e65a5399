/*
 * Calls the objects that Player registers on its web view the way page scripts call them, and
 * checks the results. The checks cover route downloads from a content server and from a server
 * that stalls mid-file, the route removal dialog, visit marks in lists, sound and video players,
 * toasts and speech, the font-size menu, the map view kept between renderers, and the local file
 * provider. start() copies the sample content, gives every media source a 1000 ms duration and
 * builds the Player. The route downloader is a static field of APlayerImpl, so download tests
 * remove their routes in finally blocks to keep state out of later tests.
 */
package com.briravio.application.digne;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.briravio.android.APlayer;
import com.briravio.android.APlayerSDK17;
import com.briravio.android.APlayerSDK26;
import com.briravio.android.gles.GlesMapRenderer;
import com.briravio.digneDLEN.LocalFileContentProvider;
import com.briravio.digneDLEN.Player;
import com.briravio.digneDLEN.R;
import com.sun.net.httpserver.HttpServer;

import core.content.ContentKeys;
import core.engine.content.download.routes.RoutesDownloadBridge;
import core.engine.plugin.PluginMessenger;
import inject.services.messages.ToastChannel;

import java.io.*;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.Arrays;
import java.util.concurrent.*;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;

/** The objects Player registers on its web view, called as the page scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBridgesTest {
	private static final String ROUTE = "80-route-town";
	/**
	 * A shared static downloader; its route states survive from one test to the next.
	 */
	private final RoutesDownloadBridge rdm = APlayerImpl.routesDownloader;

	@Test
	public void routeDownloadsFromTheServerAndTheRoutePageShowsItsState() throws Exception {
		Player player = start().get();
		// A content server serving stubs/content on port 8765; onPort retries while another run
		// holds the port.
		ContentServer server = onPort(() -> ContentServer.start(8765, new File("stubs/content")));
		try {
			player.go("getInfoFoi?id=" + ROUTE);
			// Before the download, the route page offers the script call that starts it.
			assertTrue(player.getShownHtml().contains("routesDownloadManager.startDownload('" + ROUTE + "'"));
			// Called as the page would call it; the download runs on another thread, so the test
			// waits for it to finish.
			rdm.startDownload(ROUTE, "walk");
			waitWhileDownloading(ROUTE);
			assertEquals("downloaded", rdm.getRouteStatus(ROUTE));
			assertEquals("100", rdm.getDownloadProgressPercent(ROUTE));
			File dir = new File(player.getFilesDir(), "routes/digne/" + ROUTE);
			// Downloaded files land under files/routes/digne/<route id>.
			assertTrue(new File(dir, "track.json").isFile() && new File(dir, "town_walk.mp3").isFile());
			player.go("getInfoFoi?id=" + ROUTE);
			// Once downloaded, the route page offers selecting the route instead of downloading
			// it.
			assertTrue(player.getShownHtml().contains("jsGo.go('selectRoute?id=" + ROUTE + "')"));

			// An id the server has no content for is expected to end as "failed".
			rdm.startDownload("81-no-such-route", "x");
			waitWhileDownloading("81-no-such-route");
			assertEquals("failed", rdm.getRouteStatus("81-no-such-route"));

			rdm.removeRoute(ROUTE, null);
			assertFalse(dir.exists() || rdm.isRouteDownloaded(ROUTE));
			// refreshRoutes fetches a route still marked in routes2beDL
			new File(player.getFilesDir(), "digne/routes2beDL/" + ROUTE).createNewFile();
			rdm.refreshRoutes();
			waitWhileDownloading(ROUTE);
			assertTrue(rdm.isRouteDownloaded(ROUTE));
		} finally {
			// Stops the server and removes both routes, so the static downloader carries neither
			// into another test.
			server.stop();
			rdm.removeRoute(ROUTE, null);
			rdm.removeRoute("81-no-such-route", null);
		}
	}

	/**
	 * A download that stalls after 300 KB is followed in megabytes. The test then expects the exit
	 * menu item and activity destruction each to stop the download, and destruction to re-enable
	 * the lock screen.
	 */
	@Test
	public void downloadProgressIsFollowedAndStopsOnQuitAndOnDestroyWhichGivesBackTheLockScreen() throws Exception {
		ActivityController<Player> c = start();
		Player player = c.get();
		KeyguardManager.KeyguardLock lockScreen = ((KeyguardManager) player.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		// The lock screen is expected to be disabled while the Player runs.
		assertFalse(shadowOf(lockScreen).isEnabled());
		// A server that sends 300 KB of a file, then waits before it ends the file.
		CountDownLatch[] release = { new CountDownLatch(1) };
		HttpServer stall = onPort(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0));
		// A cached pool means a handler blocked on the latch does not delay other requests, such
		// as the file list.
		stall.setExecutor(Executors.newCachedThreadPool());
		stall.createContext("/", ex -> {
			// Requests ending in files.txt get a list naming one file, a.bin; every other request
			// gets the stalling body.
			boolean list = ex.getRequestURI().getPath().endsWith("files.txt");
			// Each request reads the latch once when it starts, so replacing the latch affects
			// only later requests.
			CountDownLatch l = release[0];
			// 6 is the byte length of "a.bin\n". A length of 0 makes the response chunked, so the
			// client cannot see the file's end until the handler returns.
			ex.sendResponseHeaders(200, list ? 6 : 0);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(list ? "a.bin\n".getBytes() : new byte[300 * 1024]);
				o.flush();
				// After flushing 300 KB, the file request blocks until the test counts the latch
				// down.
				if (!list)
					l.await();
			} catch (InterruptedException | IOException e) {
			}
		});
		stall.start();
		try {
			rdm.startDownload(ROUTE, "walk");
			// Polls every 25 ms, up to 800 times (20 s), until 300 × 1024 bytes are reported as
			// "0.3" megabytes.
			for (int i = 0; i < 800 && !"0.3".equals(rdm.getDownloadProgressMega(ROUTE)); i++)
				Thread.sleep(25);
			assertEquals("0.3", rdm.getDownloadProgressMega(ROUTE));
			assertTrue(rdm.isDownloadInProgress(ROUTE));
			assertEquals("downloading", rdm.getRouteStatus(ROUTE));
			player.go("getInfoFoi?id=" + ROUTE);
			// The route page shows the running download through a script variable.
			assertTrue(player.getShownHtml().contains("var isDownloadingRouteContent = true;"));

			shadowOf(player).clickMenuItem(R.id.item_exit);
			assertTrue(player.isFinishing());
			assertEquals("stopped", rdm.getRouteStatus(ROUTE));
			release[0].countDown(); // the file ends after the stop: the route is still not complete
			// Gives the download thread time to receive the end of the file; the route must still
			// be "stopped" and not downloaded.
			Thread.sleep(300);
			assertEquals("stopped", rdm.getRouteStatus(ROUTE));
			assertFalse(rdm.isRouteDownloaded(ROUTE));

			// A fresh latch makes the second download's file request stall again; the first
			// handler has already been released.
			release[0] = new CountDownLatch(1);
			rdm.startDownload(ROUTE, "walk");
			assertTrue(rdm.isDownloadInProgress(ROUTE));
			c.destroy();
			assertEquals("stopped", rdm.getRouteStatus(ROUTE));
			assertTrue(shadowOf(lockScreen).isEnabled());
		} finally {
			// Releases any handler still waiting, so stop(0) does not leave a blocked thread, then
			// removes the partial route.
			release[0].countDown();
			stall.stop(0);
			rdm.removeRoute(ROUTE, null);
		}
	}

	@Test
	public void removeDialogAsksThenRemovesTheRouteAndClearsItOnlyWhenCurrent() throws Exception {
		Player player = start().get();
		File routes = new File(player.getFilesDir(), "routes/digne");
		// Each fake route is a directory holding this CRC file, which the checks below expect to
		// count as downloaded.
		for (String id : new String[] { ROUTE, "81-route-hills" }) {
			new File(routes, id).mkdirs();
			new File(routes, id + "/digne-DL-en.CRC").createNewFile();
		}
		// Selecting the route makes it the current route in the app context.
		player.go("selectRoute?id=" + ROUTE);
		core.content.AppContext app = APlayerImpl.getActiveContext().getAppContext();
		assertEquals(ROUTE, app.get(ContentKeys.CURRENT_ROUTE));

		player.routeRemoveHandler.showAlertDialog(ROUTE);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Remove the route", shadowOf(d).getTitle().toString());
		assertEquals("Remove the downloaded content of this route from the device?", shadowOf(d).getMessage().toString());
		assertEquals("Remove|Cancel", d.getButton(BUTTON_POSITIVE).getText() + "|" + d.getButton(BUTTON_NEGATIVE).getText());
		// Cancel keeps both the route files and the current route.
		click(BUTTON_NEGATIVE);
		assertTrue(rdm.isRouteDownloaded(ROUTE));
		assertEquals(ROUTE, app.get(ContentKeys.CURRENT_ROUTE));

		// The destination variant, as the page calls it, for a route that is not the current one.
		Object js = shadowOf(player.webView).getJavascriptInterface("routeRemoveDialog");
		js.getClass().getMethod("showAlertDialogForDestination", String.class, String.class).invoke(js, "81-route-hills", "hills");
		click(BUTTON_POSITIVE);
		// The other route is removed; the current route stays set because the removed route was
		// not the current one.
		assertFalse(new File(routes, "81-route-hills").exists());
		assertTrue(rdm.isRouteDownloaded(ROUTE));
		assertEquals(ROUTE, app.get(ContentKeys.CURRENT_ROUTE));

		player.routeRemoveHandler.showAlertDialog(ROUTE);
		click(BUTTON_POSITIVE);
		assertFalse(new File(routes, ROUTE).exists());
		// Removing the current route also clears CURRENT_ROUTE.
		assertNull(app.get(ContentKeys.CURRENT_ROUTE));
	}

	@Test
	public void visitsReportedByScriptsOrPageLoadsShowInLaterLists() throws Exception {
		Player player = start().get();
		player.go("getInfoFoi?id=50-nearby");
		assertFalse(player.getShownHtml().contains("already_visited"));
		// Reports a visit as a script would, without loading the page.
		APlayerImpl.ifoiVisitKnower.addContentVisited("100-market");
		// Loading a page is expected to mark it visited too.
		player.go("getInfoFoi?id=30-castle");
		player.go("getInfoFoi?id=50-nearby");
		// mark is the exact attribute text of a visited list item; the two spaces belong to it.
		String html = player.getShownHtml(), mark = "\" class=\"liste_item  already_visited\"";
		assertTrue(html.contains("liste_item_100-market" + mark) && html.contains("liste_item_30-castle" + mark));
		// An item that was neither reported nor loaded gets no mark.
		assertFalse(html.contains("liste_item_31-castle-video" + mark));
	}

	@Test
	public void soundPlayersGrowOnDemandPlayContentSoundsAndPauseForAVideo() throws Exception {
		ActivityController<Player> c = start();
		Player player = c.get();
		APlayerImpl.JsSoundPlayers players = (APlayerImpl.JsSoundPlayers) shadowOf(player.webView).getJavascriptInterface("jsSoundPlayers");
		// get(2) on an empty list is expected to create players 0 and 1 as well, and later calls
		// return the same instance.
		APlayer.JsSoundPlayer third = players.get(2); // a gap: 0 and 1 are made too
		assertEquals(3, players.players.size());
		assertSame(third, players.get(2));
		try {
			// A negative index throws IndexOutOfBoundsException instead of creating a player.
			players.get(-1);
			fail();
		} catch (IndexOutOfBoundsException expected) {
		}

		third.playNcSoundWithoutMC("bell.mp3", true);
		MediaPlayer mp = mediaPlayer(third);
		// The file name is resolved under the content's NC folder.
		assertEquals(DataSource.toDataSource(player.getFilesDir() + "/digne/NC/bell.mp3"), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		third.pause();
		assertFalse(mp.isPlaying());
		third.play();
		// Seeking to 400 ms before stop() shows that stop() rewinds the position to 0.
		mp.seekTo(400);
		third.stop();
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		third.play();
		((APlayer.JsVideoPlayer) shadowOf(player.webView).getJavascriptInterface("jsVideoPlayer")).playVideo("castle_tour.mp4", 0, 0, null);
		assertFalse(mp.isPlaying());
		c.destroy();
		// Destroying the activity clears the player field and releases the MediaPlayer, which the
		// END state shows.
		assertNull(mediaPlayer(third));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void thePlayerBaseGivesTheSingleSoundPlayerAndTheGoBridge() throws Exception {
		ActivityController<Player> c = start();
		Player player = c.get();
		((APlayerSDK26.JsGo) shadowOf(player.webView).getJavascriptInterface("jsGo")).go("getInfoFoi?id=100-market");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("getInfoFoi?id=100-market", player.getShownUrl());
		APlayer.JsSoundPlayer one = (APlayer.JsSoundPlayer) shadowOf(player.webView).getJavascriptInterface("jsSoundPlayer");
		one.playNcSoundWithoutMC("bell.mp3", true);
		MediaPlayer mp = mediaPlayer(one);
		assertTrue(mp.isPlaying());
		// Pausing the activity pauses the single sound player, and destroying it releases that
		// player.
		c.pause();
		assertFalse(mp.isPlaying());
		c.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void messagesToastOnTheWebViewThreadAndSpeak() throws Exception {
		Player player = start().get();
		// The messenger is taken from the current page under its key.
		PluginMessenger messenger = (PluginMessenger) APlayerImpl.getActiveContext().getCurrentPage().get(PluginMessenger.KEY);
		// Robolectric's web view has no handler: the message is dropped.
		messenger.showMessage(ToastChannel.INFO, "Lost", "Lost");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// as on a device, where the attached web view gives its UI thread's handler
		player.webView = new WebView(player) {
			@Override
			public Handler getHandler() {
				return new Handler(Looper.getMainLooper());
			}
		};
		messenger.showMessage(ToastChannel.INFO, "Hello", "Hello there");
		// Nothing is shown until the looper runs the posted toast.
		assertNull(ShadowToast.getTextOfLatestToast()); // posted, not shown yet
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNull(shadowOf(tts).getLastSpokenText()); // until the engine is ready
		// Only after the engine reports SUCCESS is the message text spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void menuStepsTheFontSizeOfThePages() throws Exception {
		Player player = start().get();
		player.go("getInfoFoi?id=30-castle");
		assertTrue(player.getShownHtml().contains("fontSize_M"));
		shadowOf(player).clickMenuItem(R.id.item_a_plus);
		assertTrue(player.getShownHtml().contains("fontSize_L"));
		shadowOf(player).clickMenuItem(R.id.item_a_minus);
		// Two steps down from fontSize_L pass through fontSize_M to fontSize_S.
		shadowOf(player).clickMenuItem(R.id.item_a_minus);
		assertTrue(player.getShownHtml().contains("fontSize_S"));
	}

	@Test
	public void mapRendererKeepsTheLastForcedViewForTheNextOne() throws Exception {
		// The kept view is held in static fields, so it is reset here; -1 means no view is kept.
		APlayerImpl.viewLeft = APlayerImpl.viewTop = -1; // no view kept by an earlier test
		Player player = start().get();
		GlesMapRenderer first = player.mapRenderer;
		assertNull(first.forcedView);
		assertEquals(Arrays.asList("gui_map_fr"), first.getMapIHMIds());
		// Forcing a view on the first renderer is expected to be kept for the next renderer.
		first.forceViewOnTwoPointsWithBestDetails(1, 2, 3, 4);
		GlesMapRenderer next = player.createMapRenderer();
		// initMapCenter applies the kept view, so the new renderer's forcedView holds the four
		// values given above.
		next.initMapCenter(APlayer.mapView);
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, next.forcedView, 0);
	}

	@Test
	public void localFilesAreServedFromThePlayersRoot() throws Exception {
		Player player = start().get();
		// Registers the provider under this authority; its content URIs are expected to map to
		// files under files/digne/lf.
		Robolectric.setupContentProvider(LocalFileContentProvider.class, "com.briravio.digneDLEN.localfiles");
		String font = "pandan/fonts/TSTARPRO-Regular.ttf";
		ParcelFileDescriptor fd = player.getContentResolver().openFileDescriptor(Uri.parse("content://com.briravio.digneDLEN.localfiles/" + font), "r");
		// The size of the opened file must equal the size of the file on disk, which shows the
		// right file was opened.
		assertEquals(new File(player.getFilesDir(), "digne/lf/" + font).length(), fd.getStatSize());
	}

	/**
	 * Reads the private player field of APlayerSDK17.JsSoundPlayerImpl, so p must be of that
	 * class. The value is null once the player is released.
	 */
	private static MediaPlayer mediaPlayer(APlayer.JsSoundPlayer p) throws Exception {
		Field f = APlayerSDK17.JsSoundPlayerImpl.class.getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(p);
	}

	/**
	 * Clicks a button of the latest dialog, then runs the main looper so work posted by the click
	 * has finished.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitWhileDownloading(String id) throws InterruptedException {
		// Polls every 25 ms, up to 400 times (10 s), then fails if the download is still running.
		for (int i = 0; i < 400 && rdm.isDownloadInProgress(id); i++)
			Thread.sleep(25);
		assertFalse(rdm.isDownloadInProgress(id));
	}

	/** Player over the sample data folder, copied where the launcher puts it. */
	private static ActivityController<Player> start() throws IOException {
		Path src = new File("stubs/content/digne").toPath();
		Path dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "digne").toPath();
		try (Stream<Path> files = Files.walk(src)) {
			// Copies only files, creating each parent directory first. REPLACE_EXISTING lets the
			// copy run again over content that is already there.
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(f))
					Files.copy(f, Files.createDirectories(dst.resolve(src.relativize(f).toString()).getParent()).resolve(f.getFileName()),
							StandardCopyOption.REPLACE_EXISTING);
		}
		// Every data source gets a 1000 ms duration and no preparation delay; Robolectric's
		// MediaPlayer shadow rejects a data source it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Returns the controller, so tests can drive pause, stop and destroy.
		return Robolectric.buildActivity(Player.class).setup();
	}

	/** Port 8765 is shared with the other runs: wait for it. */
	private static <T> T onPort(Callable<T> b) throws Exception {
		// Only BindException is retried, every 500 ms; the attempt after the 301st failure
		// rethrows it, after about 150 s of waiting.
		for (int i = 0;; i++)
			try {
				return b.call();
			} catch (BindException e) {
				if (i > 300)
					throw e;
				Thread.sleep(500);
			}
	}
}
