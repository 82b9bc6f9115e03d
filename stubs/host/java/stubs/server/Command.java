/*
 * Part of the stand-in for the app's back-end: the handler of one XML command (header "func").
 */
package stubs.server;

public interface Command {
	/** Answers the request by filling the reply; the reply's status starts at 200. */
	void handle(Request request, Reply reply, BackendServer server);
}
