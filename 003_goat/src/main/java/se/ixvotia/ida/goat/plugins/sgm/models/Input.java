package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.ActorView;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * Information that comes into the modelled element from outside, by one of the input ports of
 * its ports model (the link); in the SGM it goes out to the subgoals by the vertex's output port.
 */
public class Input extends Vertex {

	private ModelID link;
	private OutputPort port;

	public Input(ModelID id, SGM sgm, ModelID link, OutputPort port) {
		super(id, sgm, new Color(218, 218, 255));
		this.link = link;
		this.port = port;
		setTitle(port.getTitle());
		removeProperty(AUTOSIZE);
		CellViewFactory.setViewClass(attributes, ActorView.class);
		setGOATBounds(new Rectangle2D.Double(0, 0, 100, 50));
		sgm.addNode(this);
	}

	public ModelID getLink() {
		return link;
	}

	@Override
	public Collection<OutputPort> getOutputPorts() {
		ArrayList<OutputPort> ports = new ArrayList<OutputPort>();
		ports.add(port);
		return ports;
	}
}
