// Stand-in for the download library's group: the downloads of one job share it; it counts them and reports progress.
package core.lib.download.group;

public class DownloadContext {
	public interface Listener {
		void progress(int done, int total);
	}

	private final Listener listener;
	private int done, total;

	public DownloadContext(Listener listener) {
		this.listener = listener;
	}

	public synchronized void addItems(int count) {
		total += count;
		listener.progress(done, total);
	}

	public synchronized void itemDone() {
		done++;
		listener.progress(done, total);
	}
}
