// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the search
// service, answering from search-data.txt beside this class (bus lines and places per city)
// instead of Baidu's servers. poiSearchInCity finds the places, the stops and the lines of the
// city whose names hold the key; busLineSearch gives a line's stops and first and last bus;
// transitSearch gives, per line serving both nodes, a plan of one ride; when no line serves both,
// a plan of two rides per stop where a line from the start meets a line to the end; fewest stops
// first. Each answer reaches the MKSearchListener on the main looper, with error ERROR_NOT_FOUND and a null
// result when nothing matches.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	public static final int ERROR_NOT_FOUND = 100;
	/** The type argument of onGetPoiResult: a list of places. */
	public static final int TYPE_POI_LIST = 0;

	private static List<String[]> places;
	private static List<String[]> lines;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	public int poiSearchInCity(String city, String key) {
		final List<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (key != null && key.trim().length() > 0) {
			List<String> names = new ArrayList<String>();
			for (String[] place : places()) {
				if (sameCity(place[1], city) && place[3].contains(key.trim())) {
					found.add(poi(place[3], place[1], place[2], MKPoiInfo.POI_PLACE));
					names.add(place[3]);
				}
			}
			for (String[] line : lines()) {
				for (String stop : stops(line)) {
					if (sameCity(line[1], city) && stop.contains(key.trim()) && !names.contains(stop)) {
						found.add(poi(stop, line[1], line[2] + "/" + stop, MKPoiInfo.POI_BUS_STOP));
						names.add(stop);
					}
				}
			}
			for (String[] line : lines()) {
				if (sameCity(line[1], city) && line[3].contains(key.trim())) {
					found.add(poi(line[3], line[1], line[2], MKPoiInfo.POI_BUS_LINE));
				}
			}
		}
		final MKSearchListener to = listener;
		mainHandler.post(new Runnable() {
			public void run() {
				if (found.isEmpty()) {
					to.onGetPoiResult(null, TYPE_POI_LIST, ERROR_NOT_FOUND);
				} else {
					to.onGetPoiResult(new MKPoiResult(found), TYPE_POI_LIST, 0);
				}
			}
		});
		return 0;
	}

	public int busLineSearch(String city, String uid) {
		String[] found = null;
		for (String[] line : lines()) {
			if (sameCity(line[1], city) && line[2].equals(uid)) {
				found = line;
			}
		}
		final MKBusLineResult result = found == null ? null
				: new MKBusLineResult(found[3], found[4], found[5], Integer.parseInt(found[6]), stops(found));
		final MKSearchListener to = listener;
		mainHandler.post(new Runnable() {
			public void run() {
				to.onGetBusDetailResult(result, result == null ? ERROR_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		for (String[] line : lines()) {
			List<String> stops = stops(line);
			int on = stops.indexOf(start.name);
			int off = stops.indexOf(end.name);
			if (sameCity(line[1], city) && on >= 0 && off >= 0 && on != off) {
				plans.add(new MKTransitRoutePlan(Collections.singletonList(ride(line, start.name, end.name,
						Math.abs(off - on)))));
			}
		}
		if (plans.isEmpty()) {
			for (String[] first : lines()) {
				for (String[] second : lines()) {
					int on = stops(first).indexOf(start.name);
					int off = stops(second).indexOf(end.name);
					if (first != second && sameCity(first[1], city) && sameCity(second[1], city) && on >= 0
							&& off >= 0) {
						for (String change : stops(first)) {
							int at = stops(first).indexOf(change);
							int from = stops(second).indexOf(change);
							if (from >= 0 && at != on && from != off) {
								plans.add(new MKTransitRoutePlan(Arrays.asList(ride(first, start.name, change,
										Math.abs(at - on)), ride(second, change, end.name, Math.abs(off - from)))));
							}
						}
					}
				}
			}
		}
		Collections.sort(plans, new Comparator<MKTransitRoutePlan>() {
			public int compare(MKTransitRoutePlan a, MKTransitRoutePlan b) {
				return stopsOf(a) - stopsOf(b);
			}
		});
		final MKSearchListener to = listener;
		mainHandler.post(new Runnable() {
			public void run() {
				if (plans.isEmpty()) {
					to.onGetTransitRouteResult(null, ERROR_NOT_FOUND);
				} else {
					to.onGetTransitRouteResult(new MKTransitRouteResult(plans), 0);
				}
			}
		});
		return 0;
	}

	private static MKLine ride(String[] line, String on, String off, int numViaStops) {
		return new MKLine(line[3], poi(on, line[1], line[2] + "/" + on, MKPoiInfo.POI_BUS_STOP),
				poi(off, line[1], line[2] + "/" + off, MKPoiInfo.POI_BUS_STOP), numViaStops);
	}

	private static int stopsOf(MKTransitRoutePlan plan) {
		int stops = 0;
		for (int i = 0; i < plan.getNumLines(); i++) {
			stops += plan.getLine(i).getNumViaStops();
		}
		return stops;
	}

	private static MKPoiInfo poi(String name, String city, String uid, int type) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = name;
		poi.city = city;
		poi.uid = uid;
		poi.ePoiType = type;
		return poi;
	}

	/** A city given with or without its trailing "市" is the same city; no city matches nothing. */
	private static boolean sameCity(String dataCity, String city) {
		if (city == null) {
			return false;
		}
		String name = city.trim();
		if (name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		return name.length() > 0 && dataCity.equals(name);
	}

	private static List<String> stops(String[] line) {
		return Arrays.asList(line[7].split(","));
	}

	private static List<String[]> places() {
		load();
		return places;
	}

	private static List<String[]> lines() {
		load();
		return lines;
	}

	/** Reads search-data.txt once: "place|city|uid|name" and "line|city|uid|name|first|last|metres|stop,stop,...". */
	private static synchronized void load() {
		if (places != null) {
			return;
		}
		List<String[]> readPlaces = new ArrayList<String[]>();
		List<String[]> readLines = new ArrayList<String[]>();
		InputStream in = MKSearch.class.getResourceAsStream("search-data.txt");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String row = reader.readLine(); row != null; row = reader.readLine()) {
				String[] fields = row.split("\\|");
				if (fields[0].equals("place")) {
					readPlaces.add(fields);
				} else if (fields[0].equals("line")) {
					readLines.add(fields);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("search-data.txt", e);
		}
		lines = readLines;
		places = readPlaces;
	}
}
