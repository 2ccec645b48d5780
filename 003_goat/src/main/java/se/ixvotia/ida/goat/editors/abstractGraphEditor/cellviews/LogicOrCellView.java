package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/**
 * A logical OR gate view, drawn with a plus sign as its symbol.
 */
@SuppressWarnings("serial")
public class LogicOrCellView extends VertexView 
{
	
	public LogicOrCellView() {
		super();
	}

	public LogicOrCellView(Object cell) {
		super(cell);
	}

	/**
	 * The renderer, an anonymous subclass of GateVertexRenderer that
	 * draws the gate symbol.
	 */
	public static transient GateVertexRenderer renderer = new GateVertexRenderer()
	{

		/**
		 * @see GateVertexRenderer#drawGateSymbol
		 */
		@Override
		protected void drawGateSymbol(Graphics2D graphics, int x, int y, int width, int height)
		{
			graphics.drawLine(borderWidth, (width - borderWidth) / 2, width - borderWidth, (width - borderWidth) / 2);
			graphics.drawLine((width - borderWidth) / 2, borderWidth, (width - borderWidth) / 2, width - borderWidth);
		}
		
	};

	/**
	 * Returns the renderer for this cell view.
	 * @return The renderer.
	 */
	@Override
	public CellViewRenderer getRenderer()
	{
		return renderer;
	}

	/**
	 * @see VertexView#getPerimeterPoint
	 */
	@Override 
	public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) 
	{
		return renderer.getPerimeterPoint(this, source, p);
	}

}
