package se.ixvotia.ida.critiquer.activities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import se.ixvotia.ida.critiquer.activities.parameters.ActivityParameter;
import se.ixvotia.ida.critiquer.resources.Agent;

public abstract class Activity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private ArrayList<Activity> children = new ArrayList<>();
	ArrayList<ActivityParameter<?>> params = new ArrayList<>();
	private ArrayList<ActivityUpdateListener> privateUpdateListeners = new ArrayList<>();
	long timeToComplete;

	public Activity(String name, Activity parent) {
		this.name = name != null ? name : "Activity " + getNumActivities();
		if (parent != null) {
			parent.children.add(this);
		}
		addDefaultParams();
	}

	public Activity(Activity parent) {
		this(null, parent);
	}

	/** Adds the parameters every activity of this class has; the base adds the main agent parameter. */
	public void addDefaultParams() {
		addParam(new ActivityParameter<HashSet<Agent>>(this, ActivityUtils.MAIN_AGENT_PARAMETER, new HashSet<>()));
	}

	public void addParam(ActivityParameter<?> param) {
		params.add(param);
	}

	public void addPrivateUpdateListener(ActivityUpdateListener listener) {
		privateUpdateListeners.add(listener);
	}

	/** Called by a parameter of this activity when its value is set. */
	public void parameterChanged(ActivityParameter<?> param) {
		for (ActivityUpdateListener listener : privateUpdateListeners) {
			listener.activityUpdated(this, param);
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<Activity> getChildren() {
		return children;
	}

	/** The time to complete as last worked out by a mission time updater. */
	public long getTimeToComplete() {
		return timeToComplete;
	}

	public abstract long calculateTimeToComplete();

	/** Counts the activities of the class, for naming them. */
	public abstract int getNumActivities();
}
