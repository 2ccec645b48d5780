/*
 * Holds a directed association from coreElement1 to coreElement2 in a CoreElementRole. It keeps
 * identifiers rather than the elements themselves, and its fields cannot be changed after
 * construction.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * An association from one core element to another in a role.
 */
public class CoreElementAssociation {

	private ModelID coreElement1;
	private ModelID coreElement2;
	private CoreElementRole role;

	public CoreElementAssociation(ModelID coreElement1, ModelID coreElement2, CoreElementRole role) {
		this.coreElement1 = coreElement1;
		this.coreElement2 = coreElement2;
		this.role = role;
	}

	public ModelID getCoreElement1() {
		return coreElement1;
	}

	public ModelID getCoreElement2() {
		return coreElement2;
	}

	public CoreElementRole getCoreElementRole() {
		return role;
	}
}
