package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * Information flowing from an output port of one vertex to an input port of another; it is
 * labelled with the two ports.
 */
public class InformationEdge extends Edge {

	private InformationPort sourcePort;
	private InformationPort targetPort;

	public InformationEdge(ModelID id, SGM sgm, Vertex source, Vertex target, InformationPort sourcePort,
			InformationPort targetPort) {
		super(id, sgm);
		setSourceVertex(source);
		setTargetVertex(target);
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
		GraphConstants.setLineColor(attributes, Color.blue);
	}

	public InformationPort getSourcePort() {
		return sourcePort;
	}

	public InformationPort getTargetPort() {
		return targetPort;
	}

	@Override
	public String getTitle() {
		return sourcePort.getTitle() + " \u2192 " + targetPort.getTitle();
	}
}
