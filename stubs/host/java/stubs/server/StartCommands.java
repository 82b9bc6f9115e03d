/*
 * Part of the stand-in for the app's back-end: the XML commands of the program's start and home
 * screen (base info, login, ads, home modules, products, groups, devices, media servers, the
 * version check and the reports), each answered from the server's data.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartCommands implements BackendServer.Group {

	/** XML status of a login whose user name or password is wrong. */
	static final int WRONG_USER = 401;

	/** XML status of a device bound to another account. */
	static final int BOUND_ELSEWHERE = 409;

	/** XML status of "none", e.g. a product without devices. */
	static final int NONE = 404;

	/** XML status of a system id the server doesn't know. */
	static final int UNKNOWN_SYSTEM = 501;

	/** XML status of an app id marked stopped. */
	static final int STOPPED = 0;

	@Override
	public void register(BackendServer server) {
		server.command("getbaseinfo", StartCommands::getbaseinfo);
		server.command("login", StartCommands::login);
		server.command("imeilogin", StartCommands::imeilogin);
		server.command("userinfo", StartCommands::userinfo);
		server.command("advertise", StartCommands::advertise);
		server.command("submitadvertiseclickevent", StartCommands::submitadvertiseclickevent);
		server.command("mobileclientcfg", StartCommands::mobileclientcfg);
		server.command("findproductlist", StartCommands::findproductlist);
		server.command("mydevicelist", StartCommands::mydevicelist);
		server.command("grouplist", StartCommands::grouplist);
		server.command("devicelist", StartCommands::devicelist);
		server.command("mediaserverList", StartCommands::mediaserverList);
		server.command("getversion", StartCommands::getversion);
		server.command("reportactiveuser", StartCommands::reportactiveuser);
		server.command("reportbits", StartCommands::reportbits);
	}

	static void getbaseinfo(Request request, Reply reply, BackendServer server) {
		Map<String, String> baseinfo = server.find("baseinfo", "systemid", request.value("systemid"));
		if (baseinfo == null) {
			reply.status(UNKNOWN_SYSTEM);
		} else if ("stopped".equals(baseinfo.get("state"))) {
			reply.status(STOPPED);
		} else {
			reply.record("GetbaseinfoResp", baseinfo, "appid", "mobileUrl", "submitUrl", "bopIp", "bopPort",
					"phoneNumberUrl", "applicationName", "province", "operators");
		}
	}

	static void login(Request request, Reply reply, BackendServer server) {
		if (server.user(request.value("username"), request.value("password")) == null) {
			reply.status(WRONG_USER);
		}
	}

	/** Checks the account and binds the device to it; a device bound to another account gets 409. */
	static void imeilogin(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("account"), request.value("password"));
		if (user == null) {
			reply.status(WRONG_USER);
			return;
		}
		String imei = request.value("imei");
		if (imei != null && !imei.isEmpty() && !"true".equals(user.get("trial"))) {
			Map<String, String> binding = server.find("imeibinding", "imei", imei);
			if (binding == null) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("imei", imei);
				row.put("username", user.get("username"));
				server.add("imeibinding", row);
			} else if (!binding.get("username").equals(user.get("username"))) {
				reply.status(BOUND_ELSEWHERE);
				return;
			}
		}
		reply.record("ImeiloginResp", user, "city");
	}

	static void userinfo(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		if (user == null) {
			reply.status(WRONG_USER);
		} else {
			reply.record("UserInfoResp", user, "isptz");
		}
	}

	/** The ads of the app id and type, in data order, up to the count asked. */
	static void advertise(Request request, Reply reply, BackendServer server) {
		int count = request.intValue("count", Integer.MAX_VALUE);
		String type = String.valueOf(request.intValue("type", 1));
		for (Map<String, String> ad : ofApp(server, "advertise", request.value("appid"))) {
			if (count > 0 && type.equals(ad.get("type"))) {
				reply.record("AdvertiseResp", ad, "advertiseseqid", "imageurl", "relationurl");
				count--;
			}
		}
	}

	/** Records the click on an ad; an unknown ad gets 404. */
	static void submitadvertiseclickevent(Request request, Reply reply, BackendServer server) {
		String seqid = String.valueOf(request.intValue("advertiseseqid", -1));
		if (server.find("advertise", "advertiseseqid", seqid) == null) {
			reply.status(NONE);
			return;
		}
		Map<String, String> click = new LinkedHashMap<String, String>();
		click.put("advertiseseqid", seqid);
		click.put("username", request.value("username"));
		server.add("adclick", click);
		reply.record("Resp", click, "advertiseseqid");
	}

	/** The home modules of the app id, in data order. */
	static void mobileclientcfg(Request request, Reply reply, BackendServer server) {
		for (Map<String, String> module : ofApp(server, "module", request.value("appid"))) {
			reply.record("MobileclientcfgResp", module, "title", "typeid", "clientcode", "weburl", "showlocaltion");
		}
	}

	/** The products of the province and operator; status 1 where the user is a member. */
	static void findproductlist(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		for (Map<String, String> product : server.select("product", "province", request.value("province"))) {
			if (!product.get("operators").equals(request.value("operators"))) {
				continue;
			}
			boolean member = false;
			if (user != null) {
				for (Map<String, String> membership : server.select("member", "username", user.get("username"))) {
					member |= membership.get("code").equals(product.get("code"));
				}
			}
			Map<String, String> record = new LinkedHashMap<String, String>(product);
			record.put("status", member ? "1" : "0");
			reply.record("FindproductlistResp", record, "city", "code", "name", "smscontent", "spnumber", "openkey",
					"status");
		}
	}

	/** The user's favourite devices (an empty list when there are none). */
	static void mydevicelist(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		if (user == null) {
			reply.status(WRONG_USER);
			return;
		}
		for (Map<String, String> favourite : server.select("favourite", "username", user.get("username"))) {
			Map<String, String> device = server.find("device", "id", favourite.get("deviceid"));
			if (device != null) {
				reply.record("MydevicelistResp", device, "id", "name", "type", "ipaddress", "port", "status",
						"rtsp_server", "rtsp_port", "url", "ch", "encode_type", "groupid", "imgurl", "device_username",
						"device_password");
			}
		}
	}

	/** The camera groups of the product. */
	static void grouplist(Request request, Reply reply, BackendServer server) {
		for (Map<String, String> group : server.select("group", "code", request.value("spCode"))) {
			reply.record("GrouplistResp", group, "id", "name", "type");
		}
	}

	/** The cameras of the product; 404 when it has none. Sent to the 沃神眼 service, the account's cameras. */
	static void devicelist(Request request, Reply reply, BackendServer server) {
		if (request.path().startsWith("/wsy/")) {
			CameraServiceCommands.wsyDevicelist(request, reply, server);
			return;
		}
		List<Map<String, String>> devices = server.select("device", "code", request.value("opcode"));
		if (devices.isEmpty()) {
			reply.status(NONE);
		}
		for (Map<String, String> device : devices) {
			reply.record("DevicelistResp", device, "id", "seqid", "name", "type", "ipaddress", "port", "status",
					"rtsp_server", "rtsp_port", "url", "ch", "encode_type", "groupid", "imgurl", "device_username",
					"device_password", "latitude", "longitude", "angle");
		}
	}

	/** The relay servers of the account: its own ones and those open to every account. */
	static void mediaserverList(Request request, Reply reply, BackendServer server) {
		String account = request.value("account");
		for (Map<String, String> media : server.table("mediaserver")) {
			if (media.get("account") == null || media.get("account").equals(account)) {
				reply.record("MediaServerlistResp", media, "ipaddress", "port");
			}
		}
	}

	/** The current version of the client type's software; 404 for a client type without one. */
	static void getversion(Request request, Reply reply, BackendServer server) {
		for (Map<String, String> version : server.table("version")) {
			if (version.get("clienttype").equalsIgnoreCase(String.valueOf(request.value("clienttype")))) {
				reply.record("GetversionResp", version, "version");
				return;
			}
		}
		reply.status(NONE);
	}

	/** Records an active user. */
	static void reportactiveuser(Request request, Reply reply, BackendServer server) {
		Map<String, String> report = new LinkedHashMap<String, String>();
		for (String field : new String[] { "account", "application", "os", "imsi", "usernumber", "ipaddress" }) {
			report.put(field, request.value(field));
		}
		server.add("reportactiveuser", report);
	}

	/** Records the data a client used. */
	static void reportbits(Request request, Reply reply, BackendServer server) {
		Map<String, String> report = new LinkedHashMap<String, String>();
		for (String field : new String[] { "account", "clienttype", "bits" }) {
			report.put(field, request.value(field));
		}
		server.add("reportbits", report);
		reply.record("Resp", report, "account", "bits");
	}

	/** The rows of a table whose appid is the one the app sends as "APPID_" + id with '-' as '_'. */
	static List<Map<String, String>> ofApp(BackendServer server, String table, String appid) {
		List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
		for (Map<String, String> row : server.table(table)) {
			if (("APPID_" + row.get("appid").replace('-', '_')).equals(appid)) {
				rows.add(row);
			}
		}
		return rows;
	}
}
