/*
 * Base of the And and Or gates: a white vertex fixed at 30 by 30, with no autosize and no
 * resizing. It is drawn by the cell view its subclass passes in, and constructing it adds it to
 * the SGM.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * A logical gate between subgoals.
 */
public abstract class Operator extends Vertex {

	public Operator(ModelID id, SGM sgm, Class<? extends CellView> view) {
		super(id, sgm, Color.white);
		removeProperty(AUTOSIZE);
		CellViewFactory.setViewClass(attributes, view);
		GraphConstants.setSizeable(attributes, false);
		setGOATBounds(new Rectangle2D.Double(0, 0, 30, 30));
		sgm.addNode(this);
	}
}
