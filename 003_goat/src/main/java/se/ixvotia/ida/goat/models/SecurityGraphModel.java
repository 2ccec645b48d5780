package se.ixvotia.ida.goat.models;

import java.util.Collection;
import java.util.Set;

import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;

/**
 * A model that is a graph of GraphModelElements joined by GraphModelEdges, shown by the graph editors.
 * The models delegate most of it to a GraphModelImplementation.
 */
public interface SecurityGraphModel {

	public ListenableDirectedMultiGraph<GraphCell, Edge> getGraph();

	public void addNode(GraphModelElement element);

	public boolean hasNode(ModelElement element);

	public boolean hasNode(ModelID element);

	public ModelElement getElement(ModelID id);

	public Collection<ModelElement> getElements();

	public boolean canDeleteNode(GraphModelElement element);

	public void deleteNode(GraphModelElement element);

	public void deleteAllEdges(GraphModelElement element);

	public void deleteEdge(GraphModelElement source, GraphModelElement target);

	public void deleteEdge(GraphModelEdge edge);

	public boolean canBeConnected(GraphModelElement source, GraphModelElement target);

	public boolean canBeConnected(GraphModelElement source, GraphModelElement target, Class<? extends GraphModelEdge> edgeType);

	/**
	 * Connects source to target.
	 * @return the new edge, or null if they were not connected
	 */
	public GraphModelEdge addElementEdge(GraphModelElement source, GraphModelElement target);

	public Set<Edge> incomingEdgesOf(GraphModelElement element);

	public Set<Edge> incomingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes);

	public Set<Edge> outgoingEdgesOf(GraphModelElement element);

	public Set<Edge> outgoingEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes);

	public Set<Edge> getEdgesOf(GraphModelElement element);

	public Set<Edge> getEdgesOf(GraphModelElement element, Class<? extends GraphModelEdge>[] edgeTypes);
}
