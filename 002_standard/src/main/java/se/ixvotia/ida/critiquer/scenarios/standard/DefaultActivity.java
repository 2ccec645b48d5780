/*
 * An activity with no parameters of its own and zero completion time, used as the root of
 * factory-built trees.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import se.ixvotia.ida.critiquer.activities.Activity;

public class DefaultActivity extends Activity {
	private static final long serialVersionUID = 1L;
	private static int numActivities;

	public DefaultActivity(Activity parent) {
		super(parent);
	}

	@Override
	public long calculateTimeToComplete() {
		return 0;
	}
	
	@Override
	public int getNumActivities() {
		// Returns the shared count, then increments it.
		return numActivities++;
	}
	
}
