/*
 * Part of the stand-in for the app's back-end: the XML commands of the travel services (the
 * city's gas stations, parking lots and taxi companies), each answered from the server's data for
 * the city the request names. Positions are latitude/longitude in degrees, -1 where unknown.
 */
package stubs.server;

import java.util.Map;

public class TravelCommands implements BackendServer.Group {

	@Override
	public void register(BackendServer server) {
		server.command("getgasstation", TravelCommands::getgasstation);
		server.command("getparkinglot", TravelCommands::getparkinglot);
		server.command("calltaxiinfo", TravelCommands::calltaxiinfo);
	}

	/** The gas stations of the city, in data order (none for a city without any). */
	static void getgasstation(Request request, Reply reply, BackendServer server) {
		if (signedIn(request, reply, server)) {
			for (Map<String, String> station : server.select("gasstation", "city", request.value("city"))) {
				reply.record("GetgasstationResp", station, "name", "title", "area", "address", "description", "phone",
						"company", "latitude", "longitude");
			}
		}
	}

	/** The parking lots of the city, in data order. */
	static void getparkinglot(Request request, Reply reply, BackendServer server) {
		if (signedIn(request, reply, server)) {
			for (Map<String, String> lot : server.select("parkinglot", "city", request.value("city"))) {
				reply.record("GetparkinglotResp", lot, "name", "type", "area", "address", "description", "phone",
						"latitude", "longitude");
			}
		}
	}

	/** The taxi companies of the city, in data order. */
	static void calltaxiinfo(Request request, Reply reply, BackendServer server) {
		if (signedIn(request, reply, server)) {
			for (Map<String, String> company : server.select("taxicompany", "city", request.value("city"))) {
				reply.record("CalltaxiinfoResp", company, "companyname", "phone", "bringcomplaintstel", "updatetime",
						"hotcount", "note");
			}
		}
	}

	/** Checks the request's user name and password; a wrong one gets 401. */
	private static boolean signedIn(Request request, Reply reply, BackendServer server) {
		if (server.user(request.value("username"), request.value("password")) == null) {
			reply.status(StartCommands.WRONG_USER);
			return false;
		}
		return true;
	}
}
