/*
 * Part of the stand-in for the app's back-end: the contacts assistant's commands at the base
 * info's BOP address. backup_ab keeps the phone's contacts per user and device (table
 * "contactbackup", one row per contact, replacing the device's earlier backup); sendsms_ab "sends"
 * a text to the chosen contacts: a mobile number gets it, any other number fails, and each
 * recipient is recorded in the table "cloudsms" with its outcome.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsCommands implements BackendServer.Group {

	@Override
	public void register(BackendServer server) {
		server.command("backup_ab", ContactsCommands::backup_ab);
		server.command("sendsms_ab", ContactsCommands::sendsms_ab);
	}

	static void backup_ab(Request request, Reply reply, BackendServer server) {
		String username = request.value("username");
		if (server.user(username, request.value("password")) == null) {
			reply.status(StartCommands.WRONG_USER);
			return;
		}
		String clientid = request.value("clientid");
		List<Map<String, String>> backup = server.table("contactbackup");
		backup.removeIf(row -> row.get("username").equals(username) && String.valueOf(row.get("clientid")).equals(clientid));
		List<Map<String, String>> contacts = request.beans("mobiles");
		List<List<Map<String, String>>> numbers = request.nestedBeans("mobiles", "localLinkInfoNumbers");
		for (int i = 0; i < contacts.size(); i++) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("username", username);
			row.put("clientid", clientid);
			row.put("source_type", request.value("source_type"));
			row.putAll(contacts.get(i));
			for (Map<String, String> number : numbers.get(i)) {
				row.put(numberField(number.get("type")), number.get("value"));
			}
			server.add("contactbackup", row);
		}
		Map<String, String> count = new LinkedHashMap<String, String>();
		count.put("count", String.valueOf(contacts.size()));
		reply.record("Backup_abResp", count);
	}

	/** The field a backed-up number is kept under, by its type (0 home phone, 1 mobile, 3 e-mail). */
	private static String numberField(String type) {
		switch (type) {
		case "0":
			return "home";
		case "1":
			return "mobile";
		case "3":
			return "email";
		default:
			return "number" + type;
		}
	}

	static void sendsms_ab(Request request, Reply reply, BackendServer server) {
		String username = request.value("username");
		if (server.user(username, request.value("password")) == null) {
			reply.status(StartCommands.WRONG_USER);
			return;
		}
		int success = 0;
		int fail = 0;
		for (Map<String, String> contact : request.beans("mobiles")) {
			String mobile = String.valueOf(contact.get("mobiles")).replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
			boolean sent = mobile.matches("1\\d{10}");
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("username", username);
			row.put("source_type", request.value("source_type"));
			row.put("content", request.value("content"));
			row.put("name", contact.get("username"));
			row.put("mobile", contact.get("mobiles"));
			row.put("status", sent ? "sent" : "failed");
			server.add("cloudsms", row);
			if (sent) {
				success++;
			} else {
				fail++;
			}
		}
		Map<String, String> counts = new LinkedHashMap<String, String>();
		counts.put("success_count", String.valueOf(success));
		counts.put("fail_count", String.valueOf(fail));
		reply.record("Sendsms_abResp", counts);
	}
}
