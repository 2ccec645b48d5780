/*
 * A CoreElement subclass adding nothing; both constructors simply defer upward.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A consequence.
 */
public class Consequence extends CoreElement {

	public Consequence() {
		super();
	}

	public Consequence(ModelID id) {
		super(id);
	}
}
