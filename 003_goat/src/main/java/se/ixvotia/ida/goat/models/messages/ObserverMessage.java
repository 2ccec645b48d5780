package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.models.Resource;

/**
 * What observers of resources and repositories are told.
 */
public class ObserverMessage {

	private Resource object;

	public ObserverMessage(Resource object) {
		this.object = object;
	}

	/**
	 * @return the resource the message is about
	 */
	public Resource getObject() {
		return object;
	}
}
