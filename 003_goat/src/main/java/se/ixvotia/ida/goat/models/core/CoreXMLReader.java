package se.ixvotia.ida.goat.models.core;

import java.util.ArrayList;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelAssociation;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;

/**
 * Reads what CoreXMLGenerator writes.
 */
public class CoreXMLReader {

	/**
	 * Reads an identifier: the UUID in the attribute and its version in the version attribute,
	 * unless the reader's extra properties give the version.
	 */
	public static ModelID readID(XMLReader reader, Node node, String attribute, String versionAttribute) {
		String uuid = reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, attribute, "");
		ModelID extra = reader.getModelIDFromExtraProperties(uuid);
		if (extra != null) {
			return ModelID.fromString(uuid, extra.getVersion());
		}
		return ModelID.fromString(uuid, Integer.parseInt(reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, versionAttribute, "1")));
	}

	/**
	 * Reads a core element of the given class.
	 */
	public static class CoreElementReader implements DOMInputRegistry.DOMInputReader {

		private Class<? extends CoreElement> type;

		public CoreElementReader(Class<? extends CoreElement> type) {
			this.type = type;
		}

		@Override
		public void processNode(Node node, XMLReader reader) {
			CoreElement element = Repository.current().createResource(type, readID(reader, node, "id", "version"));
			element.setTitle(reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, "name", ""));
			reader.setResource(element);
			reader.processNode(node.getFirstChild());
		}
	}

	/**
	 * Reads the association of a model, for the model's reader to find.
	 */
	public static class ModelAssociationReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			reader.addModelAssociation(new ModelAssociation(readID(reader, node, "element", "elementversion"),
					readID(reader, node, "model", "modelversion"),
					ModelRole.get(reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, "role", ""))));
		}
	}

	/**
	 * Reads an association between two core elements into the repository.
	 */
	public static class CoreElementAssociationReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			Repository.current().addCoreElementAssociation(readID(reader, node, "source", "sourceversion"),
					readID(reader, node, "target", "targetversion"),
					CoreElementRole.get(reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, "role", "")));
		}
	}

	/**
	 * Reads the expanded rows of the tree into the repository's information.
	 */
	public static class InformationReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			ArrayList<Boolean> rows = new ArrayList<Boolean>();
			for (char c : reader.getAttributeNS(node, CoreXMLGenerator.NS_CORE, "expandedrows", "").toCharArray()) {
				rows.add(c == '1');
			}
			Repository.current().getInformation().setExpandedRows(rows);
		}
	}
}
