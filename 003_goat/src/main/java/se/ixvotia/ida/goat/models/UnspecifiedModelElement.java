package se.ixvotia.ida.goat.models;

/**
 * Stands for a model element whose type is not known.
 */
public class UnspecifiedModelElement extends ModelElement {

	public UnspecifiedModelElement(ModelID id) {
		super(id);
	}
}
