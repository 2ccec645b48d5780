package se.ixvotia.ida.goat.plugins.category.models;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.core.CoreElement;

/**
 * A category of core elements. Categories are ordered by parentof and childof associations.
 */
public class Category extends CoreElement {

	public Category() {
		super();
	}

	public Category(ModelID id) {
		super(id);
	}
}
