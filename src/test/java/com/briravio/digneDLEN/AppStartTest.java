/*
 * Starts the content server, launches Main, waits for its worker thread, and then checks that Main
 * starts Player. It also checks that the Player, built from that intent, shows the welcome page at
 * the "index" URL. The server is stopped in finally, so the port is freed for the next run.
 */
package com.briravio.digneDLEN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void mainHandsOverToPlayerWhoseStartPageIsTheWelcomePage() throws Exception {
		ContentServer server = onPort(() -> ContentServer.start(8765, new File("stubs/content")));
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			// Joining the worker before running the looper puts everything the worker posted on
			// the looper first.
			main.worker.join();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertNotNull("Main starts Player", next);
			assertEquals(Player.class.getName(), next.getComponent().getClassName());

			// The Player is built with the intent Main started, as the system would start it.
			Player player = Robolectric.buildActivity(Player.class, next).setup().get();
			assertEquals("index", player.getShownUrl());
			String html = player.getShownHtml();
			assertTrue(html.contains("id=\"id_page_bienvenue\""));
			assertTrue(html.contains("Welcome to Digne"));
		} finally {
			server.stop();
		}
	}

	/** Binds the app's port, waiting while another run holds it. */
	private static <T> T onPort(Callable<T> b) throws Exception {
		for (int i = 0;; i++)
			try {
				return b.call();
			} catch (BindException e) {
				// Gives up after 181 failed binds, one second apart.
				if (i == 180)
					throw e;
				Thread.sleep(1000);
			}
	}
}
