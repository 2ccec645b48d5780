/*
 * Observer message announcing an added search result; the result itself is attached afterwards
 * through setSingleResult and stays null until then.
 */
package se.ixvotia.ida.goat.models.messages;

import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.Resource;

/**
 * A search result was added.
 */
public class AddSearchMessage extends ObserverMessage {

	private SingleSearchResult singleResult;

	public AddSearchMessage(Resource object) {
		super(object);
	}

	public SingleSearchResult getSingleResult() {
		return singleResult;
	}

	public void setSingleResult(SingleSearchResult singleResult) {
		this.singleResult = singleResult;
	}
}
