/*
 * Drives the attack tree editor end to end, in the main window that MainWindowTest starts once for
 * this class. Before each test the repository is replaced through the New menu item. A test makes
 * a threat, creates its attack tree through the tree's popup, and opens it. Then it uses synthetic
 * mouse and key events and the import window on the graph, and checks the model after each step.
 * UI work goes through run and call, and waitFor polls for changes that show up later.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.ixvotia.ida.goat.main.GraphEditorTest.center;
import static se.ixvotia.ida.goat.main.GraphEditorTest.graph;
import static se.ixvotia.ida.goat.main.GraphEditorTest.key;
import static se.ixvotia.ida.goat.main.GraphEditorTest.mouse;
import static se.ixvotia.ida.goat.main.GraphEditorTest.popup;
import static se.ixvotia.ida.goat.main.MainWindowTest.answer;
import static se.ixvotia.ida.goat.main.MainWindowTest.call;
import static se.ixvotia.ida.goat.main.MainWindowTest.click;
import static se.ixvotia.ida.goat.main.MainWindowTest.clickInto;
import static se.ixvotia.ida.goat.main.MainWindowTest.coreElement;
import static se.ixvotia.ida.goat.main.MainWindowTest.find;
import static se.ixvotia.ida.goat.main.MainWindowTest.menuItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.popupItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.run;
import static se.ixvotia.ida.goat.main.MainWindowTest.waitFor;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.GoatGraph;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.plugins.attacktree.editors.ImportThreatWindow;
import se.ixvotia.ida.goat.plugins.attacktree.models.And;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTree;
import se.ixvotia.ida.goat.plugins.attacktree.models.Or;

/**
 * The attack tree and its graph editor, from the program's start, driven through the tree,
 * the editor's mouse, keys and popup menu, and the "Add to AttackTree" window.
 */
class AttackTreeEditorTest {

	@TempDir
	static File store;

	@BeforeAll
	static void start() throws Exception {
		MainWindowTest.store = store;
		MainWindowTest.start();
	}

	@BeforeEach
	void newRepository() throws Exception {
		// The dirty flag is cleared first, so New starts over regardless of the previous test's
		// unsaved changes.
		run(() -> {
			Repository.current().setDirty(false);
			menuItem("New").doClick();
		});
	}

	/** Tree popup New model… on a new threat, then Open. */
	private static AttackTree newAttackTree() throws Exception {
		// The popup is then looked up by the label "Data theft:1*".
		run(() -> new Threat().setTitle("Data theft"));
		// answer presses the item and handles the dialog it opens, whose only text field gets the
		// model's name.
		answer(() -> popupItem("Data theft:1*", "New model").doClick(), d -> {
			find(d, JTextField.class, f -> true).setText("How data is stolen");
			click(d, "OK");
		});
		run(() -> popupItem("How data is stolen:1*", "Open").doClick());
		// The model is taken from the repository by the threat's identifier; in a fresh repository
		// this threat has exactly one attack tree, hence get(0).
		return call(() -> Repository.current().getModelsFor(coreElement("Data theft").getIdentifier(), AttackTree.class).get(0));
	}

	private static ImportThreatWindow addToAttackTree(GoatGraph g, Point p) throws Exception {
		popup(g, p, "Add to AttackTree...");
		// The window is fetched after the popup item opens it; later calls in a test get the same
		// instance, which is why their results can be ignored.
		return call(ImportThreatWindow::instance);
	}

	private static JTextField field(ImportThreatWindow w, String label) {
		// A field matches when its own container holds a label with exactly that text.
		return find(w, JTextField.class, f -> find(f.getParent(), JLabel.class, l -> label.equals(l.getText())) != null);
	}

	/** The node of the tree with the title, or of the class. */
	private static GraphModelElement node(AttackTree tree, Object titleOrClass) {
		// The first element matching the title or the class is returned, or null if none does.
		// Gates are looked up by class, since the test never gives them a title.
		for (Object e : tree.getElements())
			if (titleOrClass.equals(((GraphModelElement) e).getTitle()) || titleOrClass.equals(e.getClass()))
				return (GraphModelElement) e;
		return null;
	}

	@Test
	void newAttackTreeOfAThreatOpensInItsGraphEditor() throws Exception {
		AttackTree tree = newAttackTree();
		GoatGraph g = graph();
		GraphModelElement root = node(tree, "Data theft");
		// A new tree holds only its root, the node standing for the threat.
		assertEquals(1, tree.getElements().size());
		// center turns the node's bounds into screen coordinates, and the hit test there must
		// return the root itself.
		assertEquals(root, call(() -> g.getFirstCellForLocation(center(g, root).x, center(g, root).y)));
	}

	@Test
	void addActivityGatesAndThreatsThenConnectMoveAndDelete() throws Exception {
		AttackTree tree = newAttackTree();
		GoatGraph g = graph();
		GraphModelElement root = node(tree, "Data theft");
		// The popup is at (30, 120), and the new activity must cover (31, 121), just inside that
		// point.
		ImportThreatWindow w = addToAttackTree(g, new Point(30, 120));
		run(() -> {
			field(w, "Name:").setText("Input validation");
			click(w, "New activity");
			click(w, "Import selected");
		});
		// The node appears some time after the click, so it is polled for.
		waitFor(() -> node(tree, "Input validation") != null);
		GraphModelElement activity = node(tree, "Input validation");
		assertTrue(activity.getResource() instanceof SecurityActivity);
		assertTrue(call(() -> g.getCellBounds(activity).contains(31, 121)), "at the popup's point");

		// Same window as w, so its return value is not needed.
		addToAttackTree(g, new Point(60, 80));
		run(() -> click(w, "New And Gate"));
		addToAttackTree(g, new Point(160, 80));
		run(() -> click(w, "New Or Gate"));
		GraphModelElement and = node(tree, And.class);
		GraphModelElement or = node(tree, Or.class);

		// a threat that is only on the SVRS, found by a text search in the window
		run(() -> {
			Threat threat = new Threat();
			threat.setTitle("SQL injection");
			// Uploaded to the SVRS and then removed locally, so only the window's search can bring
			// it in.
			SVRSRepository.instance().upload(threat, "", true);
			Repository.current().remove(threat.getIdentifier());
		});
		addToAttackTree(g, new Point(200, 120));
		JTable results = call(() -> find(w, JTable.class, t -> true));
		JTextField search = call(() -> field(w, "Search:"));
		run(() -> search.setText("SQL"));
		// A Robot presses a real Enter key in the field. This checks that Enter searches rather
		// than closing the window.
		Robot robot = clickInto(search);
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		waitFor(() -> results.getRowCount() == 1);
		assertTrue(call(w::isShowing), "Enter in the search field searches and keeps the window open");
		run(() -> {
			results.setRowSelectionInterval(0, 0);
			// A click count of 2 on the selected row imports it.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> node(tree, "SQL injection") != null);
		GraphModelElement injection = node(tree, "SQL injection");
		assertTrue(injection.getResource() instanceof Threat);
		// Root, activity, two gates and the imported threat make five.
		assertEquals(5, tree.getElements().size());

		run(() -> {
			// dragged from the centre of a node to the one above it; not out of the root
			for (GraphModelElement[] edge : new GraphModelElement[][] { { activity, and }, { injection, and }, { and, root }, { root, or } }) {
				mouse(g, MouseEvent.MOUSE_PRESSED, center(g, edge[0]), 1, false);
				mouse(g, MouseEvent.MOUSE_DRAGGED, center(g, edge[1]), 1, false);
				mouse(g, MouseEvent.MOUSE_RELEASED, center(g, edge[1]), 1, false);
			}
		});
		// Of the four drags, only the edge out of the root is refused, so the root has only the
		// And gate before it and the Or gate has none.
		assertEquals(List.of(and), root.getPredecessors());
		assertEquals(2, and.getPredecessors().size());
		assertTrue(or.getPredecessors().isEmpty());

		double x = and.getX();
		run(() -> {
			g.setSelectionCell(and);
			key(g, KeyEvent.VK_RIGHT);
		});
		// key sends Shift with the arrow, which moves the node by 10.
		assertEquals(x + 10, and.getX());

		// The And gate is still selected from the move step.
		run(() -> key(g, KeyEvent.VK_DELETE));
		// Deleting the gate also removes its edge into the root.
		assertFalse(tree.hasNode(and));
		assertTrue(root.getPredecessors().isEmpty());
		run(() -> {
			g.setSelectionCell(root);
			key(g, KeyEvent.VK_DELETE);
		});
		assertTrue(tree.hasNode(root), "the root stays");
	}
}
