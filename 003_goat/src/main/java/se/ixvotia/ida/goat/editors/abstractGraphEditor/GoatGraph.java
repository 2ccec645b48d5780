package se.ixvotia.ida.goat.editors.abstractGraphEditor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;

import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.SecurityGraphModel;

/**
 * The graph component of the graph editors. Cells are moved and sized by the mouse; edges are
 * made by dragging from a node's port, the square at its centre, to another node (see
 * ConnectMarqueeHandler), and are neither cloned, disconnected nor edited in place.
 */
public class GoatGraph extends JGraph {

	private static final long serialVersionUID = -4271190330125931284L;

	public GoatGraph(GraphModel model) {
		super(model);
		setAntiAliased(true);
		setCloneable(false);
		setConnectable(false);
		setDisconnectable(false);
		setEditable(false);
		setPortsVisible(true);
		setGridVisible(true);
		setGridEnabled(true);
		// no offscreen image: the model's messages refresh the views before jgraph's own, which left old cells drawn
		setDoubleBuffered(false);
		// the font the nodes are drawn in, which autosize measures
		setFont(GraphConstants.DEFAULTFONT);
	}

	/**
	 * Connects two nodes of an editor's model when the mouse is dragged from the port of a node
	 * that can start an edge to a node it can be connected to.
	 */
	public static class ConnectMarqueeHandler extends BasicMarqueeHandler {

		private AbstractGraphEditor<?> editor;
		private GraphModelElement start;
		private Point2D current;

		public ConnectMarqueeHandler(AbstractGraphEditor<?> editor) {
			this.editor = editor;
		}

		/**
		 * @return the node whose port is at the point, if it can start an edge
		 */
		private GraphModelElement getStartAt(Point2D point) {
			PortView port = editor.getGraph().getPortViewAt(point.getX(), point.getY());
			Object node = (port == null) ? null : port.getParentView().getCell();
			return (node instanceof GraphModelElement && editor.viableStart((GraphModelElement) node)) ? (GraphModelElement) node : null;
		}

		@Override
		public boolean isForceMarqueeEvent(MouseEvent e) {
			return e.getButton() == MouseEvent.BUTTON1 && getStartAt(e.getPoint()) != null || super.isForceMarqueeEvent(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			start = (e.getButton() == MouseEvent.BUTTON1) ? getStartAt(e.getPoint()) : null;
			if (start != null) {
				current = e.getPoint();
				e.consume();
			} else {
				super.mousePressed(e);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (start != null) {
				current = e.getPoint();
				editor.getGraph().repaint();
				e.consume();
			} else {
				super.mouseDragged(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (start != null) {
				SecurityGraphModel model = editor.getModel();
				GraphModelElement target = editor.getEditorNodeAt(e.getPoint());
				if (target != null && model.canBeConnected(start, target)) {
					model.addElementEdge(start, target);
				}
				start = null;
				editor.getGraph().repaint();
				e.consume();
			} else {
				super.mouseReleased(e);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			editor.getGraph().setCursor(getStartAt(e.getPoint()) != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
			super.mouseMoved(e);
		}

		/**
		 * Draws the edge being made.
		 */
		@Override
		public void paint(JGraph graph, Graphics g) {
			super.paint(graph, g);
			if (start != null && current != null) {
				Rectangle2D from = graph.toScreen((Rectangle2D) graph.getCellBounds(start).clone());
				g.setColor(Color.black);
				g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) current.getX(), (int) current.getY());
			}
		}
	}
}
