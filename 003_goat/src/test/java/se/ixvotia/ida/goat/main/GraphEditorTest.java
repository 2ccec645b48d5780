/*
 * Drives the VCG editor end to end, in the main window that MainWindowTest starts once for the
 * class. Before each test the repository is replaced through New. A test makes a vulnerability,
 * creates and opens its VCG through the tree's popup, and then works the graph. It uses synthetic
 * mouse and key events, the popup menu, the import window and the Print dialog, and checks the
 * model after each step. graph, center, mouse, key and popup are package-level helpers that the
 * attack tree test reuses.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.ixvotia.ida.goat.main.MainWindowTest.answer;
import static se.ixvotia.ida.goat.main.MainWindowTest.call;
import static se.ixvotia.ida.goat.main.MainWindowTest.click;
import static se.ixvotia.ida.goat.main.MainWindowTest.closePopups;
import static se.ixvotia.ida.goat.main.MainWindowTest.coreElement;
import static se.ixvotia.ida.goat.main.MainWindowTest.find;
import static se.ixvotia.ida.goat.main.MainWindowTest.menuItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.popupItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.run;
import static se.ixvotia.ida.goat.main.MainWindowTest.waitFor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.GoatGraph;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.vcg.editors.ImportCauseWindow;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;
import se.ixvotia.ida.goat.ui.JTabbedPaneWithClose;

/**
 * The VCG and its graph editor, from the program's start, driven through the tree, the editor's
 * mouse, keys and popup menu, the "Add to VCG" window and the Print dialog.
 */
class GraphEditorTest {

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

	/** Tree popup New model… › VCG on a new vulnerability, then Open. */
	private static VCG newVCG() throws Exception {
		// Creating the vulnerability puts it in the tree as "Buffer overflow:1*", the label the
		// popup is found by.
		run(() -> new Vulnerability().setTitle("Buffer overflow"));
		answer(() -> popupItem("Buffer overflow:1*", "New model").doClick(), d -> {
			find(d, JTextField.class, f -> true).setText("Why it overflows");
			click(d, "OK");
		});
		run(() -> popupItem("Why it overflows:1*", "Open").doClick());
		// A fresh repository has exactly one VCG for this vulnerability, hence get(0).
		return call(() -> Repository.current().getModelsFor(coreElement("Buffer overflow").getIdentifier(), VCG.class).get(0));
	}

	static GoatGraph graph() throws Exception {
		// The showing graph is the one in the editor tab that is currently selected.
		return call(() -> find(MainWindowTest.window, GoatGraph.class, g -> g.isShowing()));
	}

	static Point center(GoatGraph g, Object cell) {
		// The bounds are cloned first, so nothing toScreen does to its argument reaches the cell's
		// own bounds.
		Rectangle2D b = g.toScreen((Rectangle2D) g.getCellBounds(cell).clone());
		// The casts truncate, so a centre at (75.5, 40.5) becomes (75, 40).
		return new Point((int) b.getCenterX(), (int) b.getCenterY());
	}

	static void mouse(GoatGraph g, int id, Point p, int clicks, boolean right) {
		// A right press sets the BUTTON3 mask and marks the event as a popup trigger; other right
		// events and all left events are not triggers.
		g.dispatchEvent(new MouseEvent(g, id, System.currentTimeMillis(), right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
				p.x, p.y, clicks, right && id == MouseEvent.MOUSE_PRESSED, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	static void key(GoatGraph g, int code) {
		// Every key is sent with Shift held, and with Shift an arrow moves the selection by 10 in
		// the tests below.
		g.dispatchEvent(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** Right-clicks the graph at the point and clicks the item of the popup menu. */
	static void popup(GoatGraph g, Point p, String item) throws Exception {
		run(() -> {
			mouse(g, MouseEvent.MOUSE_PRESSED, p, 1, true);
			// Finds the popup menu that is showing and its item with that exact text.
			JMenuItem menuItem = find(find(null, JPopupMenu.class, m -> m.isShowing()), JMenuItem.class, i -> item.equals(i.getText()));
			// Popups are closed before the click, so the menu does not stay open over whatever the
			// item opens.
			closePopups();
			menuItem.doClick();
		});
	}

	private static ImportCauseWindow addToVCG(GoatGraph g, Point p) throws Exception {
		popup(g, p, "Add to VCG...");
		// Fetched after the popup opens it; later calls get the same instance.
		return call(ImportCauseWindow::instance);
	}

	/** The window's text field labelled so. */
	private static JTextField field(ImportCauseWindow w, String label) {
		// A field matches when its own container holds a label with exactly that text.
		return find(w, JTextField.class, f -> find(f.getParent(), JLabel.class, l -> label.equals(l.getText())) != null);
	}

	private static GraphModelElement node(VCG vcg, String title) {
		// Returns the first node with that title, or null if none has it.
		for (Object e : vcg.getElements())
			if (title.equals(((GraphModelElement) e).getTitle()))
				return (GraphModelElement) e;
		return null;
	}

	@Test
	void newVCGOfAVulnerabilityOpensWithGraphAndProperties() throws Exception {
		VCG vcg = newVCG();
		GoatGraph g = graph();
		GraphModelElement exit = node(vcg, "Buffer overflow");
		// A new VCG holds only its exit node, which stands for the vulnerability.
		assertEquals(1, vcg.getElements().size());
		assertEquals(exit, call(() -> g.getFirstCellForLocation(center(g, exit).x, center(g, exit).y)));
		run(() -> g.setSelectionCell(exit));
		// Four levels up from the graph is a container whose first text field is expected to show
		// the selected node's title.
		assertEquals("Buffer overflow", call(() -> find(g.getParent().getParent().getParent().getParent(), JTextField.class, f -> true).getText()));
	}

	@Test
	void addThroughTheWindowNewAndFromSearchResults() throws Exception {
		VCG vcg = newVCG();
		GoatGraph g = graph();
		// The popup is at (30, 40), and the new cause must cover (31, 41), just inside that point.
		ImportCauseWindow w = addToVCG(g, new Point(30, 40));
		run(() -> {
			field(w, "Name:").setText("Unchecked length");
			click(w, "New cause");
			click(w, "Import selected");
		});
		// The node appears some time after the click, so it is polled for.
		waitFor(() -> node(vcg, "Unchecked length") != null);
		assertTrue(call(() -> g.getCellBounds(node(vcg, "Unchecked length")).contains(31, 41)), "at the popup's point");

		addToVCG(g, new Point(60, 120));
		// Same window instance as w.
		run(() -> click(w, "New conjunction"));
		assertEquals(1, vcg.getElements().stream().filter(e -> e instanceof ConjunctionNode).count());

		// a cause that is only on the SVRS, found by a text search in the window
		run(() -> {
			Cause cause = new Cause();
			cause.setTitle("Stack smashing");
			// Uploaded to the SVRS and then removed locally, so only the window's search can bring
			// it in.
			SVRSRepository.instance().upload(cause, "", true);
			Repository.current().remove(cause.getIdentifier());
		});
		addToVCG(g, new Point(200, 40));
		JTable results = call(() -> find(w, JTable.class, t -> true));
		run(() -> {
			JTextField search = field(w, "Search:");
			search.setText("Stack");
			// Enter is dispatched straight to the field as an event here, not pressed through a
			// Robot.
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		waitFor(() -> results.getRowCount() == 1);
		run(() -> {
			results.setRowSelectionInterval(0, 0);
			// A click count of 2 on the selected row imports it.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		});
		waitFor(() -> node(vcg, "Stack smashing") != null);
		assertTrue(node(vcg, "Stack smashing").getResource() instanceof Cause);
	}

	@Test
	void connectMoveAutosizeLockDeleteAndOpen() throws Exception {
		VCG vcg = newVCG();
		GoatGraph g = graph();
		GraphModelElement exit = node(vcg, "Buffer overflow");
		addToVCG(g, new Point(30, 40));
		run(() -> click(ImportCauseWindow.instance(), "New conjunction"));
		// The window adds exactly one conjunction, so findAny picks that one.
		GraphModelElement and = (GraphModelElement) vcg.getElements().stream().filter(e -> e instanceof ConjunctionNode).findAny().get();
		run(() -> {
			// dragged from the centre of a node to another: from the conjunction, and not out of the exit
			for (GraphModelElement[] edge : new GraphModelElement[][] { { and, exit }, { exit, and } }) {
				mouse(g, MouseEvent.MOUSE_PRESSED, center(g, edge[0]), 1, false);
				mouse(g, MouseEvent.MOUSE_DRAGGED, center(g, edge[1]), 1, false);
				mouse(g, MouseEvent.MOUSE_RELEASED, center(g, edge[1]), 1, false);
			}
		});
		// Of the two drags, only the one out of the conjunction makes an edge.
		assertEquals(List.of(and), exit.getPredecessors());
		assertTrue(and.getPredecessors().isEmpty());

		Rectangle2D.Double before = exit.getGOATBounds();
		run(() -> {
			g.setSelectionCell(exit);
			key(g, KeyEvent.VK_RIGHT);
		});
		// Shift with the right arrow moves the exit node 10 to the right.
		assertEquals(before.getX() + 10, exit.getX());

		popup(g, center(g, exit), "Autosize");
		// After the Autosize item, the exit node's autosize property reads FALSE.
		assertEquals(Boolean.FALSE, exit.getProperty(GraphModelElement.AUTOSIZE));

		// locked together, the conjunction moves with the exit
		run(() -> g.setSelectionCells(new Object[] { exit, and }));
		popup(g, center(g, exit), "Lock");
		// Read after locking, so the check below measures only the effect of the key.
		double andY = and.getY();
		run(() -> {
			g.setSelectionCell(exit);
			key(g, KeyEvent.VK_DOWN);
		});
		// Moving only the exit down by 10 moves the locked conjunction by the same 10.
		assertEquals(andY + 10, and.getY());

		// double-click opens the model of the node's vulnerability: this VCG's tab again
		JTabbedPane tabs = call(() -> find(MainWindowTest.window, JTabbedPaneWithClose.class, t -> true));
		run(() -> {
			// Another tab is selected first, so the title check shows that the double-click
			// switched back.
			tabs.setSelectedIndex(0);
			mouse(g, MouseEvent.MOUSE_CLICKED, center(g, exit), 2, false);
		});
		assertEquals("Why it overflows", call(() -> tabs.getTitleAt(tabs.getSelectedIndex())));

		run(() -> {
			g.setSelectionCell(and);
			key(g, KeyEvent.VK_DELETE);
		});
		// Deleting the conjunction also removes its edge to the exit and ends the lock between
		// them.
		assertFalse(vcg.hasNode(and));
		assertTrue(exit.getPredecessors().isEmpty());
		assertFalse(exit.isLocked());
		// The exit node is still selected after the conjunction is deleted.
		run(() -> key(g, KeyEvent.VK_DELETE));
		assertTrue(vcg.hasNode(exit), "the exit node stays");
	}

	@Test
	void printListsAndDrawsTheVCG() throws Exception {
		VCG vcg = newVCG();
		answer(() -> menuItem("Print").doClick(), d -> {
			assertEquals(vcg, find(d, JList.class, l -> true).getModel().getElementAt(0));
			click(d, "Close");
		});
		// A 612 by 792 page, the size the default PageFormat uses, filled white so that any
		// drawing shows as non-white pixels.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = page.createGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, 612, 792);
		graphics.setColor(Color.black);
		assertEquals(Printable.PAGE_EXISTS, call(() -> vcg.print(graphics, new PageFormat(), 0)));
		// Non-white pixels are counted from row 100 down, skipping the top rows where the title
		// goes, so the count reflects the graph alone.
		int drawn = 0;
		for (int x = 0; x < 612; x++)
			for (int y = 100; y < 792; y++)
				drawn += (page.getRGB(x, y) & 0xffffff) != 0xffffff ? 1 : 0;
		assertTrue(drawn > 200, "the graph is drawn below the title");
	}
}
