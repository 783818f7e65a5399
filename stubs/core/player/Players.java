// Stand-in for the player keys.
package core.player;

public final class Players {
	private Players() {
	}

	/** ServiceContext: the APlayer.Controller of the download player. */
	public static final String DOWNLOAD_PLAYER_KEY = "player.downloadPlayer";
}
