package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.DashedRectCellView;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * A vertex that annotates others, along annotation edges that lead from it.
 */
public abstract class Annotation extends Vertex {

	public Annotation(ModelID id, SGM sgm, Color background) {
		super(id, sgm, background);
		CellViewFactory.setViewClass(attributes, DashedRectCellView.class);
	}
}
