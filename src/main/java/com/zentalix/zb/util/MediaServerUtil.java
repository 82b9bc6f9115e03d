/*
 * Filters reply records down to media servers without repeated addresses, and splits RTSP URLs
 * into host and port by plain string cuts, with no URI parsing.
 */
package com.zentalix.zb.util;

import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.Resp;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Media server lists and RTSP addresses.
 */
public class MediaServerUtil {
	public static final int DEFAULT_RTSP_PORT = 554;

	/**
	 * The media servers among the records, each address (ip and port) once, in their order.
	 */
	public static Vector<MediaServerlistResp> removeDuplicate(Vector<Resp> datas) {
		Vector<MediaServerlistResp> servers = new Vector<MediaServerlistResp>();
		for (Resp resp : datas) {
			if (resp instanceof MediaServerlistResp) {
				servers.add((MediaServerlistResp) resp);
			}
		}
		return removeDuplicate2(servers);
	}

	public static Vector<MediaServerlistResp> removeDuplicate2(Vector<MediaServerlistResp> servers) {
		Vector<MediaServerlistResp> result = new Vector<MediaServerlistResp>();
		Set<String> addresses = new HashSet<String>();
		for (MediaServerlistResp server : servers) {
			// Set.add is false for a key already seen, so the first server with a given ip:port is
			// kept and later ones are dropped.
			if (addresses.add(server.getIpaddress() + ":" + server.getPort())) {
				result.add(server);
			}
		}
		return result;
	}

	/**
	 * The host of rtsp://[user[:password]@]host[:port][/path].
	 */
	public static String getRtspIpForUrl(String rtspUrl) {
		String hostPort = hostPort(rtspUrl);
		int colon = hostPort.lastIndexOf(':');
		return colon < 0 ? hostPort : hostPort.substring(0, colon);
	}

	/**
	 * The port of the URL, 554 (RTSP's own) when it names none.
	 */
	public static int getRtspPortForUrl(String rtspUrl) {
		String hostPort = hostPort(rtspUrl);
		int colon = hostPort.lastIndexOf(':');
		// A port text that is not a number throws NumberFormatException.
		return colon < 0 ? DEFAULT_RTSP_PORT : Integer.parseInt(hostPort.substring(colon + 1));
	}

	private static String hostPort(String rtspUrl) {
		String rest = rtspUrl;
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			// Cuts in this order: the scheme, then everything from the first slash, then the user
			// info up to the last '@'. A URL with user info, a host, port 8554 and a path leaves
			// host:8554.
			rest = rest.substring(scheme + 3);
		}
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			rest = rest.substring(0, slash);
		}
		int at = rest.lastIndexOf('@');
		if (at >= 0) {
			rest = rest.substring(at + 1);
		}
		return rest;
	}
}
