package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.models.Resource;

/**
 * The size of a node of a graph model may have to follow a change of it.
 */
public class ResizeMessage extends ObserverMessage {

	public ResizeMessage(Resource object) {
		super(object);
	}
}
