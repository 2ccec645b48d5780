/*
 * Specializes the shared graph editor for SGM models. Opening a model also corrects the width of
 * each graph element. The popup menu depends on the selection: with exactly two vertices selected
 * it offers only information-edge actions; otherwise it offers new gates and notes, plus inputs
 * and outputs built from the ports models of the SGM's core element. Each menu item places its new
 * vertex through importResource, the same path a core element dropped on the graph takes.
 */
package se.ixvotia.ida.goat.plugins.sgm.editors;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.AbstractGraphEditor;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.GoatGraph;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.plugins.sgm.actions.AddInformationEdgeAction;
import se.ixvotia.ida.goat.plugins.sgm.models.And;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.Input;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.Note;
import se.ixvotia.ida.goat.plugins.sgm.models.Or;
import se.ixvotia.ida.goat.plugins.sgm.models.Output;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;
import se.ixvotia.ida.goat.plugins.sgm.models.Vertex;

/**
 * The graph editor of an SGM. Core elements dragged in from the tree become subgoals; the popup
 * menu adds gates, notes, and inputs and outputs for the ports of the modelled element, and joins
 * two selected vertices with an information edge. Dragging from a vertex to another joins them
 * with a dependence edge, or an annotation edge if one is an annotation.
 */
public class SGMGraphEditor extends AbstractGraphEditor<SGM> {

	public SGMGraphEditor() {
		// ConnectMarqueeHandler lets the user drag edges between cells, and viableStart returning
		// true lets a drag start from any element.
		graph.setMarqueeHandler(new GoatGraph.ConnectMarqueeHandler(this));
		jspGraphPane.setPreferredSize(new Dimension(200, 200));
	}

	@Override
	public void openModel(Resource element) {
		if (!(element instanceof SGM)) {
			throw new UnsupportedModelException();
		}
		// The base class's typed openModel loads the model first; width correction then runs over
		// its graph elements.
		openModel((SGM) element);
		for (ModelElement e : model.getElements()) {
			if (e instanceof GraphModelElement) {
				correctWidth((GraphModelElement) e);
			}
		}
	}

	@Override
	public boolean viableStart(GraphModelElement node) {
		return true;
	}

	/**
	 * The Supplier defers building the vertex until the item is chosen, so showing the menu builds
	 * none.
	 */
	private JMenuItem add(String label, final GraphEditorCommandContext ctx, final Supplier<Vertex> vertex) {
		return new JMenuItem(new AbstractAction(label) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				importResource(vertex.get(), ctx);
			}
		});
	}

	@Override
	protected JPopupMenu getPopupMenuFor(final GraphEditorCommandContext ctx, JPopupMenu menu) {
		Object[] cells = graph.getSelectionCells();
		if (cells.length == 2 && cells[0] instanceof Vertex && cells[1] instanceof Vertex) {
			// Both directions are tried, so two selected vertices offer up to two actions, one for
			// each direction the model allows.
			for (int i = 0; i < 2; i++) {
				Vertex source = (Vertex) cells[i];
				Vertex target = (Vertex) cells[1 - i];
				if (model.canBeConnected(source, target, InformationEdge.class)) {
					menu.add(new AddInformationEdgeAction(this, source, target, ctx.getScreenPosition()));
				}
			}
			// With two vertices selected the menu holds only these actions, possibly none.
			return menu;
		}
		menu.add(add("Add And", ctx, () -> new And(null, model)));
		menu.add(add("Add Or", ctx, () -> new Or(null, model)));
		menu.add(add("Add note", ctx, () -> new Note(null, model)));
		JMenu inputs = new JMenu("Add input");
		JMenu outputs = new JMenu("Add output");
		// With no core element for this SGM, both submenus stay empty.
		CoreElement element = Repository.current().getCoreElementFor(model.getIdentifier());
		if (element != null) {
			for (PortsModel ports : Repository.current().getModelsFor(element.getIdentifier(), PortsModel.class)) {
				for (InputPort port : ports.getInputPorts()) {
					// An input keeps the element port's identifier and gets a new OutputPort with
					// the same title; outputs mirror this with a new InputPort.
					inputs.add(add(port.getTitle(), ctx, () -> new Input(null, model, port.getIdentifier(), new OutputPort(null, port.getTitle()))));
				}
				for (OutputPort port : ports.getOutputPorts()) {
					outputs.add(add(port.getTitle(), ctx, () -> new Output(null, model, port.getIdentifier(), new InputPort(null, port.getTitle()))));
				}
			}
		}
		// Empty submenus are shown disabled rather than hidden.
		inputs.setEnabled(inputs.getItemCount() > 0);
		outputs.setEnabled(outputs.getItemCount() > 0);
		menu.add(inputs);
		menu.add(outputs);
		return menu;
	}

	@Override
	public boolean canImportResource(Resource r) {
		// Any CoreElement may be dropped; menu vertices call importResource directly without this
		// check.
		return r instanceof CoreElement;
	}

	/**
	 * Places the vertex, or a new subgoal for the core element, at the context's point.
	 */
	@Override
	public boolean importResource(Resource r, GraphEditorCommandContext ctx) {
		// A vertex is placed as it is, and any other core element becomes a new subgoal; the node
		// then moves to the drop point keeping its size, so a 30 by 30 node dropped at (100, 50)
		// ends with bounds (100, 50, 30, 30).
		GraphModelElement node = (r instanceof GraphModelElement) ? (GraphModelElement) r : model.addSubgoal((CoreElement) r);
		Rectangle2D.Double bounds = node.getGOATBounds();
		node.setGOATBounds(new Rectangle2D.Double(ctx.where.getX(), ctx.where.getY(), bounds.getWidth(), bounds.getHeight()));
		// Every import reports success.
		return true;
	}
}
