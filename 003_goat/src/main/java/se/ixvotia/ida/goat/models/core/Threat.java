/*
 * Core element that an attack tree models as its root.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A threat.
 */
public class Threat extends CoreElement {

	public Threat() {
		super();
	}

	public Threat(ModelID id) {
		super(id);
	}
}
