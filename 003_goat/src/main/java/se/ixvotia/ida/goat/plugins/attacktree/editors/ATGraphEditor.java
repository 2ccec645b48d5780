package se.ixvotia.ida.goat.plugins.attacktree.editors;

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
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.plugins.attacktree.models.ATNode;
import se.ixvotia.ida.goat.plugins.attacktree.models.And;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTree;
import se.ixvotia.ida.goat.plugins.attacktree.models.Or;

/**
 * The graph editor of an attack tree. Its popup menu adds security activities, threats and
 * And/Or gates through the "Add to AttackTree" window; threats and security activities can also
 * be dragged in from the tree.
 */
public class ATGraphEditor extends AbstractGraphEditor<AttackTree> {

	public ATGraphEditor() {
		graph.setMarqueeHandler(new GoatGraph.ConnectMarqueeHandler(this));
	}

	@Override
	public void openModel(Resource element) {
		if (!(element instanceof AttackTree)) {
			throw new UnsupportedModelException();
		}
		openModel((AttackTree) element);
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
		menu.add(new AbstractAction("Add to AttackTree...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				ImportThreatWindow.instance().openDialog(ATGraphEditor.this, new ResourceTemplateAction("Add to AttackTree", ATGraphEditor.this, ctx,
						Threat.class, SecurityActivity.class, And.class, Or.class));
			}
		});
		return menu;
	}

	@Override
	public boolean canImportResource(Resource r) {
		return r instanceof Threat || r instanceof SecurityActivity;
	}

	/**
	 * Places the gate, or a new node for the threat or security activity, at the context's point.
	 */
	@Override
	public boolean importResource(Resource r, GraphEditorCommandContext ctx) {
		GraphModelElement node = (r instanceof GraphModelElement) ? (GraphModelElement) r : new ATNode(model, r);
		Rectangle2D.Double bounds = node.getGOATBounds();
		node.setGOATBounds(new Rectangle2D.Double(ctx.where.getX(), ctx.where.getY(), bounds.getWidth(), bounds.getHeight()));
		return true;
	}
}
