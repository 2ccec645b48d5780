package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A round rectangle view.
 */
@SuppressWarnings("serial")
public class RoundRectView extends ShapeCellView {

    /**
     * Create an empty round rectangle view.
     */
    public RoundRectView() {}

    /**
     * Create a round rectangle view for the given cell.
     * @param cell The cell.
     */
    public RoundRectView(Object cell) {
	super(cell);
    }

    /**
     * Previous size of the round rectangle.
     */
    private Dimension lastSize = new Dimension(0, 0);
    /**
     * The round rectangle of the previous size.
     */
    private RoundRectangle2D lastRectangle = new RoundRectangle2D.Double(0, 0, 0, 0, 0, 0);

    /**
     * Returns the round rectangle shape for the current bounds.
     */
    @Override
    public Shape getShape() {
	Rectangle2D bounds = getBounds();
	if (bounds.getWidth() != lastSize.getWidth() || bounds.getHeight() != lastSize.getHeight()) {
	    lastRectangle = new RoundRectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight(), 14, 14);
	    lastSize.setSize(bounds.getWidth(), bounds.getHeight());
	}
	return lastRectangle;
    }
}
