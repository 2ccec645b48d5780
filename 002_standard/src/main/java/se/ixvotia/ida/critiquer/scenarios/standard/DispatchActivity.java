/*
 * Models travel to a destination; the time is the slowest assigned agent's dispatch time from each
 * agent's perform call.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashSet;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityUtils;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter.Type;
import se.ixvotia.ida.critiquer.resources.Agent;

public class DispatchActivity extends Activity {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every dispatch activity, so getNumActivities hands out 0, 1, 2 and so on.
	 */
	private static int numActivities = 0;

	public DispatchActivity(Activity parent) {
		super("Dispatch activity", parent);
	}
	
	@Override
	public void addDefaultParams() {
		super.addDefaultParams();
		addParam(new LocationParameter(Type.ORIG_LOC, "starting location", this));
		addParam(new LocationParameter(Type.DEST_LOC, "destination", this));
	}

	@Override
	public long calculateTimeToComplete() {
		HashSet<Agent> agents = ActivityUtils.getMainAgentParameter(this).getValue();
		long timeToComplete = 0;
		// An empty agent set leaves the result at 0. With speeds 150 and 140 and the 45 km
		// calculator, the times are 18 and 19, so the result is 19.
		for (Agent agent : agents) {
			try {
				timeToComplete = Math.max(timeToComplete, agent.perform(DispatchActivity.class, this, null));
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		}
		return timeToComplete;
	}
	
	@Override
	public int getNumActivities() {
		return numActivities++;
	}

}
