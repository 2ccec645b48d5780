package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.EllipseCellView;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * The root of an SGM: the goal that the model is about, annotating the vertex that reaches it.
 */
public class Root extends Annotation {

	public Root(ModelID id, SGM sgm) {
		super(id, sgm, new Color(255, 230, 180));
		CellViewFactory.setViewClass(attributes, EllipseCellView.class);
		setGOATBounds(new Rectangle2D.Double(200, 20, 120, 26));
		sgm.addNode(this);
	}
}
