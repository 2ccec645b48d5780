package se.ixvotia.ida.goat.models;

/**
 * A model that models a core element in a role.
 */
public class ModelAssociation {

	private ModelID element;
	private ModelID model;
	private ModelRole role;

	public ModelAssociation(ModelID element, ModelID model, ModelRole role) {
		this.element = element;
		this.model = model;
		this.role = role;
	}

	public ModelID getModelledElement() {
		return element;
	}

	public ModelID getModel() {
		return model;
	}

	public ModelRole getRole() {
		return role;
	}
}
