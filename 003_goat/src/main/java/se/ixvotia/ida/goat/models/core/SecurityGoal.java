/*
 * Core element for security goals; the attack tree import tree drops their branch.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A security goal.
 */
public class SecurityGoal extends CoreElement {

	public SecurityGoal() {
		super();
	}

	public SecurityGoal(ModelID id) {
		super(id);
	}
}
