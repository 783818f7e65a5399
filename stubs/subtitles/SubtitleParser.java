// Stand-in for the subtitle library's parser: reads an SRT file into timed cues.
package subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleParser {
	/** One cue: its text is shown from start (inclusive) to end (exclusive), in milliseconds. */
	public static class Cue {
		public final int start;
		public final int end;
		public final String text;

		public Cue(int start, int end, String text) {
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	private static final Pattern TIMES = Pattern.compile(
			"\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3}).*");

	/**
	 * Parses SRT blocks (optional number line, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text lines, blank line).
	 * The name only labels error messages.
	 */
	public List<Cue> parse(String name, InputStream in) throws IOException, SubtitleException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<Cue> cues = new ArrayList<Cue>();
		List<String> block = new ArrayList<String>();
		int lineNumber = 0;
		try {
			for (String line = reader.readLine(); ; line = reader.readLine()) {
				if (line != null) {
					lineNumber++;
					if (lineNumber == 1 && line.startsWith("\uFEFF")) line = line.substring(1);
				}
				if (line == null || line.trim().length() == 0) {
					if (!block.isEmpty()) cues.add(toCue(name, block, lineNumber));
					block.clear();
					if (line == null) break;
				} else {
					block.add(line);
				}
			}
		} finally {
			reader.close();
		}
		return cues;
	}

	private static Cue toCue(String name, List<String> block, int lineNumber) throws SubtitleException {
		int i = block.get(0).trim().matches("\\d+") ? 1 : 0;
		Matcher m = i < block.size() ? TIMES.matcher(block.get(i)) : null;
		if (m == null || !m.matches()) {
			throw new SubtitleException(name + ": a cue without its timing line, ending near line " + lineNumber);
		}
		StringBuilder text = new StringBuilder();
		for (int k = i + 1; k < block.size(); k++) {
			if (text.length() > 0) text.append('\n');
			text.append(block.get(k));
		}
		return new Cue(millis(m, 1), millis(m, 5), text.toString());
	}

	private static int millis(Matcher m, int g) {
		String ms = (m.group(g + 3) + "00").substring(0, 3);
		return ((Integer.parseInt(m.group(g)) * 60 + Integer.parseInt(m.group(g + 1))) * 60
				+ Integer.parseInt(m.group(g + 2))) * 1000 + Integer.parseInt(ms);
	}
}
