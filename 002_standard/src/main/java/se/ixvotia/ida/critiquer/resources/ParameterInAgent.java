/*
 * A named value of an agent, fixed at construction. It has no setter and no link back to its
 * agent.
 */
package se.ixvotia.ida.critiquer.resources;

import java.io.Serializable;

/** A named value of an agent. */
public class ParameterInAgent<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private T value;

	public ParameterInAgent(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}
}
