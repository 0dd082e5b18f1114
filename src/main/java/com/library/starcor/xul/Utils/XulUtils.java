/*
 * Parses lenient ints and booleans that fall back to a default, and logs a XulDataNode tree as
 * indented pseudo-XML for debugging.
 */
package com.library.starcor.xul.Utils;

import android.util.Log;

import com.library.starcor.xul.XulDataNode;

public class XulUtils {

	public static int tryParseInt(String s) {
		return tryParseInt(s, 0);
	}

	public static int tryParseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			// The input is trimmed first, so " 42 " gives 42, while "4.2", "" or an out-of-range
			// number gives def.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * "true" and "1" are true, "false" and "0" are false; anything else gives def.
	 */
	public static boolean tryParseBoolean(String s, boolean def) {
		if (s == null) {
			return def;
		}
		String v = s.trim();
		// Words ignore case but digits are exact, so " TRUE " is true and "yes" or "2" gives def.
		if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
			return true;
		}
		if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
			return false;
		}
		return def;
	}

	/**
	 * Logs the tree, one node a line, indented by depth.
	 */
	public static void printXulDataNode(String tag, XulDataNode node) {
		StringBuilder sb = new StringBuilder();
		dump(sb, node, "");
		// The whole tree goes out as one log entry. Example: <a> with child <b> of value x gives
		// "<a>" and then "  <b value="x">".
		Log.d(tag, sb.toString());
	}

	private static void dump(StringBuilder sb, XulDataNode node, String indent) {
		if (node == null) {
			sb.append(indent).append("null\n");
			return;
		}
		sb.append(indent).append('<').append(node.getName());
		if (node.getValue() != null) {
			sb.append(" value=\"").append(node.getValue()).append('"');
		}
		sb.append(">\n");
		// Siblings are reached through getNext, which looks the node up in its parent's child list
		// each time.
		for (XulDataNode child = node.getFirstChild(); child != null; child = child.getNext()) {
			dump(sb, child, indent + "  ");
		}
	}
}
