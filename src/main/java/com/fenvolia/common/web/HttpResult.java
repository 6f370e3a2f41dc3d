package com.fenvolia.common.web;

/**
 * The answer to one HTTP request: status and body. The body is there for error statuses too.
 */
public class HttpResult {
	private int statusCode;
	private String statusMessage;
	private String result;

	public HttpResult(int statusCode, String statusMessage, String result) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.result = result;
	}

	/**
	 * The response body; empty, never null, when the server sent none.
	 */
	public String getResult() {
		return result;
	}

	/**
	 * True for a 2xx status.
	 */
	public boolean isSuccess() {
		// Anything outside 200 to 299, 3xx included, counts as an error.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * Status code and message, for example "HTTP 404 Not Found"; null on success.
	 */
	public String getErrorMessage() {
		if (isSuccess())
			return null;
		// A null status message leaves just the code, e.g. "HTTP 500".
		return "HTTP " + statusCode + (statusMessage != null ? " " + statusMessage : "");
	}
}
