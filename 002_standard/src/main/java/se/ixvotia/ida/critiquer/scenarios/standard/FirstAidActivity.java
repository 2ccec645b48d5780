/*
 * Models first aid for a chosen number of injured. The assigned agents work the injured off in
 * rounds, and all of them share one count of remaining patients.
 */
package se.ixvotia.ida.critiquer.scenarios.standard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityUtils;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter;
import se.ixvotia.ida.critiquer.activities.parameters.LocationParameter.Type;
import se.ixvotia.ida.critiquer.activities.parameters.NumberSelectionParameter;
import se.ixvotia.ida.critiquer.resources.Agent;

public class FirstAidActivity extends Activity {
	private static final long serialVersionUID = 1L;
	private static int numActivities;

	public FirstAidActivity(Activity parent) {
		super("First aid activity", parent);
	}
	
	@Override
	public void addDefaultParams() {
		super.addDefaultParams();
		// Number of injured
		Vector<Integer> numbers = new Vector<>();
		for (int i = 0; i < 10; i++) {
			numbers.add(i);
		}
		// Choices run from 0 to 9 with a default of 0, so a new activity takes no time until a
		// count is picked.
		NumberSelectionParameter injuredSelector = new NumberSelectionParameter(this, "number injured", numbers, 0);
		addPrivateUpdateListener(ActivityUtils.createMissionTimeUpdater(injuredSelector));
		addParam(injuredSelector);
		
		addParam(new LocationParameter(Type.STATIC_LOC, "Accident location", this));
	}

	@Override
	public long calculateTimeToComplete() {
		long totalTime = 0, timeForRound = 0;
		HashMap<String, Integer> attributes = new HashMap<>();
		attributes.put("patients", getInjured());
		HashSet<Agent> agents = ActivityUtils.getMainAgentParameter(this).getValue();
		// Without agents nothing lowers the count, so the loop below would never end; 0 is
		// returned first.
		if (agents.isEmpty()) {
			return totalTime;
		}
		// In each round every agent's calculator lowers the shared count, and the round lasts as
		// long as its slowest agent. Round times are summed. For one agent with capacity 4 and
		// time 15 on 5 patients, the first round takes 15 and leaves 1, the second takes 15 and
		// leaves 0, for a total of 30.
		while (attributes.get("patients") > 0) {
			timeForRound = 0;
			for (Agent agent : agents) {
				timeForRound = Math.max(timeForRound,
						agent.perform(FirstAidActivity.class, this, attributes));
				// Stops mid-round once no patients remain, so the remaining agents add no time.
				if (attributes.get("patients") <= 0) {
					break;
				}
			}
			totalTime += timeForRound;
		}
		return totalTime;
	}
	
	public int getInjured() {
		// The name must match the one given in addDefaultParams.
		NumberSelectionParameter numberSelector = ActivityUtils.getParamByClassAndName(this, NumberSelectionParameter.class, "number injured");
		return numberSelector.getValue();
	}
	
	@Override
	public int getNumActivities() {
		return numActivities++;
	}
}
