/*
 * A CoreElement subclass that adds nothing; both constructors defer upward.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A cause.
 */
public class Cause extends CoreElement {

	public Cause() {
		super();
	}

	public Cause(ModelID id) {
		super(id);
	}
}
