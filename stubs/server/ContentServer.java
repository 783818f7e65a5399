// Stand-in for the content server: serves a content folder over HTTP on 127.0.0.1 and answers <folder>/files.txt with the files under that folder.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentServer {
	private final HttpServer http;
	private final File root;

	private ContentServer(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static ContentServer start(int port, File root) throws IOException {
		ContentServer s = new ContentServer(port, root);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			File file = inside(path);
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, new byte[0]);
			} else if (file != null && file.isFile()) {
				send(ex, 200, Files.readAllBytes(file.toPath()));
			} else if (path.endsWith("/files.txt") && file != null && file.getParentFile().isDirectory()) {
				send(ex, 200, list(file.getParentFile().toPath()).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** The file for a request path, or null when the path leaves the root. */
	private File inside(String path) throws IOException {
		File f = new File(root, path).getCanonicalFile();
		return f.equals(root) || f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
	}

	/** Relative paths of the files under dir, '/'-separated, one per line. */
	private static String list(Path dir) throws IOException {
		try (Stream<Path> files = Files.walk(dir)) {
			return files.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace(File.separatorChar, '/'))
					.sorted().collect(Collectors.joining("\n", "", "\n"));
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	/** Usage: ContentServer [port [root]] (defaults 8765 and stubs/content). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File root = new File(args.length > 1 ? args[1] : "stubs/content");
		start(port, root);
		System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + root.getAbsolutePath());
	}
}
