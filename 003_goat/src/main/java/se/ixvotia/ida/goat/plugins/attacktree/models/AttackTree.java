/*
 * Attack tree model that keeps its nodes and edges in a GraphModelImplementation and adds the tree
 * rules on top: a node leads to one node above it, the root for the modelled threat has no
 * successor and cannot be deleted, and links back to an ancestor are refused. The tree observes
 * every node it adds, so removals and edits of nodes reach update and are passed on to its own
 * observers. The overloads that take edge types ignore them.
 */
package se.ixvotia.ida.goat.plugins.attacktree.models;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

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
import se.ixvotia.ida.goat.models.SecurityGraphModel;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.messages.EditMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.models.messages.ResizeMessage;

/**
 * An attack tree: the threat it models is its root; threats, security activities and And/Or
 * gates lead to it, each by an edge to the one node above it. The root leads nowhere and no
 * cycle is made.
 */
public class AttackTree extends Model implements SecurityGraphModel, Observer {

	/**
	 * Backing store for nodes and edges; most graph queries delegate here unchanged.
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
		 * Attack trees offer only the EXPLAINS role, whatever type rolesProvided is asked about.
		 */
		static ModelRole[] providedRoles = { ModelRoles.EXPLAINS };

		/**
		 * Creates the attack tree of a threat, with the threat as its root.
		 */
		@Override
		public Model create(Resource element, ModelRole role, String title) {
			// Any resource other than a Threat yields null, so no tree is made.
			if (element instanceof Threat) {
				AttackTree tree = new AttackTree(null, (CoreElement) element, role, title);
				// The root node is placed at 200,20 with the default 100 by 26 size; ATNode's
				// constructor has already added it to the tree.
				new ATNode(tree, element).setGOATBounds(new Rectangle2D.Double(200, 20, 100, 26));
				return tree;
			}
			return null;
		}

		@Override
		public Class<?> getCreatedClass() {
			return AttackTree.class;
		}

		@Override
		public boolean handlesResource(Class<?> type) {
			// Only Threat itself counts here, not a subclass of it.
			return type == Threat.class;
		}

		@Override
		public ModelRole[] rolesProvided(Class<?> type) {
			return providedRoles;
		}
	}

	public AttackTree(ModelID id, CoreElement element, ModelRole role, String title) {
		super(id, element, role, title);
	}

	@Override
	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return impl.getGraph();
	}

	@Override
	public void addNode(GraphModelElement element) {
		impl.addNode(element);
		// Observing each node is how its RemoveMessage and EditMessage reach update.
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
	 * The root stays.
	 */
	@Override
	public boolean canDeleteNode(GraphModelElement element) {
		// Gates and non-root nodes can always be deleted; only the root ATNode is kept.
		return !(element instanceof ATNode && ((ATNode) element).isRoot());
	}

	@Override
	public void deleteNode(GraphModelElement element) {
		// Deleting a node the tree does not hold is ignored and leaves the dirty flag alone.
		if (impl.hasNode(element)) {
			impl.deleteNode(element);
			setDirty(true);
		}
	}

	@Override
	public void deleteAllEdges(GraphModelElement element) {
		// Each edge goes through deleteEdge, so the tree is marked dirty once per edge; a node
		// without edges changes nothing.
		for (Edge edge : element.getEdges()) {
			deleteEdge((GraphModelEdge) edge);
		}
	}

	@Override
	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		// The tree is marked dirty even if no such edge existed.
		impl.deleteEdge(source, target);
		setDirty(true);
	}

	@Override
	public void deleteEdge(GraphModelEdge edge) {
		deleteEdge(edge.getSourceElement(), edge.getTargetElement());
	}

	/**
	 * A node leads to one node above it, the root leads nowhere and no cycle is made.
	 */
	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target) {
		// Checks, in order: no self loop, the source is not the root, the source has no children,
		// and the target is not an ancestor of the source. For example, a drag that starts at the
		// root fails at the second check whatever the target.
		return source != target && source.canHaveSuccessor(target) && source.getChildCount() == 0 && !target.ancestorOf(source);
	}

	@Override
	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType) {
		// The edge type is ignored, so every edge follows the same rules.
		return canBeConnected(source, target);
	}

	@Override
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		// A refused link returns null instead of adding an edge, and CoreXMLReader's
		// addNodeConnections ignores that result, so links breaking the rules are dropped on load.
		if (!canBeConnected(source, target)) {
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
	 * Passes the messages of the nodes on to the editors; a removed node leaves the tree.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof RemoveMessage) {
			// The message's object is cast to a node, so a RemoveMessage here must name a
			// GraphModelElement; deleteNode ignores one the tree does not hold.
			deleteNode((GraphModelElement) ((RemoveMessage) arg).getObject());
		} else if (arg instanceof EditMessage) {
			// An edit may change a node's title, so observers get a ResizeMessage for the sending
			// node before the edit itself.
			notifyObservers(new ResizeMessage((Resource) o));
		}
		// Every message, including RemoveMessage, is then forwarded unchanged to the tree's
		// observers.
		notifyObservers(arg);
	}
}
