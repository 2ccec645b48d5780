package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;

import se.ixvotia.ida.goat.models.ListenableDirectedMultiGraph;

/**
 * The graph a graph editor shows: the graph of the open model, or an empty one.
 */
public class EditorGraphModel {

	private ListenableDirectedMultiGraph<GraphCell, Edge> graph;

	/**
	 * @param graph the model's graph, or null for an empty graph
	 */
	public EditorGraphModel(ListenableDirectedMultiGraph<GraphCell, Edge> graph) {
		this.graph = (graph != null) ? graph : new ListenableDirectedMultiGraph<GraphCell, Edge>((source, target) -> null);
	}

	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph() {
		return graph;
	}
}
