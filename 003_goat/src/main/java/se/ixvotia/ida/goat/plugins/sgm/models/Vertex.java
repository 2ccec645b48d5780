package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.plugins.sgm.SGMProperties;

/**
 * A node of an SGM. Information flows between the ports of vertices along information edges.
 */
public abstract class Vertex extends GraphModelElement {

	public Vertex(ModelID id, SGM sgm, Color background) {
		super(id, sgm);
		setProperty(SGMProperties.STEREOTYPES, "");
		GraphConstants.setOpaque(attributes, true);
		GraphConstants.setBackground(attributes, background);
		GraphConstants.setForeground(attributes, Color.black);
		GraphConstants.setBorderColor(attributes, Color.black);
		GraphConstants.setEditable(attributes, false);
	}

	/**
	 * @return the ports that information comes in by
	 */
	public Collection<InputPort> getInputPorts() {
		return new ArrayList<InputPort>();
	}

	/**
	 * @return the ports that information goes out by
	 */
	public Collection<OutputPort> getOutputPorts() {
		return new ArrayList<OutputPort>();
	}
}
