// Stand-in for the page loading error of the page handlers.
package core.content.errors;

public class PageException extends Exception {

	public PageException(String message) {
		super(message);
	}

	public PageException(String message, Throwable cause) {
		super(message, cause);
	}
}
