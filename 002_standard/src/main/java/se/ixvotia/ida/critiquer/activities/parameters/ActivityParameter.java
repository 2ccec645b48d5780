/*
 * Holds one named value of an activity and reports each change back to that activity, which passes
 * it to its update listeners.
 */
package se.ixvotia.ida.critiquer.activities.parameters;

import java.io.Serializable;

import se.ixvotia.ida.critiquer.activities.Activity;

/** A named value of an activity. */
public class ActivityParameter<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private Activity activity;
	private String name;
	private T value;

	public ActivityParameter(Activity activity, String name, T value) {
		this.activity = activity;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	/**
	 * The value is stored before notifying, so listeners see the new value. Changing the object
	 * that getValue returns, as is done with the agent set, notifies no one.
	 */
	public void setValue(T value) {
		this.value = value;
		activity.parameterChanged(this);
	}
}
