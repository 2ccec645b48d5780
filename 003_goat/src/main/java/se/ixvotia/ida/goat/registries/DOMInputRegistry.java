/*
 * Holds two static maps: readers keyed by namespace and tag joined by a space, and classes keyed
 * by a string. The static block registers the core element readers, along with the association,
 * information and predecessor readers, under the core namespace. Plugins then add their own
 * readers through register. Registering the same key again replaces the earlier entry.
 */
package se.ixvotia.ida.goat.registries;

import java.util.HashMap;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.exceptions.XMIImportNotImplemented;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Consequence;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.category.models.Category;

/**
 * The XMI reader of each element (namespace and tag), and classes registered by key.
 * The readers of the core elements and records are registered here.
 */
public class DOMInputRegistry {

	public interface DOMInputReader {

		/**
		 * A reader may throw XMIImportNotImplemented for content it cannot read.
		 */
		public void processNode(Node node, XMLReader reader) throws XMIImportNotImplemented;
	}

	private static HashMap<String, DOMInputReader> readers = new HashMap<String, DOMInputReader>();
	private static HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();

	static {
		// Each CoreElementReader is given the class of the element it reads.
		register(CoreXMLGenerator.NS_CORE, "Cause", new CoreXMLReader.CoreElementReader(Cause.class));
		register(CoreXMLGenerator.NS_CORE, "Consequence", new CoreXMLReader.CoreElementReader(Consequence.class));
		register(CoreXMLGenerator.NS_CORE, "SecurityActivity", new CoreXMLReader.CoreElementReader(SecurityActivity.class));
		register(CoreXMLGenerator.NS_CORE, "SecurityGoal", new CoreXMLReader.CoreElementReader(SecurityGoal.class));
		register(CoreXMLGenerator.NS_CORE, "Threat", new CoreXMLReader.CoreElementReader(Threat.class));
		register(CoreXMLGenerator.NS_CORE, "Vulnerability", new CoreXMLReader.CoreElementReader(Vulnerability.class));
		register(CoreXMLGenerator.NS_CORE, "Category", new CoreXMLReader.CoreElementReader(Category.class));
		register(CoreXMLGenerator.NS_CORE, CoreXMLGenerator.TAG_MODELASSOCIATION, new CoreXMLReader.ModelAssociationReader());
		register(CoreXMLGenerator.NS_CORE, CoreXMLGenerator.TAG_COREELEMENTASSOCIATION, new CoreXMLReader.CoreElementAssociationReader());
		register(CoreXMLGenerator.NS_CORE, CoreXMLGenerator.TAG_INFORMATION, new CoreXMLReader.InformationReader());
		register(CoreXMLGenerator.NS_CORE, CoreXMLGenerator.TAG_PREDECESSORS, new CoreXMLReader.PredecessorsReader());
	}

	public static void register(String namespace, String tag, DOMInputReader reader) {
		// The namespace "N" with the tag "Cause" gives the key "N Cause".
		readers.put(namespace + " " + tag, reader);
	}

	public static void register(String key, Class<?> type) {
		// A later registration under the same key replaces the earlier class.
		classes.put(key, type);
	}

	/**
	 * @return the reader of the element, or null
	 */
	public static DOMInputReader getReader(String namespace, String tag) {
		// An unregistered pair gives null, so callers must handle that.
		return readers.get(namespace + " " + tag);
	}
}
