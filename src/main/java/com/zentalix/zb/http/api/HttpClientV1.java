/*
 * Posts a plain-text body with Basic authorization and returns the status and reply text in a
 * V1Resp. Everything runs synchronously on the caller's thread and keeps no state, so calls may
 * run in parallel.
 */
package com.zentalix.zb.http.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The camera services' text protocol: a text body posted with a Basic authorization header; the
 * reply is returned as text.
 */
public class HttpClientV1 {

	/**
	 * Milliseconds. A timeout surfaces as an IOException and therefore as status -1.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * The outcome of one request: the HTTP status (-1 when the server could not be reached) and
	 * the reply's text.
	 */
	public static class V1Resp {
		public int httpStatus;
		/**
		 * null unless the status was 200, because the body of any other status is never read.
		 */
		public String responseStr;
	}

	/**
	 * Posts body to url with the header "Authorization: Basic &lt;authorization&gt;", where
	 * authorization is the Base64 form of "user:password". Runs on the calling thread.
	 */
	public static V1Resp sendRequest(String authorization, String body, String url) {
		V1Resp resp = new V1Resp();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Authorization", "Basic " + authorization);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			resp.httpStatus = conn.getResponseCode();
			if (resp.httpStatus == HttpURLConnection.HTTP_OK) {
				// Decoded as UTF-8 only after the whole body is read, so multi-byte characters
				// split across reads stay intact.
				resp.responseStr = new String(readAll(conn.getInputStream()), "UTF-8");
			}
		} catch (IOException e) {
			// Only IOException is caught here, so other failures, such as a null body, reach the
			// caller.
			resp.httpStatus = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resp;
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads at most 4096 bytes per call: a 10000-byte reply takes three or more reads,
			// such as 4096, 4096 and 1808.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			// Closed in finally so that the stream is released even when a read fails.
			in.close();
		}
	}
}
