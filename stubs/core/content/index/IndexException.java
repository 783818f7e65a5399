// Stand-in for the content index error: a page or page source that the index does not hold.
package core.content.index;

public class IndexException extends Exception {

	public IndexException(String message) {
		super(message);
	}

	public IndexException(String message, Throwable cause) {
		super(message, cause);
	}
}
