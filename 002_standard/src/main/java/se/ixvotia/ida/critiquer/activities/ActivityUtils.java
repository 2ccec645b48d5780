package se.ixvotia.ida.critiquer.activities;

import java.util.HashSet;

import se.ixvotia.ida.critiquer.activities.parameters.ActivityParameter;
import se.ixvotia.ida.critiquer.activities.parameters.NumberSelectionParameter;
import se.ixvotia.ida.critiquer.resources.Agent;

public class ActivityUtils {
	public static final String MAIN_AGENT_PARAMETER = "agents";

	@SuppressWarnings("unchecked")
	public static ActivityParameter<HashSet<Agent>> getMainAgentParameter(Activity activity) {
		return getParamByClassAndName(activity, ActivityParameter.class, MAIN_AGENT_PARAMETER);
	}

	/** The activity's parameter of that class and name, or null. */
	public static <T> T getParamByClassAndName(Activity activity, Class<T> paramClass, String name) {
		for (ActivityParameter<?> param : activity.params) {
			if (paramClass.isInstance(param) && param.getName().equals(name)) {
				return paramClass.cast(param);
			}
		}
		return null;
	}

	/** Works the activity's time to complete out anew whenever the given parameter is set. */
	public static ActivityUpdateListener createMissionTimeUpdater(NumberSelectionParameter param) {
		return (activity, changed) -> {
			if (changed == param) {
				activity.timeToComplete = activity.calculateTimeToComplete();
			}
		};
	}
}
