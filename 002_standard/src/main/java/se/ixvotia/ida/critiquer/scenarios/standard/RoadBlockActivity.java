/*
 * Models setting up road blocks, which finish as soon as the quickest assigned agent is ready.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashSet;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityUtils;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter.Type;
import se.ixvotia.ida.critiquer.resources.Agent;

public class RoadBlockActivity extends Activity {
	private static final long serialVersionUID = 1L;
	private static int numActivities;

	public RoadBlockActivity(Activity parent) {
		super("Block roads", parent);
	}
	
	@Override
	public void addDefaultParams() {
		super.addDefaultParams();
		addParam(new LocationParameter(Type.STATIC_LOC, "road block location", this));
	}

	@Override
	public long calculateTimeToComplete() {
		HashSet<Agent> agents = ActivityUtils.getMainAgentParameter(this).getValue();
		// Long.MAX_VALUE marks that no agent has reported yet; it becomes 0 at the end when the
		// set is empty or every agent failed.
		long timeToComplete = Long.MAX_VALUE;
		for (Agent agent : agents) {
			try {
				// Two police units with times 15 and 20 give 15.
				timeToComplete = Math.min(timeToComplete, agent.perform(RoadBlockActivity.class, this, null));
			} catch (UnsupportedOperationException e) {
				System.err.println(e.getMessage());
			}
		}
		return timeToComplete == Long.MAX_VALUE ? 0 : timeToComplete;
	}

	@Override
	public int getNumActivities() {
		return numActivities++;
	}
}
