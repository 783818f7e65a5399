// Stand-in for the download library's item: one file, the URL it comes from and the local path it goes to.
package core.lib.download.item;

public class DownloadItem {
	public final String name, src, dest;

	public DownloadItem(String name, String src, String dest) {
		this.name = name;
		this.src = src;
		this.dest = dest;
	}
}
