/*
 * Maps property names to the declarations that convert their values to and from XMI elements and
 * to and from text, and records which names the user may edit. A lookup of a name that was never
 * registered falls back to one shared string declaration, so getDeclaration never returns null.
 * The bounds and autosize properties of graph elements are registered as not editable when the
 * class loads.
 */
package se.ixvotia.ida.goat.registries;

import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.PropertyXMLTranslator;

/**
 * How each property is written to and read from XMI, and shown as text.
 * A property that is not registered is a String.
 */
public class PropertiesRegistry {

	public interface PropertyDeclaration {

		public Element toXMI(String name, Object o, XMLBuilder builder);

		public Object fromXMI(Node node, XMLReader reader);

		public String unparse(Object o);

		public Object parse(String v);
	}

	/**
	 * Keyed by property name; registering a name again replaces its earlier declaration.
	 */
	private static HashMap<String, PropertyDeclaration> declarations = new HashMap<String, PropertyDeclaration>();
	private static HashSet<String> editable = new HashSet<String>();
	/**
	 * One instance serves every unregistered name.
	 */
	private static PropertyDeclaration defaultDeclaration = new PropertyXMLTranslator.StringProperty();

	static {
		// These run in the static initializer, so they exist before any lookup; a later register
		// call with the same name replaces them and may make them editable.
		register(GraphModelElement.BOUNDS, new PropertyXMLTranslator.RectangleProperty(), false);
		register(GraphModelElement.AUTOSIZE, new PropertyXMLTranslator.BooleanProperty(), false);
	}

	/**
	 * @param editable whether the user edits the property
	 */
	public static void register(String name, PropertyDeclaration declaration, boolean editable) {
		declarations.put(name, declaration);
		// The flag is set on each registration, so registering a name again with false takes it
		// back out of the editable set.
		if (editable) {
			PropertiesRegistry.editable.add(name);
		} else {
			PropertiesRegistry.editable.remove(name);
		}
	}

	public static PropertyDeclaration getDeclaration(String name) {
		PropertyDeclaration declaration = declarations.get(name);
		return (declaration == null) ? defaultDeclaration : declaration;
	}

	public static boolean isEditable(String name) {
		return editable.contains(name);
	}
}
