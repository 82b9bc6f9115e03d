/*
 * Part of the stand-in for the app's back-end: one XML command as the app sent it (the Req's
 * getReqXml(), stubs/README.md): its top-level field values and list items.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Request {

	private final String func;

	private final String host;

	private final String path;

	private final Element root;

	private Request(String func, String host, String path, Element root) {
		this.func = func;
		this.host = host;
		this.path = path;
		this.root = root;
	}

	static Request parse(String func, String host, String path, byte[] body) {
		Element root = null;
		if (body.length > 0) {
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(body)).getDocumentElement();
			} catch (Exception e) {
				throw new IllegalArgumentException("request body is not XML: " + e.getMessage(), e);
			}
		}
		return new Request(func, host, path, root);
	}

	public String func() {
		return func;
	}

	public String host() {
		return host;
	}

	public String path() {
		return path;
	}

	/** The address the request came from: on a mobile network, the caller's line. */
	String address;

	public String address() {
		return address;
	}

	/** The text of a top-level field, or null when the request doesn't hold it. */
	public String value(String field) {
		Element element = child(root, field);
		return element == null ? null : element.getTextContent();
	}

	/** A top-level field as an int, or the fallback when it is missing or not a number. */
	public int intValue(String field, int fallback) {
		try {
			return Integer.parseInt(value(field).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The scalar items of a list field (empty when missing). */
	public List<String> items(String field) {
		List<String> items = new ArrayList<String>();
		for (Element item : children(child(root, field))) {
			items.add(item.getTextContent());
		}
		return items;
	}

	/** The bean items of a list field, each as field name to text (nested lists left out). */
	public List<Map<String, String>> beans(String field) {
		List<Map<String, String>> beans = new ArrayList<Map<String, String>>();
		for (Element item : children(child(root, field))) {
			Map<String, String> bean = new LinkedHashMap<String, String>();
			for (Element member : children(item)) {
				if (children(member).isEmpty()) {
					bean.put(member.getTagName(), member.getTextContent());
				}
			}
			beans.add(bean);
		}
		return beans;
	}

	/** The bean items of the list "nested" in each bean item of a list field, one list per item. */
	public List<List<Map<String, String>>> nestedBeans(String field, String nested) {
		List<List<Map<String, String>>> lists = new ArrayList<List<Map<String, String>>>();
		for (Element item : children(child(root, field))) {
			List<Map<String, String>> beans = new ArrayList<Map<String, String>>();
			for (Element inner : children(child(item, nested))) {
				Map<String, String> bean = new LinkedHashMap<String, String>();
				for (Element member : children(inner)) {
					bean.put(member.getTagName(), member.getTextContent());
				}
				beans.add(bean);
			}
			lists.add(beans);
		}
		return lists;
	}

	private static Element child(Element parent, String name) {
		for (Element element : children(parent)) {
			if (element.getTagName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					elements.add((Element) node);
				}
			}
		}
		return elements;
	}
}
