/*
 * A pale-yellow annotation titled "Note" that starts at the origin, 100 by 26. Constructing it
 * adds it to the given SGM.
 */
package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import se.ixvotia.ida.goat.models.ModelID;

/**
 * A note on the vertices it annotates.
 */
public class Note extends Annotation {

	public Note(ModelID id, SGM sgm) {
		super(id, sgm, new Color(255, 255, 210));
		setTitle("Note");
		setGOATBounds(new Rectangle2D.Double(0, 0, 100, 26));
		sgm.addNode(this);
	}
}
