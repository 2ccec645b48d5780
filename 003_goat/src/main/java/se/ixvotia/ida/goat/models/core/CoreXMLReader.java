package se.ixvotia.ida.goat.models.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelAssociation;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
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

	/**
	 * Base of the readers of graph models: collects the predecessors and locks of the nodes read,
	 * and joins them once the model's nodes are all read.
	 */
	public static class SecurityGraphModelReader {

		protected HashMap<GraphModelElement, ArrayList<ModelID>> predecessorMap = new HashMap<GraphModelElement, ArrayList<ModelID>>();
		protected HashMap<GraphModelElement, ArrayList<ModelID>> lockMap = new HashMap<GraphModelElement, ArrayList<ModelID>>();

		protected void clearConnectionMaps() {
			predecessorMap.clear();
			lockMap.clear();
		}

		/**
		 * Connects each node read to its predecessors.
		 */
		protected void addNodeConnections(XMLReader reader) {
			SecurityGraphModel model = reader.getSecurityGraphModel();
			for (GraphModelElement node : predecessorMap.keySet()) {
				for (ModelID id : predecessorMap.get(node)) {
					ModelElement predecessor = model.getElement(id);
					if (predecessor instanceof GraphModelElement) {
						model.addElementEdge((GraphModelElement) predecessor, node);
					}
				}
			}
		}

		/**
		 * Locks each node read to the nodes it was locked to.
		 */
		protected void addLocks(XMLReader reader) {
			SecurityGraphModel model = reader.getSecurityGraphModel();
			for (GraphModelElement node : lockMap.keySet()) {
				for (ModelID id : lockMap.get(node)) {
					ModelElement other = model.getElement(id);
					if (other instanceof GraphModelElement) {
						node.setLockedTo((GraphModelElement) other, true);
					}
				}
			}
		}
	}

	/**
	 * Reads the predecessors and locks of the node being read, for the reader of its model.
	 */
	public static class PredecessorsReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			SecurityGraphModelReader modelReader = reader.getSecurityGraphModelReader();
			GraphModelElement element = (GraphModelElement) reader.getResource();
			for (Node link = node.getFirstChild(); link != null; link = link.getNextSibling()) {
				if (link.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<GraphModelElement, ArrayList<ModelID>> map = CoreXMLGenerator.TAG_LOCK.equals(link.getLocalName())
							? modelReader.lockMap : modelReader.predecessorMap;
					map.computeIfAbsent(element, k -> new ArrayList<ModelID>()).add(readID(reader, link, "link", "linkversion"));
				}
			}
		}
	}
}
