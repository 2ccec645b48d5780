/*
 * Observer message announcing an added resource, which it carries.
 */
package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.models.Resource;

/**
 * A resource was added.
 */
public class AddMessage extends ObserverMessage {

	public AddMessage(Resource object) {
		super(object);
	}
}
