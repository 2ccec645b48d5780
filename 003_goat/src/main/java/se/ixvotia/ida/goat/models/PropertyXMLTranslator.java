package se.ixvotia.ida.goat.models;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.registries.PropertiesRegistry;

/**
 * Writes and reads properties as Core:property elements.
 */
public class PropertyXMLTranslator {

	/**
	 * PropertyDeclaration for String properties
	 */
	public static class StringProperty implements PropertiesRegistry.PropertyDeclaration {

		@Override
		public Element toXMI(String name, Object o, XMLBuilder builder) {
			Element e = builder.createElementNS("http://www.shields-project.eu/SHIELDS/core", "Core", "property");
			builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "name", name);
			builder.setAttributeNS(e, "http://www.shields-project.eu/SHIELDS/core", "Core", "value", unparse(o));
			return e;
		}

		@Override
		public Object fromXMI(Node node, XMLReader reader) {
			return reader.getAttributeNS(node, "http://www.shields-project.eu/SHIELDS/core", "value", "");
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
