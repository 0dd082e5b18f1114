/*
 * Builds a node tree either by pull-parsing XML or by reading a whole JSON object and mapping it
 * recursively. Nodes are then queried by child-name paths and walked through getFirstChild and
 * getNext. Every node holds at most one parent link, which appendChild moves and removeChild
 * clears. That link lets the XML builder climb back up after each end tag and lets getNext find
 * siblings. makeClone copies a subtree deeply with no parent.
 */
package com.library.starcor.xul;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A tree of named nodes with attributes and a text value, built from XML or JSON. Serializable so a
 * tree can be kept in a persistent cache.
 *
 * XML: element local names (no namespace prefix), attributes, trimmed text or CDATA as the value.
 * JSON: a scalar field is an attribute, an object field a child named after its key, an array field
 * a child named after its key holding one child (of the same name) per element; a scalar element's
 * text is that child's value.
 */
public class XulDataNode implements Serializable {
	/**
	 * A fixed UID keeps cached trees readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private String value;
	private LinkedHashMap<String, String> attributes;
	private ArrayList<XulDataNode> children;
	/**
	 * Set only by appendChild and cleared by removeChild. The XML builder climbs it after each end
	 * tag, and getNext uses it.
	 */
	private XulDataNode parent;

	private XulDataNode(String name) {
		this.name = name;
	}

	public static XulDataNode obtainDataNode(String name) {
		return new XulDataNode(name);
	}

	public static XulDataNode build(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing makes getName return local names without a prefix.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// A null encoding lets the parser detect it from the stream.
		parser.setInput(in, null);
		XulDataNode root = null;
		XulDataNode cur = null;
		StringBuilder text = new StringBuilder();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				XulDataNode node = new XulDataNode(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (cur == null) {
					root = node;
				} else {
					cur.appendChild(node);
				}
				cur = node;
				// Text is reset at every start tag, so text before a child is dropped. For
				// <a>x<b/>y</a>, b gets no value and a gets "y".
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG && cur != null) {
				String v = text.toString().trim();
				// Whitespace-only text leaves the value null.
				if (!v.isEmpty()) {
					cur.value = v;
				}
				text.setLength(0);
				// After the root closes, cur is null again. Any later start tag, which is only
				// possible in a malformed stream, would then replace root.
				cur = cur.parent;
			}
		}
		// Null when the stream holds no element at all.
		return root;
	}

	public static XulDataNode buildFromJson(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		// The whole stream is decoded as UTF-8 and must be a JSON object; otherwise JSONObject
		// throws.
		JSONObject json = new JSONObject(out.toString("UTF-8"));
		XulDataNode root = new XulDataNode("json");
		fromJson(root, json);
		return root;
	}

	private static void fromJson(XulDataNode node, JSONObject json) throws Exception {
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// Example: {"a":1,"b":{"c":2},"d":[3,{"e":4}]} gives attribute a="1", a child b with
			// c="2", and a child d holding two "d" children, the first with value "3" and the
			// second with e="4".
			Object v = json.get(key);
			if (v instanceof JSONObject) {
				fromJson(node.appendChild(key), (JSONObject) v);
			} else if (v instanceof JSONArray) {
				fromJsonArray(node.appendChild(key), key, (JSONArray) v);
			} else if (v != JSONObject.NULL) {
				node.setAttribute(key, String.valueOf(v));
			}
		}
	}

	private static void fromJsonArray(XulDataNode node, String name, JSONArray array) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			Object v = array.get(i);
			// Every element, including a nested array, becomes a child carrying the array's key.
			XulDataNode item = node.appendChild(name);
			if (v instanceof JSONObject) {
				fromJson(item, (JSONObject) v);
			} else if (v instanceof JSONArray) {
				fromJsonArray(item, name, (JSONArray) v);
			} else if (v != JSONObject.NULL) {
				item.value = String.valueOf(v);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getAttributeValue(String key) {
		return attributes == null ? null : attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		if (attributes == null) {
			// The map is made on first use, and LinkedHashMap keeps attributes in insertion order.
			// A repeated key replaces the value in its first position.
			attributes = new LinkedHashMap<>();
		}
		attributes.put(key, value);
	}

	/**
	 * Follows the path, taking at each step the first child of that name.
	 */
	public XulDataNode getChildNode(String... path) {
		XulDataNode node = this;
		for (String step : path) {
			XulDataNode found = null;
			if (node.children != null) {
				for (XulDataNode child : node.children) {
					if (step.equals(child.name)) {
						found = child;
						break;
					}
				}
			}
			if (found == null) {
				return null;
			}
			node = found;
		}
		return node;
	}

	public String getChildNodeValue(String name) {
		XulDataNode child = getChildNode(name);
		// Null both when the child is missing and when it has no value.
		return child == null ? null : child.value;
	}

	public XulDataNode getFirstChild() {
		return children == null || children.isEmpty() ? null : children.get(0);
	}

	public XulDataNode getNext() {
		if (parent == null) {
			return null;
		}
		ArrayList<XulDataNode> siblings = parent.children;
		// Siblings are found by identity. The loop stops before the last sibling, so the last one
		// gets null.
		for (int i = 0; i < siblings.size() - 1; i++) {
			if (siblings.get(i) == this) {
				return siblings.get(i + 1);
			}
		}
		return null;
	}

	public XulDataNode appendChild(String name) {
		return appendChild(new XulDataNode(name));
	}

	public XulDataNode appendChild(XulDataNode node) {
		// A node already attached elsewhere is detached first, which keeps each node under one
		// parent.
		if (node.parent != null) {
			node.parent.removeChild(node);
		}
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(node);
		node.parent = this;
		return node;
	}

	public void removeChild(XulDataNode node) {
		if (children != null && node != null) {
			for (int i = 0; i < children.size(); i++) {
				// Removal is by identity, so an equal-looking node elsewhere is left alone, and a
				// node not found is ignored.
				if (children.get(i) == node) {
					children.remove(i);
					node.parent = null;
					return;
				}
			}
		}
	}

	public int size() {
		return children == null ? 0 : children.size();
	}

	public XulDataNode makeClone() {
		// The copy is deep: attributes are a new map and children are cloned recursively, so
		// changing the clone never touches the original tree.
		XulDataNode copy = new XulDataNode(name);
		copy.value = value;
		if (attributes != null) {
			copy.attributes = new LinkedHashMap<>(attributes);
		}
		if (children != null) {
			for (XulDataNode child : children) {
				copy.appendChild(child.makeClone());
			}
		}
		return copy;
	}
}
