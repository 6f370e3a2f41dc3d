package com.fenvolia.common.web;

import com.fenvolia.common.UtilFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET over HttpURLConnection; call it off the main thread. A failure to reach the
 * server throws IOException; an error status comes back as a result that is not a success.
 */
public class HttpRequest {

	/**
	 * Told before each retry, with the retry's number counted from 1.
	 */
	public interface HttpRequestRetryAction {
		void doAction(int nrRetries);
	}

	public HttpResult sendGet(String url) throws IOException {
		// A timeout of 0 keeps the connection's defaults, and a failure is not retried.
		return get(url, 0);
	}

	/**
	 * Each try waits at most timeoutSeconds to connect and again to read. A try that fails with an
	 * IOException is repeated up to retries times; after the last one the error is thrown.
	 */
	public HttpResult sendGet(String url, int timeoutSeconds, int retries, HttpRequestRetryAction retryAction) throws IOException {
		int retry = 0;
		while (true) {
			try {
				// The seconds become milliseconds, e.g. 15 gives 15000; 0 or less keeps the
				// defaults.
				return get(url, timeoutSeconds * 1000);
			} catch (IOException e) {
				// With retries 0 the first error is thrown. There are at most retries + 1 tries,
				// e.g. 2 retries give 3 tries.
				if (retry >= retries)
					throw e;
				retry++;
				// The next try starts at once, with no pause in between.
				if (retryAction != null)
					retryAction.doAction(retry);
			}
		}
	}

	/**
	 * A timeout of 0 keeps the connection's own default.
	 */
	private HttpResult get(String url, int timeoutMs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (timeoutMs > 0) {
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);
			}
			int statusCode = connection.getResponseCode();
			// For a 4xx or 5xx status, the body is in the error stream; getInputStream would throw
			// instead.
			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// The error stream is null when there is no body, and then the body is "".
			String body = in == null ? "" : read(in, getCharset(connection.getContentType()));
			return new HttpResult(statusCode, connection.getResponseMessage(), body);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The charset named in the Content-Type header, UTF-8 when there is none.
	 */
	private static String getCharset(String contentType) {
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				param = param.trim();
				// The parameter name is matched ignoring case. For example, 'text/html;
				// Charset="ISO-8859-1"' gives ISO-8859-1, with the quotes stripped.
				if (param.toLowerCase().startsWith("charset="))
					return param.substring("charset=".length()).replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}

	private static String read(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			UtilFile.copyStream(in, bytes);
			// A charset name the platform does not know throws UnsupportedEncodingException, which
			// is an IOException.
			return bytes.toString(charset);
		} finally {
			in.close();
		}
	}
}
