import java.util.HashSet;

import se.ixvotia.ida.critiquer.activities.Activity;
import se.ixvotia.ida.critiquer.activities.ActivityUtils;
import se.ixvotia.ida.critiquer.activities.parameters.NumberSelectionParameter;
import se.ixvotia.ida.critiquer.resources.Agent;
import se.ixvotia.ida.critiquer.scenarios.standard.StandardActivityFactory;
import se.ixvotia.ida.critiquer.scenarios.standard.StandardAgentFactory;

// Example: does the host's part (the critiquer's own window is not rebuilt). Gets the agent structure, asks the
// factory for an activity type through its dialog, assigns the named agents to every sub-activity, sets
// "number injured" where there is one, and prints each sub-activity's time to complete.
// Arguments: the number injured, then the names of the agents to assign. Try: 5 "Ambulans 1" "Helikopter 1" "Polisbil 1"
public class StandardExample {
	public static void main(String[] args) {
		HashSet<Agent> assigned = new HashSet<>();
		for (int i = 1; i < args.length; i++) {
			Agent agent = find(StandardAgentFactory.getAgentStructure(), args[i]);
			if (agent == null) {
				System.out.println("No agent named " + args[i]);
				System.exit(1);
			}
			assigned.add(agent);
		}
		Activity mission = new StandardActivityFactory().selectActivityType(null);
		if (mission == null) {
			System.out.println("No activity type chosen");
			System.exit(0);
		}
		for (Activity activity : mission.getChildren()) {
			ActivityUtils.getMainAgentParameter(activity).getValue().addAll(assigned);
			NumberSelectionParameter injured = ActivityUtils.getParamByClassAndName(activity,
					NumberSelectionParameter.class, "number injured");
			try {
				if (injured != null) {
					injured.setValue(Integer.parseInt(args[0]));
				}
				System.out.println(activity.getName() + ": " + activity.calculateTimeToComplete() + " minutes");
			} catch (UnsupportedOperationException e) {
				System.out.println(activity.getName() + ": " + e.getMessage());
			}
		}
		System.exit(0);
	}

	private static Agent find(Agent agent, String name) {
		if (agent.getName().equals(name)) {
			return agent;
		}
		for (Agent child : agent.getChildren()) {
			Agent found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
