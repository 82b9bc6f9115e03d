/*
 * Part of the stand-in for the app's back-end: a page answered by host and path (requests
 * without a "func" header: weather JSON, images, the statistics page, the camera services).
 */
package stubs.server;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

public interface WebPage {
	/** Answers the exchange, e.g. with BackendServer.send. */
	void serve(HttpExchange exchange, String host, String path, byte[] body, BackendServer server) throws IOException;
}
