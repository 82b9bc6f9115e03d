/*
 * Part of the stand-in for the app's back-end: the XML commands of traffic violations, their
 * orders and driving licences (cardrivenumberinfo, illegalinfo, checkorder, illegalorder,
 * cancelorder, aj_licenseinfo), answered from the server's data, and the payment page of the
 * orders. Payment is a billing service that can't be had: its page only shows an order's state,
 * and an order made here stays unpaid (status 1); nothing here marks an order paid.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViolationCommands implements BackendServer.Group {

	/** Order states: waiting for payment, paid ("已下单"), cancelled. */
	static final String UNPAID = "1";
	static final String PAID = "3";
	static final String CANCELLED = "0";

	/** The payment page the orders are paid on. */
	static final String PAY_URL = "http://service.example:8080/wzpay/submitwzf";

	@Override
	public void register(BackendServer server) {
		server.command("cardrivenumberinfo", ViolationCommands::cardrivenumberinfo);
		server.command("illegalinfo", ViolationCommands::illegalinfo);
		server.command("checkorder", ViolationCommands::checkorder);
		server.command("illegalorder", ViolationCommands::illegalorder);
		server.command("cancelorder", ViolationCommands::cancelorder);
		server.command("aj_licenseinfo", ViolationCommands::aj_licenseinfo);
		server.page("service.example", "/wzpay/", ViolationCommands::payPage);
	}

	/** How many engine and frame digits the plate's region asks (99 = all, 0 = none); 404 for an unknown region. */
	static void cardrivenumberinfo(Request request, Reply reply, BackendServer server) {
		if (user(request, reply, server)) {
			Map<String, String> region = region(server, request.value("carnumber"));
			if (region == null) {
				reply.status(StartCommands.NONE);
			} else {
				reply.value("carEngineLen", region.get("carEngineLen")).value("carCodeLen", region.get("carCodeLen"));
			}
		}
	}

	/** The violations of the car whose plate and engine or frame number match; 404 for no such car. */
	static void illegalinfo(Request request, Reply reply, BackendServer server) {
		if (!user(request, reply, server)) {
			return;
		}
		Map<String, String> car = car(server, request.value("carnumber"), request.value("enginenumber"), request.value("carcode"));
		if (car == null) {
			reply.status(StartCommands.NONE);
			return;
		}
		for (Map<String, String> violation : server.select("violation", "carnumber", car.get("carnumber"))) {
			reply.record("IllegalinfoResp", violation, "record", "time", "location", "reason", "fine", "status",
					"department", "degree", "code", "archive", "telephone", "excutelocation", "excutedepartment",
					"category", "punishmentaccording", "illegalentry", "poundage", "canProcess", "latefine",
					"netviom_poundage");
		}
	}

	/**
	 * The car's orders in the state asked (1 unpaid, 3 paid, 5 or none: both), four records each in
	 * the order the screens read them: price, state, violation, ids.
	 */
	static void checkorder(Request request, Reply reply, BackendServer server) {
		if (!user(request, reply, server)) {
			return;
		}
		Map<String, String> car = car(server, request.value("carnumber"), request.value("carengine"), request.value("carcode"));
		if (car == null) {
			reply.status(StartCommands.NONE);
			return;
		}
		String state = request.value("orderstatus");
		for (Map<String, String> order : server.select("order", "carnumber", car.get("carnumber"))) {
			if (CANCELLED.equals(order.get("status")) || (UNPAID.equals(state) || PAID.equals(state)) && !state.equals(order.get("status"))) {
				continue;
			}
			Map<String, String> violation = violation(server, car, order.get("record"));
			Map<String, String> price = new LinkedHashMap<String, String>();
			int fine = Integer.parseInt(violation.get("fine"));
			int poundage = Integer.parseInt(violation.get("poundage"));
			int netviomPoundage = Integer.parseInt(violation.get("netviom_poundage"));
			price.put("all_price", String.valueOf(fine + poundage + netviomPoundage));
			price.put("fine", String.valueOf(fine));
			price.put("poundage", String.valueOf(poundage));
			price.put("netviom_poundage", String.valueOf(netviomPoundage));
			reply.record("PricedetailResp", price);
			Map<String, String> status = new LinkedHashMap<String, String>();
			status.put("resubmit", PAY_URL + "?netviom_orderId=" + order.get("nvm_orderid") + "&cxy_orderId=" + order.get("cxy_orderid"));
			reply.record("OrderstatusResp", status);
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("order_title", violation.get("time") + " " + violation.get("location"));
			info.put("location", violation.get("location"));
			info.put("reason", violation.get("reason"));
			reply.record("CheckorderResp", info);
			reply.record("OrderidinfoResp", order, "cxy_orderid", "nvm_orderid");
		}
	}

	/**
	 * Makes an unpaid order for one violation of the car (or hands back the one already waiting) and
	 * the payment page's address; a refusal is an errMessage without order ids.
	 */
	static void illegalorder(Request request, Reply reply, BackendServer server) {
		if (!user(request, reply, server)) {
			return;
		}
		Map<String, String> car = car(server, request.value("carnumber"), request.value("cardrivenumber"), request.value("carcode"));
		Map<String, String> violation = car == null ? null : violation(server, car, request.value("record"));
		Map<String, String> answer = new LinkedHashMap<String, String>();
		if (violation == null) {
			answer.put("errMessage", "未找到该违章记录！");
		} else if ("1".equals(violation.get("status"))) {
			answer.put("errMessage", "该违章已处理！");
		} else {
			Map<String, String> order = null;
			for (Map<String, String> made : server.select("order", "record", violation.get("record"))) {
				if (!CANCELLED.equals(made.get("status"))) {
					order = made;
				}
			}
			if (order != null && PAID.equals(order.get("status"))) {
				answer.put("errMessage", "该违章已缴费！");
			} else {
				if (order == null) {
					int number = 1000 + server.table("order").size() + 1;
					order = new LinkedHashMap<String, String>();
					order.put("cxy_orderid", "CXY" + number);
					order.put("nvm_orderid", "NVM" + number);
					order.put("carnumber", car.get("carnumber"));
					order.put("record", violation.get("record"));
					order.put("status", UNPAID);
					order.put("username", request.value("username"));
					server.add("order", order);
				}
				answer.put("cxy_orderId", order.get("cxy_orderid"));
				answer.put("netviom_orderId", order.get("nvm_orderid"));
				answer.put("submitwzfurl", PAY_URL);
			}
		}
		reply.record("IllegalorderResp", answer);
	}

	/** Cancels an unpaid order; a paid one stays. 404 for an unknown order. */
	static void cancelorder(Request request, Reply reply, BackendServer server) {
		if (!user(request, reply, server)) {
			return;
		}
		Map<String, String> order = server.find("order", "cxy_orderid", request.value("cxy_orderId"));
		if (order == null || !order.get("nvm_orderid").equals(request.value("nvm_orderId"))) {
			reply.status(StartCommands.NONE);
			return;
		}
		Map<String, String> answer = new LinkedHashMap<String, String>();
		if (UNPAID.equals(order.get("status"))) {
			order.put("status", CANCELLED);
			answer.put("errorMsg", "取消订单成功！");
		} else {
			answer.put("errorMsg", PAID.equals(order.get("status")) ? "订单已支付，不能取消！" : "订单已取消！");
		}
		reply.record("CancelorderResp", answer);
	}

	/** The licence of that number and file id, with searchstatus 1, or none with searchstatus 0. */
	static void aj_licenseinfo(Request request, Reply reply, BackendServer server) {
		if (!user(request, reply, server)) {
			return;
		}
		Map<String, String> found = null;
		for (Map<String, String> licence : server.select("licence", "number", request.value("liceneseNumber"))) {
			if (licence.get("seqid").equals(request.value("liceneseSeqid"))) {
				found = licence;
			}
		}
		reply.value("searchstatus", found == null ? "0" : "1").value("searchmessage", found == null ? "未查到该驾驶证" : "查询成功");
		if (found != null) {
			reply.record("Aj_licenseinfoResp", found, "licenseName", "licenseCarType", "updateLicenseDate", "point", "licenseStatus");
		}
	}

	/** The billing service's page for an order: it only shows the order's state. */
	static void payPage(HttpExchange exchange, String host, String path, byte[] body, BackendServer server) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String state = "未找到订单";
		for (Map<String, String> order : server.table("order")) {
			if (query.contains("cxy_orderId=" + order.get("cxy_orderid") + "&") || query.endsWith("cxy_orderId=" + order.get("cxy_orderid"))) {
				state = "订单 " + order.get("cxy_orderid") + (PAID.equals(order.get("status")) ? " 已支付" : " 未支付");
			}
		}
		BackendServer.send(exchange, 200, "text/html; charset=UTF-8",
				("<html><body>" + state + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** Checks the request's user; a wrong one gets 401. */
	private static boolean user(Request request, Reply reply, BackendServer server) {
		if (server.user(request.value("username"), request.value("password")) == null) {
			reply.status(StartCommands.WRONG_USER);
			return false;
		}
		return true;
	}

	/** The region of a plate: its first two characters. */
	private static Map<String, String> region(BackendServer server, String carnumber) {
		return carnumber == null || carnumber.length() < 2 ? null
				: server.find("plateregion", "prefix", carnumber.substring(0, 2).toUpperCase());
	}

	/** The car of the plate whose engine or frame number ends with the digits given, as many as its region asks. */
	private static Map<String, String> car(BackendServer server, String carnumber, String engine, String code) {
		Map<String, String> car = carnumber == null ? null : server.find("car", "carnumber", carnumber.trim().toUpperCase());
		Map<String, String> region = region(server, carnumber);
		if (car == null || region == null) {
			return null;
		}
		return matches(car.get("enginenumber"), engine, region.get("carEngineLen"))
				|| matches(car.get("carcode"), code, region.get("carCodeLen")) ? car : null;
	}

	private static boolean matches(String full, String given, String digits) {
		if (given == null || given.trim().isEmpty()) {
			return false;
		}
		int asked = Integer.parseInt(digits);
		int needed = asked <= 0 || asked >= 99 ? full.length() : Math.min(asked, full.length());
		return given.trim().length() >= needed && full.toUpperCase().endsWith(given.trim().toUpperCase());
	}

	private static Map<String, String> violation(BackendServer server, Map<String, String> car, String record) {
		for (Map<String, String> violation : server.select("violation", "carnumber", car.get("carnumber"))) {
			if (violation.get("record").equals(record)) {
				return violation;
			}
		}
		return null;
	}
}
