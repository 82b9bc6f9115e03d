/*
 * Part of the stand-in for the app's back-end: the reply to one XML command, written in the
 * wire format of stubs/README.md (rspstatus, reply-level values, one element per Resp record).
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

	private final String func;

	private int status = 200;

	private final StringBuilder values = new StringBuilder();

	private final StringBuilder records = new StringBuilder();

	Reply(String func) {
		this.func = func;
	}

	/** Sets the XML status (rspstatus); 200 unless set. */
	public Reply status(int status) {
		this.status = status;
		return this;
	}

	/** Adds a reply-level value, e.g. carEngineLen. */
	public Reply value(String name, String text) {
		values.append("  <").append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
		return this;
	}

	/** Adds one record of the Resp class named, its attributes fed to that class's setters. */
	public Reply record(String respClass, Map<String, String> attributes) {
		records.append("  <").append(respClass);
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			if (attribute.getValue() != null) {
				records.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
			}
		}
		records.append("/>\n");
		return this;
	}

	/** Adds one record made of the named fields of a data row (missing fields left out). */
	public Reply record(String respClass, Map<String, String> row, String... fields) {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (String field : fields) {
			attributes.put(field, row.get(field));
		}
		return record(respClass, attributes);
	}

	String toXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response func=\"" + escape(func) + "\">\n  <rspstatus>"
				+ status + "</rspstatus>\n" + values + records + "</response>\n";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
