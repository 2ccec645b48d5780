package se.ixvotia.ida.goat.models;

/**
 * A part of a model, such as a node or an edge of a graph model.
 */
public abstract class ModelElement extends Resource {

	public ModelElement(ModelID id) {
		super(id);
	}

	/**
	 * @return the resource this element stands for, or null
	 */
	public Resource getResource() {
		return null;
	}

	/**
	 * @return the type of the resource this element stands for, or null
	 */
	public String getResourceType() {
		return null;
	}
}
