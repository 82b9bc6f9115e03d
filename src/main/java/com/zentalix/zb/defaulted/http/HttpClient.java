/*
 * Sends one back-end request over HTTP and turns the outcome into a Response for the task's
 * handler. execTask runs on whatever thread calls it, such as the HttpServices worker, and blocks
 * for up to the connect and read timeouts. It then calls the handler's callback, which moves the
 * reply onto the handler's looper. The single shared instance holds no mutable state, so
 * concurrent calls do not interfere.
 */
package com.zentalix.zb.defaulted.http;

import android.webkit.WebView;

import com.zentalix.zb.http.api.Response;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.Req;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/**
 * Sends a task's request to the back-end: the request's XML posted to its access URL with the
 * command in the "func" header. The reply's HTTP status (-1 when the server cannot be reached)
 * and, on 200, its parsed XML reach the task's handler as a {@link Response}.
 */
public class HttpClient {

	/**
	 * Milliseconds: 15 s to connect and 30 s between reads. Hitting either limit throws an
	 * IOException, which is reported as status -1.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final HttpClient instance = new HttpClient();

	private HttpClient() {
	}

	public static HttpClient getInstance() {
		return instance;
	}

	/**
	 * Runs the task on the calling thread and hands the reply to its handler.
	 */
	public void execTask(Task task) {
		// Created before the try so that every path, failures included, still yields a Response
		// carrying the command.
		Response response = new Response(task.getCmd());
		Req req = task.getReqVo();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(req.getAccessUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// The method, output flag and headers must be set before getOutputStream, because that
			// call opens the connection.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("func", task.getCmd());
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// Encoded as UTF-8 to match the charset named in Content-Type.
			out.write(req.getReqXml().getBytes("UTF-8"));
			// Closing finishes the body before getResponseCode waits for the reply.
			out.close();
			int status = conn.getResponseCode();
			// Only a 200 reply is parsed. Any other status leaves the XML handler null, which
			// MessageHandler turns into an empty data list and XML status 0.
			if (status == HttpURLConnection.HTTP_OK) {
				ResponseXmlHandler xmlHandler = new ResponseXmlHandler();
				InputStream in = conn.getInputStream();
				try {
					SAXParserFactory.newInstance().newSAXParser().parse(in, xmlHandler);
				} finally {
					in.close();
				}
				response.setXmlHandler(xmlHandler);
			}
			response.setHttpRespStatus(status);
		} catch (IOException e) {
			// Unreachable hosts, timeouts and failed reads all end here alike; only the -1 tells
			// them apart from real statuses.
			response.setHttpRespStatus(-1);
		} catch (Exception e) {
			// a reply that is not the expected XML: it reaches the handler with no XML status
			response.setHttpRespStatus(HttpURLConnection.HTTP_OK);
			response.setXmlHandler(new ResponseXmlHandler());
		} finally {
			// Releases the connection on every path. conn is still null only when opening it
			// failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Without a handler the reply is dropped, although the request has already been sent.
		if (task.getHandler() != null) {
			task.getHandler().callback(response);
		}
	}

	/**
	 * Loads the statistics page at url in the given WebView.
	 */
	public void sendSumUrl(String url, WebView webView) {
		webView.loadUrl(url);
	}
}
