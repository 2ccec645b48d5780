/*
 * Turns SGM resources into DOM elements through generators that a DOM output registry calls, one
 * per resource. SGMs and ports models become named top-level elements. Vertices go through
 * createVertex, which adds their lock list, and subgoals, inputs and outputs then append their
 * ports as child elements. Edges record the identifiers of their source and target, and
 * information edges add their two ports. Every reference goes through setLink, which pairs an
 * identifier with a separate version attribute.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import org.w3c.dom.Element;

import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreXMLGenerator;
import se.ixvotia.ida.goat.registries.DOMOutputRegistry;

/**
 * Writes SGMs and ports models as SGMXMLReader reads them. The SGM element holds its vertices,
 * each with its locks, and then its edges; a port is written with its owner and the port it is
 * based on ("null" for none), inside the vertex or ports model it belongs to.
 */
public class SGMXMLGenerator {

	public static final String NS_URI = "http://www.shields-project.eu/SHIELDS/models/sgm";
	/**
	 * The prefix paired with NS_URI in every qualified SGM element name.
	 */
	public static final String NS_TAG = "SGM";

	/**
	 * Writes the identifier's string under the given name and, only when an identifier exists, its
	 * version under the name plus "version". For "link" that gives the attributes link and
	 * linkversion, while a null id gives link="null" and no version attribute.
	 */
	private static void setLink(Element node, String name, ModelID id, XMLBuilder builder) {
		builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", name, (id == null) ? "null" : id.toString());
		if (id != null) {
			builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", name + "version", String.valueOf(id.getVersion()));
		}
	}

	/**
	 * Makes a top-level element for any titled resource and stores the title in the XMI name
	 * attribute; models and ports both use it.
	 */
	private static Element createNamedElement(String tag, Resource r, XMLBuilder builder) {
		Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, tag, r);
		builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "name", r.getTitle());
		return node;
	}

	/**
	 * Writes the vertex with its locks, which CoreXMLReader reads; its edges are written apart.
	 */
	private static Element createVertex(String tag, GraphModelElement vertex, XMLBuilder builder) {
		Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, tag, vertex);
		// The predecessors element is written only for a locked vertex, with one lock entry per
		// locking vertex, named by identifier and version.
		if (vertex.isLocked()) {
			Element locks = builder.createElementNS(CoreXMLGenerator.NS_CORE, "Core", CoreXMLGenerator.TAG_PREDECESSORS);
			for (GraphModelElement other : vertex.getLocks()) {
				Element lock = builder.createElementNS(CoreXMLGenerator.NS_CORE, "Core", CoreXMLGenerator.TAG_LOCK);
				setLink(lock, "link", other.getIdentifier(), builder);
				locks.appendChild(lock);
			}
			node.appendChild(locks);
		}
		return node;
	}

	/**
	 * Writes a port of a vertex inside the vertex's element.
	 */
	private static void appendPort(Element node, InformationPort port, XMLBuilder builder) {
		node.appendChild(PortGenerator.createPort(port, builder));
	}

	public static class SGMGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			// Writes only the named model element; nothing here adds its vertices or edges.
			return createNamedElement("SGM", r, builder);
		}
	}

	public static class PortsModelGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			return createNamedElement("PortsModel", r, builder);
		}
	}

	/**
	 * Writes a root, note or gate.
	 */
	public static class SGMNodeGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		private String tag;

		/**
		 * Each instance holds the element tag for one vertex kind, so a single class serves roots,
		 * notes and gates.
		 */
		public SGMNodeGenerator(String tag) {
			this.tag = tag;
		}

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			// The resource must be a graph model element, or the cast fails.
			return createVertex(tag, (GraphModelElement) r, builder);
		}
	}

	public static class SGMSubgoalGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Subgoal subgoal = (Subgoal) r;
			Element node = createVertex("SGM_Subgoal", subgoal, builder);
			// A subgoal with no resource still gets a link attribute, set to "null".
			setLink(node, "link", (subgoal.getResource() == null) ? null : subgoal.getResource().getIdentifier(), builder);
			builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "contributing", String.valueOf(subgoal.isContributing()));
			// Input ports are written before output ports inside the subgoal element.
			for (InformationPort port : subgoal.getInputPorts()) {
				appendPort(node, port, builder);
			}
			for (InformationPort port : subgoal.getOutputPorts()) {
				appendPort(node, port, builder);
			}
			return node;
		}
	}

	public static class SGMInputGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Input input = (Input) r;
			Element node = createVertex("SGM_Input", input, builder);
			setLink(node, "link", input.getLink(), builder);
			// An Input's getOutputPorts returns a list holding only the port given at
			// construction, so the first element is the only one.
			appendPort(node, input.getOutputPorts().iterator().next(), builder);
			return node;
		}
	}

	public static class SGMOutputGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Output output = (Output) r;
			Element node = createVertex("SGM_Output", output, builder);
			setLink(node, "link", output.getLink(), builder);
			// As for Input, the single input port set at construction is the only entry.
			appendPort(node, output.getInputPorts().iterator().next(), builder);
			return node;
		}
	}

	/**
	 * Writes an edge with its source and target vertices.
	 */
	private static class EdgeGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		private String tag;

		EdgeGenerator(String tag) {
			this.tag = tag;
		}

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Edge edge = (Edge) r;
			// Edges are top-level elements like vertices, but they carry no lock list.
			Element node = builder.createTopLevelElementNS(NS_URI, NS_TAG, tag, edge);
			// An edge whose source or target is null fails here with a NullPointerException.
			setLink(node, "source", edge.getSourceElement().getIdentifier(), builder);
			setLink(node, "target", edge.getTargetElement().getIdentifier(), builder);
			return node;
		}
	}

	public static class SGMDependenceEdgeGenerator extends EdgeGenerator {

		public SGMDependenceEdgeGenerator() {
			super("SGM_DependenceEdge");
		}
	}

	public static class SGMAnnotationEdgeGenerator extends EdgeGenerator {

		public SGMAnnotationEdgeGenerator() {
			super("SGM_AnnotationEdge");
		}
	}

	public static class SGMInformationEdgeGenerator extends EdgeGenerator {

		public SGMInformationEdgeGenerator() {
			super("SGM_InformationEdge");
		}

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			// Reuses the base element with its source and target, then adds the two port
			// references by identifier and version, not by name.
			Element node = super.output(r, parent, builder);
			setLink(node, "sourceport", ((InformationEdge) r).getSourcePort().getIdentifier(), builder);
			setLink(node, "targetport", ((InformationEdge) r).getTargetPort().getIdentifier(), builder);
			return node;
		}
	}

	/**
	 * Writes a port as SGM:InputPort or SGM:OutputPort.
	 */
	private static class PortGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		static Element createPort(InformationPort port, XMLBuilder builder) {
			// The tag follows the port's runtime class, so any port that is not an InputPort is
			// written as OutputPort.
			Element node = createNamedElement((port instanceof InputPort) ? "InputPort" : "OutputPort", port, builder);
			// Ports copied onto a subgoal in SGM.addSubgoal have no owner, so their owner
			// attribute reads "null".
			setLink(node, "owner", (port.getOwner() == null) ? null : port.getOwner().getIdentifier(), builder);
			// basedon names the port set through setBasedOn, whose title this port shows.
			setLink(node, "basedon", (port.getBasedOn() == null) ? null : port.getBasedOn().getIdentifier(), builder);
			return node;
		}

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			return createPort((InformationPort) r, builder);
		}
	}

	/**
	 * The written tag comes from the port's runtime class, not from which of these two generators
	 * is registered.
	 */
	public static class SGMInputPortGenerator extends PortGenerator {
	}

	public static class SGMOutputPortGenerator extends PortGenerator {
	}

	/**
	 * Writes the type of the resource that a subgoal stands for, with a link to it.
	 */
	public static class SGMSubgoalResourceTypeElementGenerator implements DOMOutputRegistry.DOMOutputGenerator {

		@Override
		public Element output(Resource r, Element parent, XMLBuilder builder) {
			Subgoal subgoal = (Subgoal) r;
			// Unlike the other elements, this one is a plain child element, and it is appended to
			// the given parent here.
			Element node = builder.createElementNS(NS_URI, NS_TAG, "ResourceType");
			builder.setAttributeNS(node, CoreXMLGenerator.NS_XMI, "xmi", "type", subgoal.getResourceType());
			// Without a resource only the type is written, and there is no link attribute at all,
			// unlike the subgoal element's "null".
			if (subgoal.getResource() != null) {
				setLink(node, "link", subgoal.getResource().getIdentifier(), builder);
			}
			parent.appendChild(node);
			return node;
		}
	}
}
