package se.ixvotia.ida.goat.plugins.sgm.models;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.ActorView;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.cellviews.CellViewFactory;
import se.ixvotia.ida.goat.models.ModelID;

/**
 * Information that leaves the modelled element, by one of the output ports of its ports model
 * (the link); in the SGM it comes in from the subgoals by the vertex's input port.
 */
public class Output extends Vertex {

	private ModelID link;
	private InputPort port;

	public Output(ModelID id, SGM sgm, ModelID link, InputPort port) {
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
	public Collection<InputPort> getInputPorts() {
		ArrayList<InputPort> ports = new ArrayList<InputPort>();
		ports.add(port);
		return ports;
	}
}
