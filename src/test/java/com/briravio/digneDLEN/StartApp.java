package com.briravio.digneDLEN;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ContentServer;

/**
 * The README's start command: Robolectric hosts the app here. It starts the content server stand-in, launches Main,
 * which gets the content and starts Player, prints what Player shows, then requests each URL of -Durls=a,b,c through
 * Player's engine as the web view would and prints what comes back. The plain test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(8765, new File("stubs/content"));
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			if (main.worker != null)
				main.worker.join();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null)
				System.out.println("== Main says: " + shadowOf(dialog).getMessage());
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next == null) {
				System.out.println("== Player was not started");
				return;
			}
			Player player = Robolectric.buildActivity(Player.class, next).setup().get();
			show(player);
			for (String url : System.getProperty("urls", "").split(",")) {
				if (url.isEmpty())
					continue;
				System.out.println("== Request " + url);
				player.go(url);
				shadowOf(Looper.getMainLooper()).idle();
				Intent started = shadowOf(player).getNextStartedActivity();
				if (started != null)
					System.out.println("== Player started " + started.getComponent().getClassName() + " " + started.getExtras());
				show(player);
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Player player) {
		System.out.println("== Player shows " + player.getShownUrl());
		System.out.println(player.getShownHtml());
	}
}
