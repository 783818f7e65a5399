// Stand-in for the subtitle library's parse error: thrown by SubtitleParser on a malformed subtitle file.
package subtitles;

public class SubtitleException extends Exception {
	public SubtitleException(String message) {
		super(message);
	}
}
