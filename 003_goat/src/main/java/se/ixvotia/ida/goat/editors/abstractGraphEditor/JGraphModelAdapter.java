package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.undo.UndoableEdit;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgrapht.event.GraphEdgeChangeEvent;
import org.jgrapht.event.GraphListener;
import org.jgrapht.event.GraphVertexChangeEvent;

import se.ixvotia.ida.goat.models.GraphModelElement;

/**
 * The jgraph model of a graph editor. It holds the model's own nodes and edges as its cells and
 * follows the model's graph as nodes and edges are added and removed. Each node's only child is
 * its port. Moving a node moves the nodes it is locked to, and the new bounds go into the node.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class JGraphModelAdapter extends DefaultGraphModel implements GraphListener<GraphCell, Edge> {

	public JGraphModelAdapter(EditorGraphModel model) {
		for (GraphCell vertex : model.getGraph().vertexSet()) {
			insert(new Object[] { vertex }, null, null, null, null);
		}
		for (Edge edge : model.getGraph().edgeSet()) {
			insertEdge(edge);
		}
		model.getGraph().addGraphListener(this);
	}

	private void insertEdge(Edge edge) {
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, edge.getSource(), edge.getTarget());
		insert(new Object[] { edge }, null, cs, null, null);
	}

	@Override
	public void vertexAdded(GraphVertexChangeEvent<GraphCell> e) {
		insert(new Object[] { e.getVertex() }, null, null, null, null);
	}

	@Override
	public void vertexRemoved(GraphVertexChangeEvent<GraphCell> e) {
		remove(new Object[] { e.getVertex(), ((GraphModelElement) e.getVertex()).getDefaultPort() });
	}

	@Override
	public void edgeAdded(GraphEdgeChangeEvent<GraphCell, Edge> e) {
		insertEdge(e.getEdge());
	}

	@Override
	public void edgeRemoved(GraphEdgeChangeEvent<GraphCell, Edge> e) {
		remove(new Object[] { e.getEdge() });
	}

	@Override
	public int getChildCount(Object parent) {
		return (parent instanceof GraphModelElement) ? 1 : super.getChildCount(parent);
	}

	@Override
	public Object getChild(Object parent, int index) {
		return (parent instanceof GraphModelElement) ? ((GraphModelElement) parent).getDefaultPort() : super.getChild(parent, index);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof GraphModelElement) {
			return (child == ((GraphModelElement) parent).getDefaultPort()) ? 0 : -1;
		}
		return super.getIndexOfChild(parent, child);
	}

	/**
	 * Moves the nodes locked to a moved node by as much.
	 */
	@Override
	public void edit(Map attributes, ConnectionSet cs, ParentMap pm, UndoableEdit[] edits) {
		if (attributes != null) {
			Map nested = new Hashtable(attributes);
			for (Object cell : attributes.keySet()) {
				Rectangle2D to = GraphConstants.getBounds((Map) attributes.get(cell));
				if (to != null && cell instanceof GraphModelElement) {
					Rectangle2D from = GraphConstants.getBounds(((GraphModelElement) cell).getAttributes());
					for (GraphModelElement other : ((GraphModelElement) cell).getLocks()) {
						Rectangle2D b = GraphConstants.getBounds(other.getAttributes());
						if (!nested.containsKey(other) && from != null && b != null) {
							AttributeMap map = new AttributeMap();
							GraphConstants.setBounds(map, new Rectangle2D.Double(b.getX() + to.getX() - from.getX(),
									b.getY() + to.getY() - from.getY(), b.getWidth(), b.getHeight()));
							nested.put(other, map);
						}
					}
				}
			}
			attributes = nested;
		}
		super.edit(attributes, cs, pm, edits);
	}

	/**
	 * Keeps the bounds that an edit gives a node in the node's own bounds.
	 */
	@Override
	protected Map handleAttributes(Map attributes) {
		Map undo = super.handleAttributes(attributes);
		if (attributes != null) {
			for (Object cell : attributes.keySet()) {
				if (cell instanceof GraphModelElement && GraphConstants.getBounds((Map) attributes.get(cell)) != null) {
					Rectangle2D b = GraphConstants.getBounds(((GraphModelElement) cell).getAttributes());
					((GraphModelElement) cell).setGOATBounds(new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
				}
			}
		}
		return undo;
	}
}
