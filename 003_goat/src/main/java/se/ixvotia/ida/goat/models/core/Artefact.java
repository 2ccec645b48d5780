package se.ixvotia.ida.goat.models.core;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRole;

/**
 * A model whose content has a MIME type.
 */
public class Artefact extends Model {

	public Artefact(ModelID id, CoreElement element, ModelRole role, String title) {
		super(id, element, role, title);
	}

	/**
	 * @return the MIME type of the content, or null
	 */
	public String getMimeType() {
		return null;
	}
}
