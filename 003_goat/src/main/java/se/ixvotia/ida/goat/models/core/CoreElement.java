package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;

/**
 * An element of the core model, such as a cause or a threat. Models model core elements.
 */
public abstract class CoreElement extends Resource {

	public CoreElement() {
		super();
	}

	public CoreElement(ModelID id) {
		super(id);
	}
}
