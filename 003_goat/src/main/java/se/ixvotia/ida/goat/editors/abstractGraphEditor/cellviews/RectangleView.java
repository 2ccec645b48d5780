package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A rectangle view.
 */
@SuppressWarnings("serial")
public class RectangleView extends ShapeCellView
{

	/**
	 * Creates an empty rectangle view.
	 */
	public RectangleView()
	{
	}

	/**
	 * Creates a rectangle view for the given cell.
	 */
	public RectangleView(Object cell)
	{
		super(cell);
	}

	/**
	 * The rectangle shape. We simply choose 100x100
	 * pixels as it doesn't matter anyway.
	 */
	private final static Rectangle rectangle = new Rectangle(0, 0, 100, 100);

	/**
	 * Returns the rectangular shape.
	 */
	@Override
	public Shape getShape()
	{
		return rectangle;
	}

}
