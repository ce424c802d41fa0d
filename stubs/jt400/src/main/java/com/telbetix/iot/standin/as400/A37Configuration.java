/*
 * Stand-in for the IBM i (AS400) host: the A37 configuration the simulated host
 * keeps (see As400Host), read from the data file a37-configuration.xml shipped
 * beside this class. Not IBM code.
 */
package com.telbetix.iot.standin.as400;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The A37 configuration: groups of sections (<tt>Group</tt>), sections
 * (<tt>Sez</tt>, id <tt>group.sez</tt>, with their <tt>Property</tt> rows) and
 * subsections (<tt>Sub</tt>, id <tt>group.sez.sub</tt>, with their
 * <tt>Var</tt> and <tt>Msg</tt> rows). Each element's attributes are its fields.
 */
final class A37Configuration {

	static final String DATA_FILE = "a37-configuration.xml";

	private static Element root;

	private A37Configuration() {
	}

	private static synchronized Element root() {
		if (null == root) {
			try (InputStream in = A37Configuration.class.getResourceAsStream(DATA_FILE)) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + DATA_FILE, e);
			}
		}
		return root;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); null != node; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	static Map<String, String> fields(Element element) {
		Map<String, String> fields = new LinkedHashMap<>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			fields.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return fields;
	}

	static List<Map<String, String>> rows(List<Element> elements) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Element element : elements) {
			rows.add(fields(element));
		}
		return rows;
	}

	static List<Element> groups() {
		return children(root(), "Group");
	}

	/**
	 * @return the element of a dotted id (group, group.sez, group.sez.sub), null if none
	 */
	static Element find(String id) {
		String[] path = id.trim().split("\\.");
		String[] names = { "Group", "Sez", "Sub" };
		Element element = root();
		for (int i = 0; i < path.length; i++) {
			if (i >= names.length) {
				return null;
			}
			Element found = null;
			for (Element child : children(element, names[i])) {
				if (path[i].equals(child.getAttribute("Cod"))) {
					found = child;
				}
			}
			if (null == found) {
				return null;
			}
			element = found;
		}
		return element == root() ? null : element;
	}

	/**
	 * @return the rows of the children named name of the element of id (none if no such element)
	 */
	static List<Map<String, String>> rowsOf(String id, String level, String name) {
		Element element = find(id);
		if (null == element || !level.equals(element.getNodeName())) {
			return Collections.emptyList();
		}
		return rows(children(element, name));
	}

}
