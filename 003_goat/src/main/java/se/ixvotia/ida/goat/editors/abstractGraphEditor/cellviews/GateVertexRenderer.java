/*
 * Paints a gate vertex as a circle sized to the smaller side of its bounds and leaves the symbol
 * inside to subclasses. It also gives edges their end point on that circle rather than on the
 * bounding box.
 */
package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.AbstractCellView;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

import se.ixvotia.ida.goat.main.GOATUtilities;

/**
 * Renders a logic gate: a circle with the gate's symbol inside.
 */
@SuppressWarnings("serial")
public abstract class GateVertexRenderer extends VertexRenderer {

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// The smaller side less one keeps the outline's right and bottom pixels inside the
		// component, so a 40 by 30 vertex gets a 29-pixel circle at its top left.
		int d = Math.min(getWidth(), getHeight()) - 1;
		g2.setStroke(new BasicStroke(Math.max(1, borderWidth)));
		if (isOpaque()) {
			g2.setColor(getBackground());
			g2.fillOval(0, 0, d, d);
		}
		g2.setColor(bordercolor != null ? bordercolor : getForeground());
		g2.drawOval(0, 0, d, d);
		drawGateSymbol(g2, 0, 0, d, d);
		if (selected) {
			paintSelectionBorder(g);
		}
	}

	/**
	 * Draws the gate's symbol within the circle of the given bounds.
	 */
	protected abstract void drawGateSymbol(Graphics2D graphics, int x, int y, int width, int height);

	@Override
	public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p) {
		Rectangle2D b = view.getBounds();
		if (source == null) {
			source = AbstractCellView.getCenterPoint(view);
		}
		// This is the same smaller-side circle as in paint, in graph coordinates, so edges end on
		// the drawn outline. The crossing nearest p is returned, or source if the segment misses
		// the circle.
		double d = Math.min(b.getWidth(), b.getHeight());
		return GOATUtilities.getPerimeterPoint(new Ellipse2D.Double(b.getX(), b.getY(), d, d), source.getX(), source.getY(), p.getX(), p.getY());
	}
}
