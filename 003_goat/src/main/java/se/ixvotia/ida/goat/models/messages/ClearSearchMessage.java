package se.ixvotia.ida.goat.models.messages;

/**
 * The search results were cleared.
 */
public class ClearSearchMessage extends ObserverMessage {

	public ClearSearchMessage() {
		super(null);
	}
}
