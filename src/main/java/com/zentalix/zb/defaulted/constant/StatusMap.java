package com.zentalix.zb.defaulted.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts shown to the user for the status codes of a reply.
 */
public class StatusMap {

	private final Map<Integer, String> texts = new HashMap<Integer, String>();
	private final String otherText;

	StatusMap(String otherText) {
		this.otherText = otherText;
	}

	StatusMap put(int code, String text) {
		texts.put(code, text);
		return this;
	}

	/**
	 * The text for the code, or a plain text naming the code when it has none of its own.
	 */
	public String getText(int code) {
		String text = texts.get(code);
		return text != null ? text : otherText + "(" + code + ")";
	}
}
