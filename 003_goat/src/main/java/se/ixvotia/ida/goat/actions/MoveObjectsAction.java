package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.AbstractGraphEditor;
import se.ixvotia.ida.goat.models.GraphModelElement;

/**
 * Moves the nodes among the given cells by dx, dy, no further than the graph's top and left.
 * A node locked to one that is moved moves with it, once.
 */
public class MoveObjectsAction extends AbstractAction {

	private static final long serialVersionUID = -1560339637870627343L;
	private AbstractGraphEditor<?> editor;
	private Object[] cells;
	private int dx;
	private int dy;

	public MoveObjectsAction(AbstractGraphEditor<?> editor, Object[] cells, int dx, int dy) {
		super("Move");
		this.editor = editor;
		this.cells = cells;
		this.dx = dx;
		this.dy = dy;
	}

	public void actionPerformed(ActionEvent e) {
		ArrayList<GraphModelElement> moved = new ArrayList<GraphModelElement>();
		for (Object cell : cells) {
			if (cell instanceof GraphModelElement && !moved.contains(cell)) {
				GraphModelElement node = (GraphModelElement) cell;
				Rectangle2D bounds = node.getGOATBounds();
				editor.moveNode(node, Math.max(0, bounds.getX() + dx), Math.max(0, bounds.getY() + dy));
				moved.add(node);
				moved.addAll(node.getLocks());
			}
		}
	}
}
