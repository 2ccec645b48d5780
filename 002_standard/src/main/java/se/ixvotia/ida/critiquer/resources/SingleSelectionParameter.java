package se.ixvotia.ida.critiquer.resources;

import java.util.Vector;

/** An agent's value chosen among the given ones. */
public class SingleSelectionParameter<T> extends ParameterInAgent<T> {
	private static final long serialVersionUID = 1L;
	public final Vector<T> choices;

	public SingleSelectionParameter(String name, Agent agent, Vector<T> choices, T initial) {
		super(name, initial);
		this.choices = choices;
	}
}
