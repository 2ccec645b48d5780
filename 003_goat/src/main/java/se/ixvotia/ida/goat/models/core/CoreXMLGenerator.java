package se.ixvotia.ida.goat.models.core;

import org.jgraph.graph.GraphCell;
import org.w3c.dom.Element;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelInformation;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

/**
 * Writes the core model: core elements, the associations of models and of core elements,
 * and the information of a repository file.
 */
public class CoreXMLGenerator {

	public static final String NS_XMI = "http://www.omg.org/XMI";
	public static final String NS_CORE = "http://www.shields-project.eu/SHIELDS/core";

	public static final String TAG_INFORMATION = "ModelInformation";
	public static final String TAG_MODELASSOCIATION = "ModelAssociation";
	public static final String TAG_COREELEMENTASSOCIATION = "CoreElementAssociation";
	public static final String TAG_PREDECESSORS = "predecessors";
	public static final String TAG_PREDECESSOR = "predecessor";
	public static final String TAG_LOCK = "lock";

	/**
	 * Writes a core element as Core:&lt;class name&gt; with its name, identifier and properties.
	 */
	public static class CoreElementGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Element node = builder.createTopLevelElementNS(NS_CORE, "Core", r.getClass().getSimpleName(), r);
			builder.setAttributeNS(node, NS_XMI, "xmi", "name", r.getTitle());
			return node;
		}
	}

	/**
	 * Writes nothing, for resources that are written as part of others.
	 */
	public static class EmptyElementGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			return null;
		}
	}

	/**
	 * Base of the generators of graph nodes, whose edges are saved as the predecessors of each node.
	 */
	public static class PredecessorGenerator {

		/**
		 * @return a Core:predecessors element linking to the node's predecessors and to the nodes it is locked to
		 */
		protected Element createPredecessors(GraphModelElement node, XMLBuilder builder) {
			Element predecessors = builder.createElementNS(NS_CORE, "Core", TAG_PREDECESSORS);
			for (GraphCell predecessor : node.getPredecessors()) {
				Element e = builder.createElementNS(NS_CORE, "Core", TAG_PREDECESSOR);
				setLink(e, "link", ((GraphModelElement) predecessor).getIdentifier(), builder);
				predecessors.appendChild(e);
			}
			for (GraphModelElement lock : node.getLocks()) {
				Element e = builder.createElementNS(NS_CORE, "Core", TAG_LOCK);
				setLink(e, "link", lock.getIdentifier(), builder);
				predecessors.appendChild(e);
			}
			return predecessors;
		}
	}

	/**
	 * Writes the expanded rows of the tree, one digit a row (1 = expanded).
	 */
	public static void outputInformation(ModelInformation information, Element parent, XMLBuilder builder) {
		StringBuilder rows = new StringBuilder();
		for (Boolean expanded : information.getExpandedRows()) {
			rows.append(expanded ? '1' : '0');
		}
		Element node = builder.createElementNS(NS_CORE, "Core", TAG_INFORMATION);
		builder.setAttributeNS(node, NS_CORE, "Core", "expandedrows", rows.toString());
		parent.appendChild(node);
	}

	/**
	 * @return the association of the model with the core element it models, or null if it has none
	 */
	public static Element createModelAssociation(Repository repository, Model model, XMLBuilder builder) {
		CoreElement element = repository.getCoreElementFor(model.getIdentifier());
		if (element == null) {
			return null;
		}
		Element node = builder.createElementNS(NS_CORE, "Core", TAG_MODELASSOCIATION);
		setLink(node, "element", element.getIdentifier(), builder);
		setLink(node, "model", model.getIdentifier(), builder);
		builder.setAttributeNS(node, NS_XMI, "xmi", "role", repository.getModelRoleFor(model.getIdentifier()).toString());
		return node;
	}

	/**
	 * Writes the associations that lead to the core element.
	 */
	public static void outputCoreElementAssociations(Repository repository, CoreElement element, Element parent, XMLBuilder builder) {
		ModelID target = element.getIdentifier();
		for (ModelID source : repository.getBackwardCoreElementsID(target)) {
			Element node = builder.createElementNS(NS_CORE, "Core", TAG_COREELEMENTASSOCIATION);
			setLink(node, "source", source, builder);
			setLink(node, "target", target, builder);
			builder.setAttributeNS(node, NS_XMI, "xmi", "role", repository.getCoreElementRoleFor(source, target).toString());
			parent.appendChild(node);
		}
	}

	private static void setLink(Element node, String name, ModelID id, XMLBuilder builder) {
		builder.setAttributeNS(node, NS_XMI, "xmi", name, id.toString());
		builder.setAttributeNS(node, NS_XMI, "xmi", name + "version", String.valueOf(id.getVersion()));
	}
}
