/*
 * Writes VCGs to XMI with two DOM generators. One writes the VCG element with its title as the
 * name attribute. The other writes each node under its own tag and appends its predecessors as a
 * child, using the inherited PredecessorGenerator. A simple node also carries link and linkversion
 * attributes from its resource's identifier, which VCGNodeReader uses to find the resource again.
 */
package se.ixvotia.ida.goat.plugins.vcg.models;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

/**
 * Writes VCGs: the VCG element holds its nodes, each with its predecessors and locks; a simple
 * node links to the resource it stands for.
 */
public class VCGXMLGenerator {

	/**
	 * The same namespace is the key under which VCGPlugin registers the readers.
	 */
	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/vcg";
	public static final String NS_TAG = "VCG";
	public static final String TAG_VCG = "VCG";
	public static final String TAG_SIMPLENODE = "SimpleNode";
	public static final String TAG_CONJUNCTIONNODE = "ConjunctionNode";

	public static class VCGGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, TAG_VCG, r);
			builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "name", r.getTitle());
			return node;
		}
	}

	public static class VCGNodeGenerator extends CoreXMLGenerator.PredecessorGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			// Any resource that is not a SimpleNode is written under the conjunction tag.
			Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, r instanceof SimpleNode ? TAG_SIMPLENODE : TAG_CONJUNCTIONNODE, r);
			if (r instanceof SimpleNode) {
				Resource link = ((SimpleNode) r).getResource();
				builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "link", link.getIdentifier().toString());
				builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "linkversion", String.valueOf(link.getIdentifier().getVersion()));
			}
			node.appendChild(createPredecessors((GraphModelElement) r, builder));
			return node;
		}
	}
}
