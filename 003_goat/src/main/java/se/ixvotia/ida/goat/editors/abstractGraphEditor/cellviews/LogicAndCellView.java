package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/**
 * A logical AND gate view, drawn with a diagonal cross as its symbol.
 */
@SuppressWarnings("serial")
public class LogicAndCellView extends VertexView 
{
	
	public LogicAndCellView() {
		super();
	}

	public LogicAndCellView(Object cell) {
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
			int x1 = (int)(((width + borderWidth)/2 - ((width - borderWidth)/2) / Math.sqrt(2)));
			int x2 = width - borderWidth - x1;
			graphics.drawLine(x1, x1, x2, x2);
			graphics.drawLine(x2, x1, x1, x2);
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
