// Stand-in for the web layer's response: status, content type, text or byte body and an optional redirect.
package web.http;

import java.nio.charset.StandardCharsets;

public class Response {
	private int status = 200;
	private String contentType;
	private final StringBuilder body = new StringBuilder();
	private byte[] bytes;
	private String redirect;

	public void setContentType(String type) {
		contentType = type;
	}

	public String getContentType() {
		return contentType;
	}

	public void write(String text) {
		if (text != null)
			body.append(text);
	}

	/** Binary body (static assets); getBody() then returns it decoded as UTF-8. */
	public void write(byte[] data) {
		bytes = data;
	}

	public String getBody() {
		return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : body.toString();
	}

	public void sendRedirect(String url) {
		redirect = url;
		status = 302;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
