package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.LogicAndCellView;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * Reached when all the vertices it depends on are.
 */
public class And extends Operator {

	public And(ModelID id, SGM sgm) {
		super(id, sgm, LogicAndCellView.class);
	}
}
