package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * Leads from a subgoal or gate to one that depends on it.
 */
public class DependenceEdge extends Edge {

	public DependenceEdge(ModelID id, SGM sgm) {
		super(id, sgm);
	}
}
