/*
 * A JGraphT directed graph whose edges come from an edge factory; all storage and graph operations
 * are inherited from the base class.
 */
package se.ixvotia.ida.goat.models;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.graph.AbstractBaseGraph;
import org.jgrapht.graph.ClassBasedEdgeFactory;

/**
 * Directed graph that allows multiple edges between the same vertices and loops.
 */
public class DefaultDirectedMultiGraph<V,E> extends AbstractBaseGraph<V,E>
    implements DirectedGraph<V,E>
{
    private static final long serialVersionUID = 3544953246956466230L;

    public DefaultDirectedMultiGraph(Class<? extends E> edgeClass)
    {
        this(new ClassBasedEdgeFactory<V, E>(edgeClass));
    }

    public DefaultDirectedMultiGraph(EdgeFactory<V, E> ef)
    {
        // The two true flags enable parallel edges and self-loops.
        super(ef, true, true);
    }
    
}
