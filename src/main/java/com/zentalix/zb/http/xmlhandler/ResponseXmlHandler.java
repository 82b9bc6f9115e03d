/*
 * Only direct children of the root are read: depth is 1 inside the root and 2 inside its children,
 * and everything deeper is skipped. A depth-2 child with attributes becomes a record as soon as it
 * starts; one without attributes opens a text buffer that is stored when it ends. Records are
 * built by reflection, with setters cached per class and attribute text converted to each setter's
 * parameter type. No field is ever cleared, so one handler serves exactly one parse.
 */
package com.zentalix.zb.http.xmlhandler;

import com.zentalix.zb.http.vo.Resp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads a reply (SAX): the XML status from &lt;rspstatus&gt;, the reply-level values (children of
 * the root with text only) and one record per child of the root with attributes. A record is an
 * instance of the class of com.zentalix.zb.http.vo named by its element, its attributes fed to the
 * setters of the same name (ignoring case).
 */
public class ResponseXmlHandler extends DefaultHandler {

	private static final String VO_PACKAGE = "com.zentalix.zb.http.vo.";
	/**
	 * Shared by all handlers and keyed by class name; each class is scanned with getMethods only
	 * the first time it is seen.
	 */
	private static final Map<String, Map<String, Method>> SETTERS = new HashMap<String, Map<String, Method>>();

	/**
	 * Stays 0 when the reply has no rspstatus element.
	 */
	private int xmlRespStatus;
	private final Vector<Resp> datas = new Vector<Resp>();
	private final Map<String, String> values = new HashMap<String, String>();
	private int depth;
	private StringBuilder text;

	/**
	 * The records of the reply, in their order.
	 */
	public Vector getDatas() {
		// Returns the handler's own list, not a copy; records whose class could not be built are
		// absent from it.
		return datas;
	}

	public int getXmlRespStatus() {
		return xmlRespStatus;
	}

	/**
	 * Each value getter gives null when the reply had no element of that name, and the last text
	 * when it had several.
	 */
	public String getCarEngineLen() {
		return values.get("carEngineLen");
	}

	public String getCarCodeLen() {
		return values.get("carCodeLen");
	}

	public String getSearchmessage() {
		return values.get("searchmessage");
	}

	public String getSearchstatus() {
		return values.get("searchstatus");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		// Clearing here also drops a depth-2 buffer when that element has children, so such an
		// element stores no value.
		text = null;
		if (depth != 2) {
			return;
		}
		if (attributes.getLength() > 0) {
			Resp record = newRecord(qName);
			if (record != null) {
				fill(record, attributes);
				datas.add(record);
			}
		} else {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (depth == 2 && text != null) {
			String value = text.toString().trim();
			if ("rspstatus".equals(qName)) {
				// Text that is not an integer throws NumberFormatException out of the parse.
				xmlRespStatus = Integer.parseInt(value);
			} else {
				values.put(qName, value);
			}
		}
		text = null;
		depth--;
	}

	private static Resp newRecord(String name) {
		try {
			// The element name must equal the simple class name exactly, so a TrafficinfoResp
			// element yields a TrafficinfoResp record; a missing class, a non-Resp class or one
			// without an accessible no-arg constructor gives null.
			Class<?> c = Class.forName(VO_PACKAGE + name);
			if (Resp.class.isAssignableFrom(c)) {
				return (Resp) c.newInstance();
			}
		} catch (Exception e) {
			// not a record class: the element is left out
		}
		return null;
	}

	private static void fill(Resp record, Attributes attributes) {
		Map<String, Method> setters = settersOf(record.getClass());
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attribute names are lowercased to meet the setter keys, so fail_count finds
			// setFail_count.
			Method setter = setters.get(attributes.getQName(i).toLowerCase());
			if (setter == null) {
				continue;
			}
			try {
				setter.invoke(record, convert(attributes.getValue(i), setter.getParameterTypes()[0]));
			} catch (Exception e) {
				// a value that does not fit the setter's type leaves the field as it is
			}
		}
	}

	private static synchronized Map<String, Method> settersOf(Class<?> c) {
		Map<String, Method> setters = SETTERS.get(c.getName());
		if (setters == null) {
			setters = new HashMap<String, Method>();
			for (Method m : c.getMethods()) {
				if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
					// Overloads, and names that differ only in case, share one key, and the one
					// getMethods lists last wins.
					setters.put(m.getName().substring(3).toLowerCase(), m);
				}
			}
			SETTERS.put(c.getName(), setters);
		}
		return setters;
	}

	private static Object convert(String value, Class<?> type) throws ParseException {
		if (type == String.class) {
			return value;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value.trim());
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// Any text other than true, in any case, becomes false.
			return Boolean.valueOf(value.trim());
		} else if (type == java.util.Date.class) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.trim());
		}
		throw new ParseException(type.getName(), 0);
	}
}
