package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.LogicOrCellView;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * Reached when one of the vertices it depends on is.
 */
public class Or extends Operator {

	public Or(ModelID id, SGM sgm) {
		super(id, sgm, LogicOrCellView.class);
	}
}
