/*
 * Keeps a graph model's nodes and edges in a ListenableDirectedMultiGraph whose edge factory
 * builds each GraphModelEdge between the default ports of the two nodes, so callers only pass the
 * endpoints. Lookups scan the vertices and then the edges. Deleting an edge or node also removes
 * it from the current Repository, and a node's edges and locks are cleared before the node goes.
 * The edge queries return new sets, empty for a node not in the graph.
 */
package se.ixvotia.ida.goat.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;

import se.ixvotia.ida.goat.main.Repository;

/**
 * The nodes and edges of a graph model, kept in a listenable jgrapht graph that the graph
 * editors show. A node or edge taken out of the graph leaves the repository too.
 */
public class GraphModelImplementation {

	private SecurityGraphModel model;
	private ListenableDirectedMultiGraph<GraphCell, Edge> graph;

	public GraphModelImplementation(SecurityGraphModel model) {
		this.model = model;
		// The factory casts both endpoints to GraphModelElement. It reads this.model when an edge
		// is made, so that field must be set first, as it is on the line above.
		graph = new ListenableDirectedMultiGraph<GraphCell, Edge>((source, target) -> new GraphModelEdge(this.model,
				((GraphModelElement) source).getDefaultPort(), ((GraphModelElement) target).getDefaultPort()));
	}

	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return graph;
	}

	public void addNode(GraphModelElement element) {
		graph.addVertex(element);
	}

	public boolean hasNode(ModelElement element) {
		// The instanceof test comes first, so a ModelElement that is not a GraphCell gives false
		// instead of failing the cast.
		return element instanceof GraphCell && graph.containsVertex((GraphCell) element);
	}

	public boolean hasNode(ModelID id) {
		return getElement(id) != null;
	}

	/**
	 * @return the node or edge with the identifier, or null
	 */
	public ModelElement getElement(ModelID id) {
		// A linear search. ModelID equality compares both UUID and version, so an id with another
		// version finds nothing.
		for (GraphCell cell : graph.vertexSet()) {
			if (((ModelElement) cell).getIdentifier().equals(id)) {
				return (ModelElement) cell;
			}
		}
		for (Edge edge : graph.edgeSet()) {
			if (((ModelElement) edge).getIdentifier().equals(id)) {
				return (ModelElement) edge;
			}
		}
		return null;
	}

	public Collection<ModelElement> getNodes() {
		ArrayList<ModelElement> nodes = new ArrayList<ModelElement>();
		for (GraphCell cell : graph.vertexSet()) {
			nodes.add((ModelElement) cell);
		}
		return nodes;
	}

	/**
	 * Connects the two nodes with a new edge.
	 */
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target) {
		return (GraphModelEdge) graph.addEdge(source, target);
	}

	/**
	 * @return an edge from source to target, or null
	 */
	public GraphModelEdge getEdge(GraphModelElement source, GraphModelElement target) {
		// If more than one edge joins the pair, only one is returned, so deleteEdge removes at
		// most one edge per call.
		return (GraphModelEdge) graph.getEdge(source, target);
	}

	public void deleteEdge(GraphModelElement source, GraphModelElement target) {
		GraphModelEdge edge = getEdge(source, target);
		if (edge != null) {
			removeEdge(edge);
		}
	}

	private void removeEdge(Edge edge) {
		graph.removeEdge(edge);
		// The edge leaves the graph first, then the repository, so both stop holding it.
		Repository.current().remove(((GraphModelEdge) edge).getIdentifier());
	}

	public void deleteNode(GraphModelElement element) {
		if (graph.containsVertex(element)) {
			// getEdgesOf returns a copy, so removing edges inside this loop does not change the
			// set being iterated.
			for (Edge edge : getEdgesOf(element)) {
				removeEdge(edge);
			}
			// getLocks is a copy too; setLockedTo(other, false) removes the lock on both sides, so
			// no other node still lists this one.
			for (GraphModelElement other : element.getLocks()) {
				element.setLockedTo(other, false);
			}
			graph.removeVertex(element);
			Repository.current().remove(element.getIdentifier());
		}
	}

	public Set<Edge> incomingEdgesOf(GraphModelElement element) {
		// A copy is returned so callers can remove edges while walking it.
		return graph.containsVertex(element) ? new HashSet<Edge>(graph.incomingEdgesOf(element)) : new HashSet<Edge>();
	}

	public Set<Edge> outgoingEdgesOf(GraphModelElement element) {
		return graph.containsVertex(element) ? new HashSet<Edge>(graph.outgoingEdgesOf(element)) : new HashSet<Edge>();
	}

	public Set<Edge> getEdgesOf(GraphModelElement element) {
		return graph.containsVertex(element) ? new HashSet<Edge>(graph.edgesOf(element)) : new HashSet<Edge>();
	}
}
