/*
 * Property declarations that turn property values into Core:property elements and back.
 * StringProperty writes the name and unparse(value) as attributes and reads back the value
 * attribute. The Boolean and rectangle kinds reuse that and change only parse and unparse.
 */
package se.ixvotia.ida.goat.models;

import java.awt.geom.Rectangle2D;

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
			// A null value throws NullPointerException here.
			return o.toString();
		}

		@Override
		public Object parse(String v) {
			return v;
		}
	}

	/**
	 * PropertyDeclaration for Boolean properties
	 */
	public static class BooleanProperty extends StringProperty {

		@Override
		public Object fromXMI(Node node, XMLReader reader) {
			// Boolean.valueOf gives true only for "true" in any letter case; anything else, ""
			// included, gives false.
			return parse((String) super.fromXMI(node, reader));
		}

		@Override
		public Object parse(String v) {
			return Boolean.valueOf(v);
		}
	}

	/**
	 * PropertyDeclaration for rectangles, such as the bounds of a graph node: "x,y,width,height"
	 */
	public static class RectangleProperty extends StringProperty {

		@Override
		public Object fromXMI(Node node, XMLReader reader) {
			return parse((String) super.fromXMI(node, reader));
		}

		@Override
		public String unparse(Object o) {
			Rectangle2D r = (Rectangle2D) o;
			// For example, a rectangle at x 10, y 20 with width 100 and height 40 is written as
			// "10.0,20.0,100.0,40.0".
			return r.getX() + "," + r.getY() + "," + r.getWidth() + "," + r.getHeight();
		}

		@Override
		public Object parse(String v) {
			// Expects four comma-separated numbers. Fewer fields throw
			// ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and extra
			// fields are ignored.
			String[] n = v.split(",");
			return new Rectangle2D.Double(Double.parseDouble(n[0]), Double.parseDouble(n[1]), Double.parseDouble(n[2]), Double.parseDouble(n[3]));
		}
	}
}
