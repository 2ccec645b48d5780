/*
 * A graph model that keeps its nodes and edges in a GraphModelImplementation and forwards most
 * queries to it, ignoring edge-type filters because it has one kind of edge. Each node added is
 * observed, so a node's removal takes it out of the graph and a node's edit reaches the editors
 * after a ResizeMessage. New edges must pass canBeConnected, and deletions mark the model dirty.
 * The Factory builds a VCG only for a vulnerability, already holding that vulnerability's node.
 * Printing lays out and paints the graph through a temporary editor.
 */
package se.ixvotia.ida.goat.plugins.vcg.models;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.jgraph.JGraph;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;

import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.GraphModelImplementation;
import se.ixvotia.ida.goat.models.ListenableDirectedMultiGraph;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.ResourcePrinter;
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;
import se.ixvotia.ida.goat.plugins.vcg.editors.VCGGraphEditor;
import se.ixvotia.ida.goat.plugins.vcg.editors.VCGGraphEditorFactory;

/**
 * A vulnerability cause graph: causes, vulnerabilities and conjunctions, joined by edges from
 * each cause to what it leads to, ending in the vulnerability that the graph explains (its exit
 * node). The graph stays acyclic and the exit node has no successors.
 */
public class VCG extends Model implements SecurityGraphModel, Observer, ResourcePrinter {

	/**
	 * All node and edge storage lives here; the methods below delegate to it.
	 */
	protected GraphModelImplementation impl = new GraphModelImplementation(this);

	public static class Factory implements ModelFactory {
		private static Factory _instance;

		public static Factory instance() {
			if (_instance == null) {
				_instance = new Factory();
			}
			return _instance;
		}

		/**
		 * The only role offered; rolesProvided returns it whatever type is asked for.
		 */
		static ModelRole[] providedRoles = { ModelRoles.EXPLAINS };

		/**
		 * Creates the VCG of a vulnerability, with the vulnerability as its exit node.
		 */
		@Override
		public Model create(Resource element, ModelRole role, String title) {
			// Any resource that is not a Vulnerability gives null, so callers must check.
			if (element instanceof Vulnerability) {
				VCG vcg = new VCG(null, (CoreElement) element, role, title);
				// The SimpleNode constructor adds the node to the VCG itself; it is then moved to
				// 200,300.
				new SimpleNode(vcg, element).setGOATBounds(new Rectangle2D.Double(200, 300, 100, 26));
				return vcg;
			}
			return null;
		}

		@Override
		public Class<?> getCreatedClass() {
			return VCG.class;
		}

		@Override
		public boolean handlesResource(Class<?> type) {
			// This is an exact class match, so subclasses of Vulnerability are not handled.
			return type == Vulnerability.class;
		}

		@Override
		public ModelRole[] rolesProvided(Class<?> type) {
			return providedRoles;
		}
	}

	public VCG(ModelID id, CoreElement element, ModelRole role, String title) {
		super(id, element, role, title);
	}

	@Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}

	@Override
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
		// Observing the node is what routes its remove and edit messages into update.
		element.addObserver(this);
	}

	@Override
	public boolean hasNode(ModelElement element) {
		return impl.hasNode(element);
	}

	@Override
	public boolean hasNode(ModelID element) {
		return impl.hasNode(element);
	}

	@Override
	public ModelElement getElement(ModelID id) {
		return impl.getElement(id);
	}

	@Override
	public Collection<ModelElement> getElements() {
		return impl.getNodes();
	}

	/**
	 * The exit node stays.
	 */
	@Override
	public boolean canDeleteNode(GraphModelElement element) {
		return !(element instanceof SimpleNode && ((SimpleNode) element).isExit());
	}

	@Override
	public void deleteNode(GraphModelElement element) {
		// A node that is not in the graph is skipped and leaves the dirty flag unchanged.
		if (impl.hasNode(element)) {
			impl.deleteNode(element);
			setDirty(true);
		}
	}

	@Override
	public void deleteAllEdges(GraphModelElement element) {
		// Each edge goes through deleteEdge(source, target), so each one sets the dirty flag.
		for (Edge edge : element.getEdges()) {
			deleteEdge((GraphModelEdge) edge);
		}
	}

	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		impl.deleteEdge(source, target);
		// The flag is set after the delegate returns, whatever the delegate did.
		setDirty(true);
	}

	@Override
	public void deleteEdge(GraphModelEdge edge) {
		deleteEdge(edge.getSourceElement(), edge.getTargetElement());
	}

	/**
	 * A node leads to another once, the exit node leads nowhere and no cycle is made.
	 */
	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {
		// The checks refuse a self-loop, a node that cannot take the successor or predecessor, an
		// edge that already exists, and an edge whose target is an ancestor of its source. For
		// example, with A to B present, a second A to B fails the predecessor check.
		return source != target && source.canHaveSuccessor(target) && target.canHavePredecessor(source)
				&& !target.hasPredecessor(source) && !target.ancestorOf(source);
	}

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		// Edge types are ignored; every edge is checked the same way.
		return canBeConnected(source, target);
	}

	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		if (!canBeConnected(source, target)) {
			// A refused connection returns null rather than throwing.
			return null;
		}
		return impl.addElementEdge(source, target);
	}

	@Override
	public Set<Edge> incomingEdgesOf(GraphModelElement element) {
		return impl.incomingEdgesOf(element);
	}

	@Override
	public Set<Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return incomingEdgesOf(element);
	}

	@Override
	public Set<Edge> outgoingEdgesOf(GraphModelElement element) {
		return impl.outgoingEdgesOf(element);
	}

	@Override
	public Set<Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return outgoingEdgesOf(element);
	}

	@Override
	public Set<Edge> getEdgesOf(GraphModelElement element) {
		return impl.getEdgesOf(element);
	}

	@Override
	public Set<Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes) {
		return getEdgesOf(element);
	}

	/**
	 * Passes the messages of the nodes on to the editors; a removed node leaves the graph.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			// The node is taken from the message, not from the observable that sent it.
			deleteNode((GraphModelElement) ((RemoveMessage) arg).getObject());
		} else if (arg instanceof EditMessage) {
			// Here o is the edited node, so editors get a resize for it before the edit itself.
			notifyObservers(new ResizeMessage((Resource) o));
		}
		// Every message is passed on, a removal only after the node has left the graph.
		notifyObservers(arg);
	}

	@Override
	public double getPrintHeight() {
		return -1;
	}

	/**
	 * Prints the title and the graph, made to fit the page.
	 */
	@Override
	public int print(Graphics2D g, PageFormat pageFormat, int start) {
		// A new editor is made for each print and closed after painting.
		VCGGraphEditor editor = VCGGraphEditorFactory.instance().createEditor();
		editor.openModel(this);
		JGraph graph = editor.getGraph();
		graph.setGridVisible(false);
		graph.setPortsVisible(false);
		graph.setDoubleBuffered(false);
		// Sizing the graph to its preferred size gives the width and height that the scale below
		// needs.
		graph.setSize(graph.getPreferredSize());
		// start shifts the drawing down the page; 12 is the title's baseline and 20 the height
		// kept for the title.
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY() + start);
		g.drawString("VCG: " + getTitle(), 0, 12);
		g.translate(0, 20);
		// The graph is shrunk to fit but never enlarged. With an imageable width of 500, a graph
		// 1000 wide, an imageable height of 700, start 100 and a graph 300 high, the factors are
		// 0.5 and 580/300, so the scale is 0.5.
		double scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / graph.getWidth(),
				(pageFormat.getImageableHeight() - start - 20) / graph.getHeight()));
		g.scale(scale, scale);
		graph.paint(g);
		editor.closeModel();
		// This reports a page on every call.
		return Printable.PAGE_EXISTS;
	}
}
