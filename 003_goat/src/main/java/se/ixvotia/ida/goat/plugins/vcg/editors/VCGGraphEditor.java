package se.ixvotia.ida.goat.plugins.vcg.editors;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import se.ixvotia.ida.goat.actions.ResourceTemplateAction;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.AbstractGraphEditor;
import se.ixvotia.ida.goat.editors.abstractGraphEditor.GoatGraph;
import se.ixvotia.ida.goat.exceptions.UnsupportedModelException;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.plugins.vcg.models.SimpleNode;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;

/**
 * The graph editor of a VCG. Its popup menu adds causes, vulnerabilities and conjunctions
 * through the "Add to VCG" window; causes and vulnerabilities can also be dragged in from the tree.
 */
public class VCGGraphEditor extends AbstractGraphEditor<VCG> {

	public VCGGraphEditor() {
		graph.setMarqueeHandler(new GoatGraph.ConnectMarqueeHandler(this));
		// the composed editor's split goes back to the preferred sizes whenever it shows other
		// properties, and a graph preferred wider than the room left would hide them
		jspGraphPane.setPreferredSize(new Dimension(200, 200));
	}

	@Override
	public void openModel(Resource element) {
		if (!(element instanceof VCG)) {
			throw new UnsupportedModelException();
		}
		openModel((VCG) element);
		for (ModelElement node : model.getElements()) {
			correctWidth((GraphModelElement) node);
		}
	}

	@Override
	public boolean viableStart(GraphModelElement node) {
		return node.canHaveSuccessor(null);
	}

	@Override
	protected JPopupMenu getPopupMenuFor(final GraphEditorCommandContext ctx, JPopupMenu menu) {
		menu.add(new AbstractAction("Add to VCG...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				ImportCauseWindow.instance().openDialog(VCGGraphEditor.this, new ResourceTemplateAction("Add to VCG", VCGGraphEditor.this, ctx,
						Cause.class, Vulnerability.class, ConjunctionNode.class));
			}
		});
		return menu;
	}

	@Override
	public boolean canImportResource(Resource r) {
		return r instanceof Cause || r instanceof Vulnerability;
	}

	/**
	 * Places the node, or a new node for the cause or vulnerability, at the context's point.
	 */
	@Override
	public boolean importResource(Resource r, GraphEditorCommandContext ctx) {
		GraphModelElement node = (r instanceof GraphModelElement) ? (GraphModelElement) r : new SimpleNode(model, r);
		Rectangle2D.Double bounds = node.getGOATBounds();
		node.setGOATBounds(new Rectangle2D.Double(ctx.where.getX(), ctx.where.getY(), bounds.getWidth(), bounds.getHeight()));
		return true;
	}
}
