/*
 * Observer message for an edited resource; attack trees turn it into resizing.
 */
package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.models.Resource;

/**
 * A resource was changed.
 */
public class EditMessage extends ObserverMessage {

	public EditMessage(Resource object) {
		super(object);
	}
}
