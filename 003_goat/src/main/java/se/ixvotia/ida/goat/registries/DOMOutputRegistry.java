package se.ixvotia.ida.goat.registries;

import java.util.HashMap;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.exceptions.XMIExportNotImplemented;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;

/**
 * The XMI generator of each resource class. The core elements' generator is registered here.
 */
public class DOMOutputRegistry {

	public interface DOMOutputGenerator {

		/**
		 * Writes the resource.
		 * @param parent the element to write into
		 * @return the written element, whose children are the model's elements, or null
		 */
		public Element output(Resource r, Element parent, XMLBuilder builder) throws XMIExportNotImplemented;
	}

	private static HashMap<Class<?>, DOMOutputGenerator> generators = new HashMap<Class<?>, DOMOutputGenerator>();

	static {
		register(CoreElement.class, new CoreXMLGenerator.CoreElementGenerator());
	}

	public static void register(Class<?> type, DOMOutputGenerator generator) {
		generators.put(type, generator);
	}

	/**
	 * @return the generator of the class or of its nearest superclass, or null
	 */
	public static DOMOutputGenerator getGenerator(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			DOMOutputGenerator generator = generators.get(c);
			if (generator != null) {
				return generator;
			}
		}
		return null;
	}
}
