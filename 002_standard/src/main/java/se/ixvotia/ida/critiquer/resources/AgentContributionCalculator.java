package se.ixvotia.ida.critiquer.resources;

import java.io.Serializable;
import java.util.HashMap;

import se.ixvotia.ida.critiquer.activities.Activity;

/** An agent's part in the time of an activity; may update the shared attributes (such as "patients"). */
public interface AgentContributionCalculator<A extends Activity> extends Serializable {
	long perform(A activity, HashMap<String, Integer> attributes);
}
