/*
 * Turns a request bean into XML by reflection: getReqXml opens the request element, appendFields
 * reads each instance field, appendValue writes it as an element and recurses into lists and
 * nested beans, and escape encodes text.
 */
package com.zentalix.zb.http.vo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Base of every request. HttpClient posts {@link #getReqXml()} to {@link #getAccessUrl()}.
 */
public class Req {

	private String accessUrl;

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	/**
	 * The request as XML: a &lt;request&gt; root with one element per field that is set, named as
	 * the field (superclass fields first, the access URL left out). A list gives one &lt;item&gt;
	 * per entry: a plain value as text, a bean as one element per field that is set.
	 */
	public String getReqXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<request>");
		appendFields(xml, this, Req.class);
		xml.append("</request>");
		return xml.toString();
	}

	private static void appendFields(StringBuilder xml, Object bean, Class<?> stop) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Walks from the bean's class upward and inserts each class at index 0, so the topmost
		// class is read first; stopping before Req.class is what keeps accessUrl out of the body.
		for (Class<?> c = bean.getClass(); c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
			classes.add(0, c);
		}
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static fields such as serialVersionUID, transient fields and synthetic fields
				// are skipped.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(bean);
				} catch (IllegalAccessException e) {
					continue;
				}
				appendValue(xml, field.getName(), value);
			}
		}
	}

	private static void appendValue(StringBuilder xml, String name, Object value) {
		// Only null is skipped: primitive fields are boxed by Field.get and so are always written,
		// 0 included, and a null list entry writes no item element.
		if (value == null) {
			return;
		}
		xml.append('<').append(name).append('>');
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				appendValue(xml, "item", item);
			}
		} else if (value instanceof Date) {
			// Dates are formatted in the JVM default time zone and are not passed through escape.
			xml.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum) {
			escape(xml, String.valueOf(value));
		} else {
			// Any other object becomes nested elements, one for each non-null field across its
			// whole class chain up to Object.
			appendFields(xml, value, Object.class);
		}
		xml.append("</").append(name).append('>');
	}

	private static void escape(StringBuilder xml, String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '<':
				xml.append("&lt;");
				break;
			case '>':
				xml.append("&gt;");
				break;
			case '&':
				xml.append("&amp;");
				break;
			default:
				xml.append(ch);
			}
		}
	}
}
