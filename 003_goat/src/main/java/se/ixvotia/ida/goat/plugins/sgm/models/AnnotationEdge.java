package se.ixvotia.ida.goat.plugins.sgm.models;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A dashed line from an annotation to the vertex it annotates.
 */
public class AnnotationEdge extends Edge {

	public AnnotationEdge(ModelID id, SGM sgm) {
		super(id, sgm);
		GraphConstants.setDashPattern(attributes, new float[] { 4, 4 });
		GraphConstants.setLineEnd(attributes, GraphConstants.ARROW_NONE);
	}
}
