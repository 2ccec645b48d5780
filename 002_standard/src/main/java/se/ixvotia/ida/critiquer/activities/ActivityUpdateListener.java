package se.ixvotia.ida.critiquer.activities;

import java.io.Serializable;

import se.ixvotia.ida.critiquer.activities.parameters.ActivityParameter;

/** Told when a parameter of the activity it is added to has been set. */
public interface ActivityUpdateListener extends Serializable {
	void activityUpdated(Activity activity, ActivityParameter<?> changed);
}
