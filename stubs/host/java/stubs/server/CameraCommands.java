/*
 * Part of the stand-in for the app's back-end: the road cameras' commands beyond the start's
 * (groups, devices, my devices and media servers are StartCommands'): configmygroup, which
 * stores the user's favourite cameras ("常用路线") that mydevicelist then answers.
 */
package stubs.server;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CameraCommands implements BackendServer.Group {

	@Override
	public void register(BackendServer server) {
		server.command("configmygroup", CameraCommands::configmygroup);
	}

	/**
	 * Replaces the user's favourites with the cameras of the request's ids; an id of no camera is
	 * left out. A wrong user name or password gets 401 and changes nothing.
	 */
	static void configmygroup(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		if (user == null) {
			reply.status(StartCommands.WRONG_USER);
			return;
		}
		List<Map<String, String>> favourites = server.table("favourite");
		for (Iterator<Map<String, String>> it = favourites.iterator(); it.hasNext();) {
			if (user.get("username").equals(it.next().get("username"))) {
				it.remove();
			}
		}
		for (String id : request.items("ipcamids")) {
			if (server.find("device", "id", id) != null && !mine(favourites, user, id)) {
				Map<String, String> favourite = new LinkedHashMap<String, String>();
				favourite.put("username", user.get("username"));
				favourite.put("deviceid", id);
				favourites.add(favourite);
			}
		}
	}

	private static boolean mine(List<Map<String, String>> favourites, Map<String, String> user, String id) {
		for (Map<String, String> favourite : favourites) {
			if (user.get("username").equals(favourite.get("username")) && id.equals(favourite.get("deviceid"))) {
				return true;
			}
		}
		return false;
	}
}
