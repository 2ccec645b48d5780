/*
 * Core element for security activities; attack trees draw them as rectangles.
 */
package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A security activity.
 */
public class SecurityActivity extends CoreElement {

	public SecurityActivity() {
		super();
	}

	public SecurityActivity(ModelID id) {
		super(id);
	}
}
