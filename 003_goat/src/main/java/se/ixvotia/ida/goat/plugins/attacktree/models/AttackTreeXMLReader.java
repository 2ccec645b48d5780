/*
 * Rebuilds attack trees from XML with two readers driven by a shared XMLReader. The tree reader
 * creates the AttackTree and registers both itself and the tree on the reader, then hands the
 * children to reader.processNode, so each node reader finds the tree through
 * getSecurityGraphModel. After the children are read, it adds the connections and locks gathered
 * meanwhile. Any element whose referenced resource is not yet loaded is put back with processLater
 * to be tried again.
 */
package se.ixvotia.ida.goat.plugins.attacktree.models;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;

/**
 * Reads what AttackTreeXMLGenerator writes.
 */
public class AttackTreeXMLReader {

	public static class AttackTreeReader extends CoreXMLReader.SecurityGraphModelReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			ModelID id = CoreXMLReader.readID(reader, node, "id", "version");
			ModelID core = reader.findModelAssociationCore(id);
			CoreElement element = null;
			// With no core association the tree gets a null element; with one whose element is not
			// yet loaded, the whole tree is deferred.
			if (core != null) {
				element = (CoreElement) reader.getElement(core);
				if (element == null) {
					reader.processLater(node);
					return;
				}
			}
			AttackTree tree = new AttackTree(id, element, reader.findModelAssociationRole(id), reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, "name", ""));
			// Clears the inherited connection state so that only this tree's children fill it
			// before addNodeConnections and addLocks run.
			clearConnectionMaps();
			reader.setSecurityGraphModelReader(this);
			reader.setSecurityGraphModel(tree);
			// The order matters: the tree must be set on the reader before its children are
			// processed, and connections and locks are added only once all children exist.
			reader.processNode(node.getFirstChild());
			addNodeConnections(reader);
			addLocks(reader);
		}
	}

	/**
	 * Reads a node of a threat or security activity, once that resource is read, or a gate.
	 */
	public static class AttackTreeNodeReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			AttackTree tree = (AttackTree) reader.getSecurityGraphModel();
			ModelID id = CoreXMLReader.readID(reader, node, "id", "version");
			// The local name picks the node type; any tag other than ATNode or And becomes an Or.
			if (AttackTreeXMLGenerator.TAG_NODE.equals(node.getLocalName())) {
				Resource resource = reader.getElement(CoreXMLReader.readID(reader, node, "link", "linkversion"));
				if (resource == null) {
					reader.processLater(node);
					return;
				}
				reader.setResource(new ATNode(id, tree, resource));
			} else if (AttackTreeXMLGenerator.TAG_AND.equals(node.getLocalName())) {
				reader.setResource(new And(id, tree));
			} else {
				reader.setResource(new Or(id, tree));
			}
			// Children are processed with this node set as the reader's current resource.
			reader.processNode(node.getFirstChild());
		}
	}
}
