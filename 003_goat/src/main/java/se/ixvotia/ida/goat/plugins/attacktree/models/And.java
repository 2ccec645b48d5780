package se.ixvotia.ida.goat.plugins.attacktree.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.LogicAndCellView;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * A gate of an attack tree: the node above it is reached through all of the nodes that lead to it.
 */
public class And extends GraphModelElement {

	public And(AttackTree tree) {
		this(null, tree);
	}

	public And(ModelID id, AttackTree tree) {
		super(id, tree);
		removeProperty(AUTOSIZE);
		CellViewFactory.setViewClass(attributes, LogicAndCellView.class);
		GraphConstants.setOpaque(attributes, true);
		GraphConstants.setBackground(attributes, Color.white);
		GraphConstants.setBorderColor(attributes, Color.black);
		GraphConstants.setSizeable(attributes, false);
		setGOATBounds(new Rectangle2D.Double(0, 0, 30, 30));
		tree.addNode(this);
	}
}
