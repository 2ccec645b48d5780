package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import org.jgraph.graph.GraphConstants;

/**
 * A rectangle view with dashed borders.
 */
@SuppressWarnings("serial")
public class DashedRectCellView extends RectangleView
{

	/**
	 * Creates an empty rectangle view.
	 */
	public DashedRectCellView()
	{
	}

	/**
	 * Creates a rectangle view for the given cell.
	 */
	public DashedRectCellView(Object cell)
	{
		super(cell);
	}
	
	/**
	 * Dashed line pattern.
	 */
	private static final float[] DASHED_LINE = new float[]{4, 4, 4, 4};

	/**
	 * Sets up the dashed border style.
	 * @param graphics The graphics context.
	 */
	@Override
	public void setupGraphicsForDraw(Graphics2D graphics)
	{
        int borderWidth = Math.max(1, Math.round(GraphConstants.getLineWidth(getAllAttributes())));
		graphics.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, DASHED_LINE, 0));
	}

}
