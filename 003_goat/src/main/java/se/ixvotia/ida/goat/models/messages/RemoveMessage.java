/*
 * Observer message for a removed resource; attack tree nodes delete themselves on it.
 */
package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.models.Resource;

/**
 * A resource was removed.
 */
public class RemoveMessage extends ObserverMessage {

	public RemoveMessage(Resource object) {
		super(object);
	}
}
