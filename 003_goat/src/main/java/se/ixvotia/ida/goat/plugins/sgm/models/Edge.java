/*
 * Common base of the SGM's edge kinds; its endpoint setters narrow the parent's source and target
 * setters so they take only vertices.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * An edge between two vertices of an SGM.
 */
public abstract class Edge extends GraphModelEdge {

	public Edge(ModelID id, SGM sgm) {
		super(id, sgm);
	}

	public void setSourceVertex(Vertex vertex) {
		setSourceElement(vertex);
	}

	public void setTargetVertex(Vertex vertex) {
		setTargetElement(vertex);
	}
}
