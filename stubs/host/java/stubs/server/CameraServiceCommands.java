/*
 * Part of the stand-in for the app's back-end: the two camera services (神眼看家 at /sykj/client,
 * 沃神眼 at /wsy/client on service.example) and the Unicom broadband binding. The camera services
 * speak the HttpClientV1 text protocol (stubs/README.md): a login posted with a Basic
 * authorization answers a status line "login\t2\t<status>" and one line per camera of the
 * account. 沃神眼 also answers the XML command devicelist (StartCommands hands it over).
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class CameraServiceCommands implements BackendServer.Group {

	/** Status (line or XML) of a camera account whose name or password is wrong. */
	static final int WRONG_ACCOUNT = 401;

	@Override
	public void register(BackendServer server) {
		server.page("service.example", "/sykj/client", (exchange, host, path, body, srv) -> login(exchange, body, srv, "sykj"));
		server.page("service.example", "/wsy/client", (exchange, host, path, body, srv) -> login(exchange, body, srv, "wsy"));
		server.command("sumbitadslaccount", CameraServiceCommands::sumbitadslaccount);
	}

	/**
	 * "login\t2\n<account>\t<password>\n" with the same account and password in the authorization:
	 * the status line, then "id\tip\tport\tname\turl" per camera; a request whose authorization
	 * doesn't match its body gets HTTP 401.
	 */
	static void login(HttpExchange exchange, byte[] body, BackendServer server, String service) throws IOException {
		String[] lines = new String(body, StandardCharsets.UTF_8).split("\n");
		String[] command = lines[0].split("\t");
		String[] credentials = lines.length > 1 ? lines[1].split("\t", 2) : new String[0];
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (!"login".equals(command[0]) || credentials.length != 2 || authorization == null
				|| !authorization.equals("Basic " + Base64.getEncoder().encodeToString(
						(credentials[0] + ":" + credentials[1]).getBytes(StandardCharsets.UTF_8)))) {
			BackendServer.send(exchange, 401, "text/plain; charset=UTF-8", "unauthorized".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder reply = new StringBuilder(lines[0]).append('\t');
		Map<String, String> account = account(server, service, credentials[0], credentials[1]);
		if (account == null) {
			reply.append(WRONG_ACCOUNT).append('\n');
		} else {
			reply.append(200).append('\n');
			for (Map<String, String> camera : server.select("cameraservicedevice", "account", credentials[0])) {
				if (service.equals(camera.get("service"))) {
					reply.append(camera.get("id")).append('\t').append(camera.get("ipaddress")).append('\t')
							.append(camera.get("port")).append('\t').append(camera.get("name")).append('\t')
							.append(camera.get("url")).append('\n');
				}
			}
		}
		BackendServer.send(exchange, 200, "text/plain; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** devicelist sent to the 沃神眼 service: the cameras of the account (opcode), once its password matches. */
	static void wsyDevicelist(Request request, Reply reply, BackendServer server) {
		if (account(server, "wsy", request.value("opcode"), request.value("password")) == null) {
			reply.status(WRONG_ACCOUNT);
			return;
		}
		for (Map<String, String> camera : server.select("cameraservicedevice", "account", request.value("opcode"))) {
			if ("wsy".equals(camera.get("service"))) {
				reply.record("DevicelistResp", camera, "id", "name", "type", "ipaddress", "port", "url", "imgurl");
			}
		}
	}

	/** Binds a broadband account, for a caller with the API account of the data. */
	static void sumbitadslaccount(Request request, Reply reply, BackendServer server) {
		Map<String, String> api = server.find("adslapi", "username", request.value("username"));
		if (api == null || !api.get("password").equals(request.value("password"))) {
			reply.status(WRONG_ACCOUNT);
			return;
		}
		Map<String, String> binding = new LinkedHashMap<String, String>();
		binding.put("adsaccount", request.value("adsaccount"));
		server.add("adslaccount", binding);
	}

	private static Map<String, String> account(BackendServer server, String service, String username, String password) {
		for (Map<String, String> account : server.select("cameraaccount", "username", username)) {
			if (service.equals(account.get("service")) && account.get("password").equals(password)) {
				return account;
			}
		}
		return null;
	}
}
