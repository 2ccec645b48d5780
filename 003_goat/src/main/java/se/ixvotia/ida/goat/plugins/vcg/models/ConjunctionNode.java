/*
 * A VCG node drawn with the logic-AND view on a white fill with a black border. It removes the
 * AUTOSIZE property and marks itself not sizeable, keeps 30 by 30 bounds, and adds itself to the
 * VCG when built.
 */
package se.ixvotia.ida.goat.plugins.vcg.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.LogicAndCellView;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * A node of a VCG that joins causes: what it leads to needs all of its predecessors.
 */
public class ConjunctionNode extends GraphModelElement {

	public ConjunctionNode(VCG vcg) {
		this(null, vcg);
	}

	public ConjunctionNode(ModelID id, VCG vcg) {
		super(id, vcg);
		removeProperty(AUTOSIZE);
		CellViewFactory.setViewClass(attributes, LogicAndCellView.class);
		GraphConstants.setOpaque(attributes, true);
		GraphConstants.setBackground(attributes, Color.white);
		GraphConstants.setBorderColor(attributes, Color.black);
		GraphConstants.setSizeable(attributes, false);
		setGOATBounds(new Rectangle2D.Double(0, 0, 30, 30));
		// This is done last, after the attributes are set; VCG.addNode also makes the VCG observe
		// this node.
		vcg.addNode(this);
	}
}
