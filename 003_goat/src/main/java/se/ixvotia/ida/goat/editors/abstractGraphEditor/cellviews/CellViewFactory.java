package se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.VertexView;

import se.ixvotia.ida.goat.main.Debugging;

/**
 * This class is a cell view factory which sets the view
 * to an actual set class (defined with its atributes). 
 */
public class CellViewFactory extends DefaultCellViewFactory
{
	/**
	 * Used by the JDK.
	 */
	private static final long serialVersionUID = -7668570596575147901L;
	
	/**
	 * The key to be used in the attributes map.
	 */
	private static final String VIEW_CLASS_KEY = "viewClassKey";

	/**
	 * Sets the view class to be used by the factory.
	 */
	public final static void setViewClass(AttributeMap viewAttribute, Class<? extends CellView> viewClass) {
		  viewAttribute.put(VIEW_CLASS_KEY, viewClass);
	}
	
	/**
	 * @see DefaultCellViewFactory#createVertexView
	 */
	@Override
	protected VertexView createVertexView(Object v) {
		try {
			GraphCell cell = (GraphCell)v;
			Class<?> viewClass = (Class<?>)cell.getAttributes().get(VIEW_CLASS_KEY);
			VertexView view = (VertexView)viewClass.newInstance();
			view.setCell(v);
			return view;
		} catch (InstantiationException e) {
			Debugging.internalError(e);
		} catch (IllegalAccessException e) {
			Debugging.internalError(e);
		}
		return super.createVertexView(v);
	}

}
