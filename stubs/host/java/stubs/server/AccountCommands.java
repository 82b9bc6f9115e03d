/*
 * Part of the stand-in for the app's back-end: the account commands (SMS codes, code login,
 * registration, password reset and change, re-binding a device). Codes are issued here, kept in
 * the table "validcode" (account, code, time) and checked when used; the user would get them by
 * SMS, a test reads them from records("validcode").
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AccountCommands implements BackendServer.Group {

	/** How long an issued code can be used. */
	static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

	/** XML status of a code that was not issued to the account. */
	static final int WRONG_CODE = 402;

	/** XML status of a code issued too long ago. */
	static final int EXPIRED_CODE = 403;

	/** XML status of an account without a subscription (validcode). */
	static final int NO_SUBSCRIPTION = 407;

	/** XML status of a registration whose check code isn't (or no longer) valid. */
	static final int CHECKCODE_EXPIRED = 411;

	/** XML status of a registration for an account that exists. */
	static final int NAME_EXISTS = 412;

	private static final Random RANDOM = new Random();

	@Override
	public void register(BackendServer server) {
		server.command("validcode", AccountCommands::validcode);
		server.command("non_business_users_req_checkcode", AccountCommands::checkcode);
		server.command("validcodelogin", AccountCommands::validcodelogin);
		server.command("findpwd", AccountCommands::findpwd);
		server.command("reguser", AccountCommands::reguser);
		server.command("editpwd", AccountCommands::editpwd);
		server.command("bindimei", AccountCommands::bindimei);
	}

	/** Issues a code to a subscribed user. */
	static void validcode(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.find("user", "username", request.value("account"));
		if (user == null) {
			reply.status(StartCommands.WRONG_USER);
		} else if (server.select("member", "username", user.get("username")).isEmpty()) {
			reply.status(NO_SUBSCRIPTION);
		} else {
			issue(server, user.get("username"));
		}
	}

	/** Issues a check code to a phone number that wants to register. */
	static void checkcode(Request request, Reply reply, BackendServer server) {
		issue(server, request.value("userNumber"));
	}

	/** The account's user once its code checks out; else null, with the status set. */
	private static Map<String, String> userWithCode(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.find("user", "username", request.value("account"));
		if (user == null) {
			reply.status(StartCommands.WRONG_USER);
			return null;
		}
		int status = use(server, user.get("username"), request.value("validcode"));
		if (status != 200) {
			reply.status(status);
			return null;
		}
		return user;
	}

	/** Logs in with a code: answers the user's password in Base64. */
	static void validcodelogin(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = userWithCode(request, reply, server);
		if (user == null) {
			return;
		}
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("password", Base64.getEncoder().encodeToString(user.get("password").getBytes(
				java.nio.charset.StandardCharsets.UTF_8)));
		reply.record("ValidcodeloginResp", record, "password");
	}

	/** Resets the password with a code: answers the new password. */
	static void findpwd(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = userWithCode(request, reply, server);
		if (user == null) {
			return;
		}
		user.put("password", String.format("%06d", RANDOM.nextInt(1000000)));
		reply.record("FindPwdResp", user, "password");
	}

	/** Adds a user, once the account is free and its check code valid. */
	static void reguser(Request request, Reply reply, BackendServer server) {
		String account = request.value("account");
		if (server.find("user", "username", account) != null) {
			reply.status(NAME_EXISTS);
			return;
		}
		if (use(server, account, request.value("checkcode")) != 200) {
			reply.status(CHECKCODE_EXPIRED);
			return;
		}
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("username", account);
		user.put("password", request.value("password"));
		String city = String.valueOf(request.value("city"));
		user.put("city", city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
		user.put("sex", request.value("sex"));
		user.put("email", request.value("email"));
		user.put("nickname", request.value("username"));
		user.put("isptz", "0");
		server.add("user", user);
	}

	/** Changes the password of a user whose password matches. */
	static void editpwd(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		if (user == null) {
			reply.status(StartCommands.WRONG_USER);
		} else {
			user.put("password", request.value("newpassword"));
		}
	}

	/** Binds the device to the user, whose password matches, and sets the new password. */
	static void bindimei(Request request, Reply reply, BackendServer server) {
		Map<String, String> user = server.user(request.value("username"), request.value("password"));
		String imei = request.value("imei");
		if (user == null || imei == null || imei.isEmpty()) {
			reply.status(StartCommands.WRONG_USER);
			return;
		}
		user.put("password", request.value("newpassword"));
		server.table("imeibinding").removeAll(server.select("imeibinding", "imei", imei));
		Map<String, String> binding = new LinkedHashMap<String, String>();
		binding.put("imei", imei);
		binding.put("username", user.get("username"));
		server.add("imeibinding", binding);
	}

	/** Issues a new code to the account; it replaces any code issued before. */
	private static void issue(BackendServer server, String account) {
		server.table("validcode").removeAll(server.select("validcode", "account", account));
		Map<String, String> code = new LinkedHashMap<String, String>();
		code.put("account", account);
		code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		server.add("validcode", code);
	}

	/** Checks the code issued to the account and uses it up; 200, or the status of a wrong or expired code. */
	private static int use(BackendServer server, String account, String code) {
		Map<String, String> issued = server.find("validcode", "account", account);
		if (issued == null || !issued.get("code").equals(code)) {
			return WRONG_CODE;
		}
		server.table("validcode").remove(issued);
		try {
			long age = System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(issued.get("time")).getTime();
			return age > CODE_LIFETIME_MS ? EXPIRED_CODE : 200;
		} catch (ParseException e) {
			return EXPIRED_CODE;
		}
	}
}
