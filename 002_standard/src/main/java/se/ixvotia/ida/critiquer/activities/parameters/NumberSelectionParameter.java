/*
 * An integer activity parameter that also carries the list of numbers it may take. The initial
 * value goes straight to the base constructor, so setting it notifies no listener.
 */
package se.ixvotia.ida.critiquer.activities.parameters;

import java.util.Vector;

import se.ixvotia.ida.critiquer.activities.Activity;

/** A number chosen among the given ones. */
public class NumberSelectionParameter extends ActivityParameter<Integer> {
	private static final long serialVersionUID = 1L;
	public final Vector<Integer> numbers;

	public NumberSelectionParameter(Activity activity, String name, Vector<Integer> numbers, int initial) {
		super(activity, name, initial);
		this.numbers = numbers;
	}
}
