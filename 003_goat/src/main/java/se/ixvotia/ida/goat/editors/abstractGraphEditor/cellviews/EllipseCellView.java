package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * An ellipse view.
 */
@SuppressWarnings("serial")
public class EllipseCellView extends ShapeCellView {

    /**
     * Create an empty ellipse view.
     */
    public EllipseCellView() {}

    /**
     * Create an ellipse view for the given cell.
     * @param cell The cell.
     */
    public EllipseCellView(Object cell) {
	super(cell);
    }

    /**
     * Previous size of the ellipse.
     */
    private Dimension lastSize = new Dimension(0, 0);
    /**
     * Previous shape of the ellipse.
     */
    private Shape lastShape = new Ellipse2D.Double(0, 0, 0, 0);

    /**
     * Returns the ellipse shape for the current bounds.
     */
    @Override
    public Shape getShape() {
	Rectangle2D bounds = getBounds();
	if (bounds.getWidth() != lastSize.getWidth() || bounds.getHeight() != lastSize.getHeight()) {
	    lastShape = new Ellipse2D.Double(0, 0, bounds.getWidth(), bounds.getHeight());
	    lastSize.setSize(bounds.getWidth(), bounds.getHeight());
	}
	return lastShape;
    }

}
