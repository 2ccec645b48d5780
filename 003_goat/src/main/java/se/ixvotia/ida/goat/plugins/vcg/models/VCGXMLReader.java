/*
 * Rebuilds a VCG from its XMI element. VCGReader finds the core element through the model
 * association and puts the whole element off while that core element is still unread. Otherwise it
 * makes itself and the new VCG current in the XML reader before reading the children, so that
 * VCGNodeReader can find the VCG. Edges and locks are added only after all children have been
 * read.
 */
package se.ixvotia.ida.goat.plugins.vcg.models;

import org.w3c.dom.Node;

import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.models.core.CoreXMLReader;
import se.ixvotia.ida.goat.registries.DOMInputRegistry;

/**
 * Reads what VCGXMLGenerator writes.
 */
public class VCGXMLReader {

	public static class VCGReader extends CoreXMLReader.SecurityGraphModelReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			ModelID id = CoreXMLReader.readID(reader, node, "id", "version");
			ModelID core = reader.findModelAssociationCore(id);
			CoreElement element = null;
			// With no association, the VCG is built without a core element.
			if (core != null) {
				element = (CoreElement) reader.getElement(core);
				if (element == null) {
					reader.processLater(node);
					return;
				}
			}
			VCG vcg = new VCG(id, element, reader.findModelAssociationRole(id), reader.getAttributeNS(node, CoreXMLGenerator.NS_XMI, "name", ""));
			// This clears connection maps left over from a model read earlier, before this VCG's
			// children fill them.
			clearConnectionMaps();
			reader.setSecurityGraphModelReader(this);
			reader.setSecurityGraphModel(vcg);
			reader.processNode(node.getFirstChild());
			addNodeConnections(reader);
			addLocks(reader);
		}
	}

	/**
	 * Reads a simple node, once the resource it stands for is read, or a conjunction node.
	 */
	public static class VCGNodeReader implements DOMInputRegistry.DOMInputReader {

		@Override
		public void processNode(Node node, XMLReader reader) {
			VCG vcg = (VCG) reader.getSecurityGraphModel();
			ModelID id = CoreXMLReader.readID(reader, node, "id", "version");
			if (VCGXMLGenerator.TAG_SIMPLENODE.equals(node.getLocalName())) {
				Resource resource = reader.getElement(CoreXMLReader.readID(reader, node, "link", "linkversion"));
				// The linked resource is not read yet, so the node is retried later.
				if (resource == null) {
					reader.processLater(node);
					return;
				}
				reader.setResource(new SimpleNode(id, vcg, resource));
			} else {
				reader.setResource(new ConjunctionNode(id, vcg));
			}
			// Children, such as the predecessors, are read with this node as the current resource.
			reader.processNode(node.getFirstChild());
		}
	}
}
