/*
 * Property declarations that turn VID node properties into Core "property" XML elements and read
 * them back. Integers and model identifiers become name and value attributes, and identifiers also
 * carry a version. Label tables become one child element per entry, holding a node id, a version
 * and a label. In all three classes, parse returns the string unchanged and unparse uses toString.
 */
package se.ixvotia.ida.goat.plugins.vid.models;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.PropertyXMLTranslator;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;

public class VIDPropertyXMLTranslator extends PropertyXMLTranslator {
	
	public static class IntegerProperty implements PropertiesRegistry.PropertyDeclaration {
		@Override
		public Element toXMI(String name, Object o, final XMLBuilder xmlOut) {
			String val = String.valueOf(o);
			Element e = xmlOut.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
			xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
			xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "value", val);
			return e;
		}

		@Override
		public Object fromXMI(final org.w3c.dom.Node node, final XMLReader xmlIn) {
			// A missing value attribute yields "", and Integer.parseInt then throws
			// NumberFormatException, which is not caught here.
			String value = xmlIn.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "value", "");
			return Integer.parseInt(value);
		}

		@Override
		public String unparse(Object o) {
			return o.toString();
		}
		
		@Override
		public Object parse(String v) {
			return v;
		}
	}
	
	public static class IdentifierProperty implements PropertiesRegistry.PropertyDeclaration {
		@Override
		public Element toXMI(String name, Object o, final XMLBuilder xmlOut) {
			// A null identifier gives a bare property element with no name, value or version.
			if (o != null) {
				String val = o.toString();
				String ver = String.valueOf(((ModelID)o).getVersion());
				Element e = xmlOut.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
				xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
				xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "value", val);
				xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "version", ver);
				return e;
			}
			return xmlOut.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
		}

		@Override
		public Object fromXMI(final org.w3c.dom.Node node, final XMLReader xmlIn) {
			// Any failure, such as a missing or non-numeric version, is swallowed and null is
			// returned.
			try {
				String value = xmlIn.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "value", "");
				int version = Integer.parseInt(xmlIn.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "version", ""));
				return ModelID.fromString(value, version);
			} catch (Exception e) {}
			return null;
		}

		@Override
		public String unparse(Object o) {
			return o.toString();
		}
		
		@Override
		public Object parse(String v) {
			return v;
		}
	}
	
	public static class HashTableProperty implements PropertiesRegistry.PropertyDeclaration {
		@Override
		public Element toXMI(String name, Object o, final XMLBuilder xmlOut) {
			Hashtable<?, ?> ht = (Hashtable<?, ?>)o;
			Element e = xmlOut.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
			xmlOut.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
			// Keys are written as nodeID through toString, and nodeVersion only for ModelID keys;
			// values become labelName through toString.
			for (Enumeration<?> enumeration = ht.keys(); enumeration.hasMoreElements(); ) {
				Element labelElement = xmlOut.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
				Object tempID = enumeration.nextElement();
				xmlOut.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "nodeID", tempID.toString());
				if (tempID instanceof ModelID) {
					xmlOut.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "nodeVersion", String.valueOf(((ModelID)tempID).getVersion()));
				}
				xmlOut.setAttributeNS(labelElement, "http://www.shields-project.eu/SHIELDS/core", "Core", "labelName", ht.get(tempID).toString());
				e.appendChild(labelElement);
			}
			return e;
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Object fromXMI(final org.w3c.dom.Node node, final XMLReader xmlIn) {
			Hashtable ht = new Hashtable();
			// Only element children are read, because text nodes such as whitespace have a null
			// local name. Each entry needs nodeID, nodeVersion and labelName, or getNamedItemNS
			// returns null and getNodeValue throws.
			for (int i = 0; i < node.getChildNodes().getLength(); i++) {
				org.w3c.dom.Node tempNode = node.getChildNodes().item(i);
				if (tempNode.getLocalName() != null) {
					String modelID = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "nodeID").getNodeValue();
					String modelVersion = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "nodeVersion").getNodeValue();
					String labelName = tempNode.getAttributes().getNamedItemNS("http://www.shields-project.eu/SHIELDS/core", "labelName").getNodeValue();
					// Keys are rebuilt as ModelIDs, so the result maps ModelID to a String label.
					ht.put(ModelID.fromString(modelID, Integer.parseInt(modelVersion)), labelName);
				}
			}
			
			return ht;
		}

		@Override
		public String unparse(Object o) {
			return o.toString();
		}
		
		@Override
		public Object parse(String v) {
			return v;
		}
	}
}
