/*
 * Exercises the security goal model (SGM) editor and the ports editor through the running main
 * window, which is started once and shared by every test. Before each test, a fresh repository is
 * made through the New menu item. The tests then create core elements and open models from the
 * tree's popup menu. They work the editors with button clicks, dialog answers, mouse drags, popup
 * items and a drop, and check the results against the repository's models and graphs. The run,
 * call and answer helpers come from MainWindowTest and wrap each UI step; answer handles a dialog
 * the step opens.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.ixvotia.ida.goat.main.GraphEditorTest.center;
import static se.ixvotia.ida.goat.main.GraphEditorTest.graph;
import static se.ixvotia.ida.goat.main.GraphEditorTest.mouse;
import static se.ixvotia.ida.goat.main.GraphEditorTest.popup;
import static se.ixvotia.ida.goat.main.MainWindowTest.answer;
import static se.ixvotia.ida.goat.main.MainWindowTest.call;
import static se.ixvotia.ida.goat.main.MainWindowTest.click;
import static se.ixvotia.ida.goat.main.MainWindowTest.coreElement;
import static se.ixvotia.ida.goat.main.MainWindowTest.find;
import static se.ixvotia.ida.goat.main.MainWindowTest.menuItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.popupItem;
import static se.ixvotia.ida.goat.main.MainWindowTest.run;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.editors.abstractGraphEditor.GoatGraph;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.plugins.sgm.editors.PortSelectionWindow;
import se.ixvotia.ida.goat.plugins.sgm.models.And;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;
import se.ixvotia.ida.goat.ui.ResourceTransferable;

/**
 * The SGM and the ports model, from the program's start, driven through the tree, the ports
 * editor's buttons and the SGM editor's mouse and popup menu.
 */
class SGMEditorTest {

	/**
	 * Static because the window is started once in a BeforeAll method, so every test shares this
	 * one store directory.
	 */
	@TempDir
	static File store;

	@BeforeAll
	static void start() throws Exception {
		// MainWindowTest reads its store field when it starts, so the field is set before start is
		// called.
		MainWindowTest.store = store;
		MainWindowTest.start();
	}

	@BeforeEach
	void newRepository() throws Exception {
		run(() -> {
			Repository.current().setDirty(false);
			menuItem("New").doClick();
		});
	}

	/** Tree popup New model… on the element, with the role and model type it offers first, then Open. */
	private static void newModel(String element, String title) throws Exception {
		// The tree node is looked up by its label, the title followed by ":1*"; the dialog's first
		// text field gets the model's title.
		answer(() -> popupItem(element + ":1*", "New model").doClick(), d -> {
			find(d, JTextField.class, f -> true).setText(title);
			click(d, "OK");
		});
		// The new model appears in the tree under its own title, and opening it shows its editor
		// in the main window.
		run(() -> popupItem(title + ":1*", "Open").doClick());
	}

	/**
	 * Reads the list's model, not its cells, and returns each row's toString in row order.
	 */
	private static List<String> listed(JList<?> list) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			result.add(list.getModel().getElementAt(i).toString());
		return result;
	}

	/**
	 * Returns the first graph element with exactly this title, or null when the SGM has none.
	 */
	private static GraphModelElement node(SGM sgm, String title) {
		for (ModelElement e : sgm.getElements())
			if (title.equals(e.getTitle()) && e instanceof GraphModelElement)
				return (GraphModelElement) e;
		return null;
	}

	/** The edges of the type, as source>target. */
	private static Set<String> edges(SGM sgm, String type) {
		// Edge classes are matched by simple name. Each edge is written as source and target
		// toString joined by ">", so an element that prints as empty leaves that side blank.
		return sgm.getGraph().edgeSet().stream().filter(e -> e.getClass().getSimpleName().equals(type))
				.map(e -> ((GraphModelEdge) e).getSourceElement() + ">" + ((GraphModelEdge) e).getTargetElement()).collect(Collectors.toSet());
	}

	@Test
	void newPortsModelOpensInThePortsEditorThatAddsRenamesAndRemovesPorts() throws Exception {
		run(() -> new SecurityActivity().setTitle("Check password"));
		newModel("Check password", "Ports");
		// Takes the first ports model recorded for the activity, which is the one newModel just
		// made.
		PortsModel ports = call(() -> Repository.current().getModelsFor(coreElement("Check password").getIdentifier(), PortsModel.class).get(0));
		// Only a showing button is accepted, so the match is in the open ports editor.
		AbstractButton add = call(() -> find(MainWindowTest.window, AbstractButton.class, b -> "New input".equals(b.getText()) && b.isShowing()));
		// The grandparent of the New input button holds the name field and the port list used
		// below.
		Container inputs = add.getParent().getParent();
		JTextField name = find(inputs, JTextField.class, f -> true);
		JList<?> list = find(inputs, JList.class, l -> true);
		run(() -> {
			// With the name field empty, the add button starts out disabled.
			assertFalse(add.isEnabled(), "no name");
			for (String port : new String[] { "user", "password" }) {
				name.setText(port);
				add.doClick();
			}
			// Ports were added as user then password but the list shows them sorted, so index 1 is
			// user, which the rename below turns into login.
			list.setSelectedIndex(1);
		});
		// After renaming user to login the list stays sorted, so index 0 is login and the empty
		// rename leaves it unchanged.
		assertEquals(List.of("password", "user"), listed(list));

		answer(() -> click(inputs, "Rename port"), d -> {
			find(d, JTextField.class, f -> true).setText("login");
			click(d, "OK");
		});
		run(() -> list.setSelectedIndex(0));
		answer(() -> click(inputs, "Rename port"), d -> click(d, "OK")); // an empty name is refused
		assertEquals(List.of("login", "password"), call(() -> listed(list)));

		run(() -> {
			// Index 1 is password, so only login stays, in both the list and the model.
			list.setSelectedIndex(1);
			click(inputs, "Remove port");
		});
		assertEquals(List.of("login"), call(() -> listed(list)));
		assertEquals(List.of("login"), ports.getInputPorts().stream().map(InputPort::getTitle).collect(Collectors.toList()));
		assertTrue(ports.getOutputPorts().isEmpty());

		// an SGM of a security goal opens in its editor, with its root
		run(() -> new SecurityGoal().setTitle("Only users log in"));
		newModel("Only users log in", "How");
		SGM sgm = call(() -> Repository.current().getModelsFor(coreElement("Only users log in").getIdentifier(), SGM.class).get(0));
		GoatGraph g = graph();
		// Hitting the centre of the root's cell returns the root itself, which shows it is drawn
		// in the opened editor.
		assertEquals(sgm.getRoot(), call(() -> g.getFirstCellForLocation(center(g, sgm.getRoot()).x, center(g, sgm.getRoot()).y)));
	}

	@Test
	void sgmEditorAddsVerticesAndJoinsThemWithTheirEdges() throws Exception {
		SecurityActivity check = call(() -> {
			SecurityGoal goal = new SecurityGoal();
			goal.setTitle("Only users log in");
			// The goal's ports model gives it an input port, credentials, which the SGM popup then
			// offers as an item to place.
			PortsModel goalPorts = (PortsModel) PortsModel.Factory.instance().create(goal, null, "Ports");
			new InputPort(goalPorts, null, "credentials");
			SecurityActivity activity = new SecurityActivity();
			activity.setTitle("Check password");
			PortsModel checkPorts = (PortsModel) PortsModel.Factory.instance().create(activity, null, "Ports");
			new InputPort(checkPorts, null, "password");
			new OutputPort(checkPorts, null, "verdict");
			return activity;
		});
		newModel("Only users log in", "How");
		SGM sgm = call(() -> Repository.current().getModelsFor(coreElement("Only users log in").getIdentifier(), SGM.class).get(0));
		GoatGraph g = graph();
		popup(g, new Point(30, 100), "Add And");
		popup(g, new Point(30, 200), "Add note");
		popup(g, new Point(300, 100), "credentials");
		// Dropping the activity wrapped as a ResourceTransferable onto the graph adds it as a
		// subgoal titled like the activity.
		run(() -> g.getTransferHandler().importData(new TransferHandler.TransferSupport(g, new ResourceTransferable(check))));
		GraphModelElement and = (GraphModelElement) sgm.getElements().stream().filter(e -> e instanceof And).findAny().get();
		GraphModelElement subgoal = node(sgm, "Check password");
		GraphModelElement input = node(sgm, "credentials");
		assertNotNull(subgoal);
		// The credentials input's cell takes its top left from the popup point (300, 100), so
		// (301, 101) falls inside it.
		assertTrue(call(() -> g.getCellBounds(input).contains(301, 101)), "at the popup's point");

		run(() -> {
			// Each drag runs press, drag and release from the subgoal's centre to the target's
			// centre; the first target is the And gate, the second the note.
			for (GraphModelElement[] edge : new GraphModelElement[][] { { subgoal, and }, { subgoal, node(sgm, "Note") } }) {
				mouse(g, MouseEvent.MOUSE_PRESSED, center(g, edge[0]), 1, false);
				mouse(g, MouseEvent.MOUSE_DRAGGED, center(g, edge[1]), 1, false);
				mouse(g, MouseEvent.MOUSE_RELEASED, center(g, edge[1]), 1, false);
			}
			// With credentials and the subgoal selected, the subgoal's popup offers an information
			// edge between them.
			g.setSelectionCells(new Object[] { input, subgoal });
		});
		// The And gate prints as an empty string, so the dependence edge from the subgoal reads
		// "Check password>".
		assertEquals(Set.of("Check password>"), edges(sgm, "DependenceEdge"));
		// The annotation edge runs from the note to the subgoal, even though the drag went from
		// the subgoal to the note.
		assertEquals(Set.of("Note>Check password"), edges(sgm, "AnnotationEdge"));

		popup(g, center(g, subgoal), "Information edge from credentials to Check password...");
		PortSelectionWindow w = call(() -> find(null, PortSelectionWindow.class, d -> d.isShowing()));
		run(() -> {
			// Selects row 0 in each port list that has no selection, and searches again until
			// every list has one, before confirming.
			for (JList<?> ports = find(w, JList.class, l -> l.getSelectedIndex() < 0); ports != null; ports = find(w, JList.class, l -> l.getSelectedIndex() < 0))
				ports.setSelectedIndex(0);
			click(w, "OK");
		});
		assertEquals(Set.of("credentials>Check password"), edges(sgm, "InformationEdge"));
		// An information edge prints as its source port and target port joined by an arrow.
		assertEquals("credentials \u2192 password", sgm.getGraph().edgeSet().stream().filter(e -> e.getClass().getSimpleName().equals("InformationEdge"))
				.findAny().get().toString());
	}
}
