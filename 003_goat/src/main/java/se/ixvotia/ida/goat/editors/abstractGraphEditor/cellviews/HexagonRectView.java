package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A hexagon-shaped view.
 */
@SuppressWarnings("serial")
public class HexagonRectView extends ShapeCellView {

    /**
     * Create an empty hexagon view.
     */
    public HexagonRectView() {}

    /**
     * Create a hexagon view for the given cell.
     * @param cell The cell.
     */
    public HexagonRectView(Object cell) {
	super(cell);
    }

    /**
     * Previous size of the hexagon.
     */
    private Dimension lastSize = null;
    /**
     * The hexagon of the previous size.
     */
    private Shape lastPoly = null;

    /**
     * Returns the hexagon shape for the given bounds.
     */
    @Override
    public Shape getShape() {
	Rectangle2D bounds = getBounds();
	int w = (int) bounds.getWidth();
	int h = (int) bounds.getHeight();
	int s = h / 4;
	if (lastSize == null || lastSize.width != w || lastSize.height != h) {
	    // The hexagon is only rebuilt when the size has changed.
	    if (lastSize == null)
		lastSize = new Dimension();
	    lastSize.width = w;
	    lastSize.height = h;
	    lastPoly = new Polygon(new int[] { 0, s, w - s, w, w - s, s }, new int[] { h / 2, 0, 0, h / 2, h, h }, 6);
	}
	return lastPoly;
    }

}
