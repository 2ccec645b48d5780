package se.ixvotia.ida.goat.models;

/**
 * Links a model element to a core element or to a model.
 */
public class ModelElementAssociation {

	private ModelID modelID;
	private ModelID modelElementID;

	public ModelElementAssociation(ModelID modelID, ModelID modelElementID) {
		this.modelID = modelID;
		this.modelElementID = modelElementID;
	}

	public ModelID getModelID() {
		return modelID;
	}

	public ModelID getModelElementID() {
		return modelElementID;
	}
}
