package se.ixvotia.ida.goat.models;

import org.jgrapht.EdgeFactory;
import org.jgrapht.graph.ListenableDirectedGraph;

/**
 * A directed multigraph that tells its listeners of added and removed vertices and edges.
 */
public class ListenableDirectedMultiGraph<V, E> extends ListenableDirectedGraph<V, E> {

	private static final long serialVersionUID = -2440453867006329447L;

	public ListenableDirectedMultiGraph(EdgeFactory<V, E> ef) {
		super(new DefaultDirectedMultiGraph<V, E>(ef));
	}
}
