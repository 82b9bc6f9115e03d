/*
 * Part of the stand-in for the app's back-end: the XML commands of the traffic news and the
 * driving restrictions (trafficinfo, trafficinfocontent, limitroadinfo), each answered from the
 * server's data. A notice's publish day is given in the data as its age in days, counted back
 * from the day the request is answered, so the date windows the screens ask for keep finding it.
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrafficCommands implements BackendServer.Group {

	@Override
	public void register(BackendServer server) {
		server.command("trafficinfo", TrafficCommands::trafficinfo);
		server.command("trafficinfocontent", TrafficCommands::trafficinfocontent);
		server.command("limitroadinfo", TrafficCommands::limitroadinfo);
	}

	/** The notices of the app id and type published from startdate to enddate, both days included. */
	static void trafficinfo(Request request, Reply reply, BackendServer server) {
		String typeid = String.valueOf(request.intValue("typeid", -1));
		Date start = day(request.value("startdate"));
		Date end = day(request.value("enddate"));
		for (Map<String, String> notice : StartCommands.ofApp(server, "trafficinfo", request.value("appid"))) {
			Date published = published(notice);
			if (typeid.equals(notice.get("typeid")) && start != null && end != null && !published.before(start)
					&& !published.after(end)) {
				Map<String, String> record = new LinkedHashMap<String, String>(notice);
				record.put("publishtime", new SimpleDateFormat("yyyy-MM-dd").format(published) + " " + notice.get("time"));
				reply.record("TrafficinfoResp", record, "trafficinfoseqid", "title", "publishtime", "publishman",
						"imageurls", "type", "note");
			}
		}
	}

	/** The body of the notice asked for; none when the notice has no body. */
	static void trafficinfocontent(Request request, Reply reply, BackendServer server) {
		Map<String, String> notice = server.find("trafficinfo", "trafficinfoseqid",
				String.valueOf(request.intValue("id", -1)));
		if (notice != null && notice.get("content") != null) {
			reply.record("TrafficinfoContentResp", notice, "content");
		}
	}

	/** The restriction rules of the city asked for, in data order. */
	static void limitroadinfo(Request request, Reply reply, BackendServer server) {
		for (Map<String, String> rule : server.select("limitroad", "city", request.value("city"))) {
			reply.record("LimitroadinfoResp", rule, "title", "type", "area", "imageurl", "timearea", "cartype",
					"newurl", "note", "orderon");
		}
	}

	/** The day a notice was published: its age in days before today. */
	private static Date published(Map<String, String> notice) {
		Calendar day = Calendar.getInstance();
		day.setTime(day(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
		day.add(Calendar.DATE, -Integer.parseInt(notice.get("age")));
		return day.getTime();
	}

	/** A yyyy-MM-dd day (month and day with or without a leading zero), or null. */
	private static Date day(String text) {
		try {
			return text == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
