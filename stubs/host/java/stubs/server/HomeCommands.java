/*
 * Part of the stand-in for the app's back-end: the commands of the home screen's sign-in on a
 * mobile network. getusernumber stands in for the operator's gateway, which knows the number of
 * the line a request comes in on (the "mobileline" records: address → phone); getuserpassword
 * gives the password of the account of that number.
 */
package stubs.server;

import java.util.Map;

public class HomeCommands implements BackendServer.Group {

	@Override
	public void register(BackendServer server) {
		server.command("getusernumber", HomeCommands::getusernumber);
		server.command("getuserpassword", HomeCommands::getuserpassword);
	}

	/** The phone number of the line the request came in on; 404 for a line the gateway doesn't know. */
	static void getusernumber(Request request, Reply reply, BackendServer server) {
		Map<String, String> line = server.find("mobileline", "address", request.address());
		if (line == null) {
			reply.status(StartCommands.NONE);
		} else {
			reply.record("GetphonenumberResp", line, "phone");
		}
	}

	/** The password of the account named by the phone number; 404 when the number has none. */
	static void getuserpassword(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.find("user", "username", request.value("usernumber"));
		if (user == null) {
			reply.status(StartCommands.NONE);
		} else {
			reply.record("GetmyinfoResp", user, "password");
		}
	}
}
