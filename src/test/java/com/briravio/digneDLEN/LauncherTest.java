/*
 * Tests Main's start-up in four situations: against the content server, against a port that closes
 * every connection, against a server missing one file, and on a roaming network. Another test
 * checks the no-connection dialog over a Player. launch() builds Main, joins its update worker and
 * runs the main looper, so the status dialogs and any started activity can be inspected.
 * assertStartsPlayer takes the next started activity and checks that it is Player or that there is
 * none. onPort retries binding port 8765 while another run holds it.
 */
package com.briravio.digneDLEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.briravio.android.noConnexion.NoConnexionDialog;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ContentServer;

/** Main's start against the content server stand-in on the app's baseURL port (8765, shared: waits while another run holds it). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void firstStartDownloadsAndStartsPlayerThenSecondStartIsUpToDate() throws Exception {
		ContentServer server = onPort(() -> ContentServer.start(8765, new File("stubs/content")));
		try {
			Main main = launch();
			assertEquals("1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
			AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
			// The status dialog is placed at the bottom left of the screen.
			assertEquals(Gravity.BOTTOM | Gravity.LEFT, status.getWindow().getAttributes().gravity);
			assertEquals(text(R.string.updated), shadowOf(status).getMessage().toString());
			// After the first start, a CRC file for each downloaded item is expected under
			// digne/conf/routes2beDL.
			File crc = new File(main.getStorageRoot(), "digne/conf/routes2beDL");
			assertTrue(new File(crc, "2000-dowload-EN.CRC").isFile());
			assertTrue(new File(crc, "2000-download2-EN.CRC").isFile());
			assertStartsPlayer(main, true);

			// A second launch in the same test finds the content current and says it is up to
			// date.
			main = launch();
			assertEquals(text(R.string.uptodate), said());
			assertStartsPlayer(main, true);
		} finally {
			server.stop();
		}
	}

	@Test
	public void withTheServerDownNoContentGivesTheNoDataDialogAndContentDoesNotStartEither() throws Exception {
		// The app's port answers nothing: every connection is closed at once.
		try (ServerSocket down = onPort(() -> new ServerSocket(8765, 50, InetAddress.getByName("127.0.0.1")))) {
			// Accepts and closes every connection, so connecting works but no response comes. The
			// loop ends when closing the socket makes accept throw.
			new Thread(() -> {
				try {
					while (true)
						down.accept().close();
				} catch (IOException e) {
					// closed
				}
			}).start();
			Main main = launch();
			// The first dialog shown is the update check; the latest one is the no-data dialog.
			AlertDialog checking = (AlertDialog) ShadowDialog.getShownDialogs().get(0), dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(text(R.string.checkForUpdates), shadowOf(checking).getMessage().toString());
			// The checking dialog is expected to be dismissed once the check has failed.
			assertFalse(checking.isShowing());
			assertEquals(text(R.string.noDataNoConnexionTitle), shadowOf(dialog).getTitle().toString());
			assertEquals(text(R.string.noDataNoConnexionMessage), shadowOf(dialog).getMessage().toString());
			assertEquals(text(R.string.noDataNoConnexionOk), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.isFinishing());
			assertStartsPlayer(main, false);

			// allowsOfflineStart() is false: content on the device does not start without the server.
			copy(new File("stubs/content/digne"), new File(main.getStorageRoot(), "digne"), null);
			main = launch();
			assertEquals(text(R.string.noCxForUpdates) + "\n" + text(R.string.cannotStartApp), said());
			assertStartsPlayer(main, false);
		}
	}

	@Test
	public void aDownloadFailingMidwaySaysCannotUpdate() throws Exception {
		File root = tmp.newFolder("content");
		// The content root lacks one CRC file, so the download fails partway.
		copy(new File("stubs/content"), root, "2000-download2-EN.CRC");
		ContentServer server = onPort(() -> ContentServer.start(8765, root));
		try {
			Main main = launch();
			assertEquals(text(R.string.cannotUpdate), said());
			// The file fetched before the failure stays, and version.txt is not written, so the
			// next start downloads again.
			assertTrue(new File(main.getStorageRoot(), "digne/conf/routes2beDL/2000-dowload-EN.CRC").isFile());
			assertFalse("the next start downloads again", new File(main.getStorageRoot(), "digne/version.txt").exists());
			assertStartsPlayer(main, false);
		} finally {
			server.stop();
		}
	}

	@Test
	public void roamingAsksFirstAndNotOkStops() {
		// A connected mobile network that is roaming, made the active network before Main starts.
		NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		roaming.setRoaming(true);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.roamingConnexionTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(text(R.string.roamingConnexionMessage), shadowOf(dialog).getMessage().toString());
		assertEquals(text(R.string.roamingConnexionOk), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(text(R.string.roamingConnexionNotOk), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Refusing ends the start before any update check: no worker is created and Main finishes.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no update check", main.worker);
		assertTrue(main.isFinishing());
	}

	@Test
	public void noConnexionDialogShowsItsTranslatedTexts() throws Exception {
		// Player needs the sample content in place to set up.
		copy(new File("stubs/content/digne"), new File(RuntimeEnvironment.getApplication().getFilesDir(), "digne"), null);
		Activity player = Robolectric.buildActivity(Player.class).setup().get();
		// The static and instance forms each show a new dialog with the same translated texts.
		NoConnexionDialog.showAlertDialog(player);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		new NoConnexionDialog(player).showAlertDialog();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		for (AlertDialog dialog : new AlertDialog[] { first, second }) {
			assertTrue(dialog.isShowing());
			assertEquals("No connection", shadowOf(dialog).getTitle().toString());
			assertEquals("This content needs an Internet connection. Please try again later.", shadowOf(dialog).getMessage().toString());
			assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		}
	}

	private interface Bind<T> {
		/**
		 * Lets onPort take lambdas that throw IOException, such as ContentServer.start and new
		 * ServerSocket.
		 */
		T bind() throws IOException;
	}

	/** Binds the app's port, waiting while another run holds it. */
	private static <T> T onPort(Bind<T> b) throws Exception {
		// Gives up after 181 failed binds, one second apart.
		for (int i = 0;; i++)
			try {
				return b.bind();
			} catch (BindException e) {
				if (i == 180)
					throw e;
				Thread.sleep(1000);
			}
	}

	/** Starts Main and lets its update check and download run to the end. */
	private static Main launch() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// join() expects a worker; it is null only when Main stops before the update check.
		main.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String said() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void assertStartsPlayer(Activity main, boolean started) {
		// Takes the next started activity from the queue; when started is false, there must be
		// none.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(started ? Player.class.getName() : null, next == null ? null : next.getComponent().getClassName());
	}

	/** Copies the tree from into to, leaving out the files named skip. */
	private static void copy(File from, File to, String skip) throws IOException {
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// Each path is rebuilt under the target from its relative string. Files.copy
				// without options throws if the target exists. A null skip copies every file, and
				// skip matches a file name at any depth.
				Path dest = to.toPath().resolve(from.toPath().relativize(f).toString());
				if (Files.isDirectory(f))
					Files.createDirectories(dest);
				else if (!f.getFileName().toString().equals(skip))
					Files.copy(f, dest);
			}
		}
	}
}
