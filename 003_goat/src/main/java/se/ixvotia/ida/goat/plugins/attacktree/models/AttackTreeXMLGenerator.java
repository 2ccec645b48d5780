/*
 * Turns attack-tree resources into namespaced XML elements for the DOM output registry. One
 * generator writes the tree element with its name. The other writes each node under an element
 * named after the node's class, adds link attributes when the node points at another resource, and
 * appends the predecessor list built by the inherited core helper. AttackTreeXMLReader compares
 * against these tag names, so renaming a node class or a tag constant changes the format.
 */
package se.ixvotia.ida.goat.plugins.attacktree.models;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

/**
 * Writes attack trees: the AttackTree element holds its nodes, each with its predecessors and
 * locks; a node of a threat or security activity links to it.
 */
public class AttackTreeXMLGenerator {

	/**
	 * NS_URI and NS_TAG are the namespace and prefix of every element both generators create.
	 */
	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/at";
	public static final String NS_TAG = "AT";
	public static final String TAG_ATTACKTREE = "AttackTree";
	public static final String TAG_NODE = "ATNode";
	public static final String TAG_AND = "And";
	public static final String TAG_OR = "Or";

	public static class AttackTreeGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, TAG_ATTACKTREE, r);
			// The title is kept in the xmi:name attribute, which AttackTreeReader reads back when
			// it builds the tree.
			builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "name", r.getTitle());
			return node;
		}
	}

	public static class AttackTreeNodeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			// The tag is the class's simple name, so an ATNode gives "ATNode" and the gate classes
			// give "And" or "Or", matching TAG_NODE, TAG_AND and TAG_OR that the reader tests.
			Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, r.getClass().getSimpleName(), r);
			if (r instanceof ATNode) {
				Resource link = ((ATNode) r).getResource();
				// The link is split into the identifier and its version, the pair that
				// CoreXMLReader.readID reads back under "link" and "linkversion".
				builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "link", link.getIdentifier().toString());
				builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "linkversion", String.valueOf(link.getIdentifier().getVersion()));
			}
			// The cast means every resource given to this generator must be a GraphModelElement,
			// or a ClassCastException is thrown.
			node.appendChild(createPredecessors((GraphModelElement) r, builder));
			return node;
		}
	}
}
