package se.ixvotia.ida.goat.models.core;

import java.util.Collection;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;

/**
 * A model of a core element in a role.
 */
public class Model extends Resource {

	/**
	 * Creates the model and associates it with the element it models.
	 * @param id the identifier; a new one is generated if null
	 * @param element the modelled core element, or null
	 */
	public Model(ModelID id, CoreElement element, ModelRole role, String title) {
		super(id);
		setTitle(title);
		if (element != null) {
			Repository.current().addModelFor(element.getIdentifier(), getIdentifier(), role);
		}
	}

	/**
	 * @return the elements of the model, or null if it has none
	 */
	public Collection<ModelElement> getElements() {
		return null;
	}

	/**
	 * @return the element of the model with the given identifier, or null
	 */
	public ModelElement getElement(ModelID id) {
		return null;
	}
}
