/*
 * Drives the add-concept wizard through the Swing UI of a real Protégé editor kit loaded with the
 * example people ontology, one ordered job per test. A single test instance lives for the whole
 * class, so the kit, the data factory, the current wizard and its closed future are shared. Each
 * test therefore starts from the page and ontology state the previous one left. A wizard is opened
 * by running the Tools-menu action class, then worked by helpers that type, pick entities, press
 * buttons and click drawn graph nodes on the EDT. Results are read back from the active ontology's
 * axioms and from the wizard's panels.
 */
package se.ixvotia.ida.valcri.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static se.ixvotia.ida.valcri.panel.ProtegeHost.find;
import static se.ixvotia.ida.valcri.panel.ProtegeHost.onEdt;
import static se.ixvotia.ida.valcri.panel.ProtegeHost.waitFor;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.protege.editor.core.ui.util.AugmentedJTextField;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.action.ProtegeOWLAction;
import org.protege.editor.owl.ui.find.EntityFinderField;
import org.protege.editor.owl.ui.search.SearchPanel;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;

import prefuse.Display;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;
import se.ixvotia.ida.repose.util.GViewConsts;
import se.ixvotia.ida.repose.util.MyLink;
import se.ixvotia.ida.repose.util.MyPsbXYsGView;
import se.ixvotia.ida.repose.util.ValidationPanel;

/**
 * The jobs of the add-concept wizard, in order, as a user runs them on the example ontology: each test goes on
 * from where the one before left the wizard.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AddConceptWizardTest {

	private OWLEditorKit kit;
	private OWLDataFactory factory;
	private AddConceptWizard wizard;
	/**
	 * Completes once the action's actionPerformed returns on the EDT; tests wait on it after
	 * Finish or Cancel to know the wizard has gone.
	 */
	private CompletableFuture<Void> closed;

	@BeforeAll
	void startProtege() throws Exception {
		// Skips every test where there is no screen, since components must be showing for find to
		// reach them.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the wizard needs a display");
		// The example ontology is loaded and classified once, before any test runs.
		kit = ProtegeHost.start(new File("example/people.ofn"));
		factory = kit.getOWLModelManager().getOWLDataFactory();
	}

	@Test
	@Order(1)
	void toolsMenuActionOpensTheWizardOnTheActiveOntology() throws Exception {
		// Checks that the plugin registers its action under the Tools menu, then opens the first
		// class value named in plugin.xml, so the test exercises the registered action class.
		String pluginXml = Files.readString(Path.of("src/main/resources/plugin.xml"));
		assertTrue(pluginXml.contains("<path value=\"org.protege.editor.owl.menu.tools/"));
		Matcher actionClass = Pattern.compile("<class value=\"([^\"]+)\"").matcher(pluginXml);
		assertTrue(actionClass.find());
		open(actionClass.group(1));
		assertEquals("Add concept wizard", wizard.getTitle());
		// The starting ontology must already hold PoliceOfficer as a sub-class of Officer, which
		// later tests rely on.
		assertTrue(wizard.getStartingOntology().containsAxiom(factory.getOWLSubClassOfAxiom(cls("PoliceOfficer"), cls("Officer"))));
	}

	@Test
	@Order(2)
	void conceptDetailsTakeANameAndSuperConceptsFoundByName() throws Exception {
		// Next/Finish stays disabled until a concept name is typed.
		assertFalse(wizard.getNextFinishButtonEnabled());
		type("TrafficOfficer");
		assertTrue(wizard.getNextFinishButtonEnabled());
		MyEntitySearchField parents = find(MyEntitySearchField.class, f -> true);
		choose(parents, "Officer");
		choose(parents, "Driver");
		// The field shows the chosen super-concepts joined by commas, in the order they were
		// chosen.
		assertEquals("Officer, Driver", parents.getText());
		click("Continue");
		// Continue creates TrafficOfficer in the people namespace with exactly the two chosen
		// parents.
		assertEquals(cls("TrafficOfficer"), wizard.getCreatedClass());
		assertEquals(Set.of(cls("Officer"), cls("Driver")), wizard.getConceptParents());
	}

	@Test
	@Order(3)
	void detectRelationsValidatesRelationsAndComputesTheRepairs() throws Exception {
		JComboBox<MyLink> missing = missing();
		// Each chosen parent gives one missing relation from the new concept; the order in the
		// combo box is not checked.
		assertEquals(Set.of("TrafficOfficer -> Officer", "TrafficOfficer -> Driver"), Set.copyOf(names(missing)));
		select("TrafficOfficer -> Officer");
		MyLink link = find(ValidationPanel.class, p -> true).getActiveLink();
		// The source set holds just the new concept, while the target set holds Officer and its
		// sub-class PoliceOfficer.
		assertEquals(List.of("TrafficOfficer"), drawn(link.getPsbXYsGView(true)));
		assertEquals(Set.of("Officer", "PoliceOfficer"), Set.copyOf(drawn(link.getPsbXYsGView(false))));
		clickNode(link.getPsbXYsGView(true), "TrafficOfficer");
		clickNode(link.getPsbXYsGView(false), "PoliceOfficer");
		// After Validate, the link's validated relations hold both the missing relation itself and
		// the chosen repair.
		click("Validate");
		assertEquals(Set.of("TrafficOfficer -> Officer", "TrafficOfficer -> PoliceOfficer"), names(link.getValidatedRelations()));

		// Unticking removes only that relation from the validated set.
		untick("TrafficOfficer -> Officer");
		assertEquals(Set.of("TrafficOfficer -> PoliceOfficer"), names(link.getValidatedRelations()));

		// The next iteration asserts the kept repair. The missing list then includes it, the other
		// parent's relation and PoliceCar -> Car.
		click("Next iteration...");
		assertTrue(names(missing).containsAll(List.of("TrafficOfficer -> PoliceOfficer", "TrafficOfficer -> Driver", "PoliceCar -> Car")));
		assertTrue(asserted(factory.getOWLSubClassOfAxiom(cls("TrafficOfficer"), cls("PoliceOfficer"))));
	}

	@Test
	@Order(4)
	void aRelationUntickedInALaterIterationIsNotAdded() throws Exception {
		// PoliceCar -> Car is unticked before the next iteration, so it is never asserted, while
		// the earlier repair stays in the ontology.
		select("PoliceCar -> Car");
		untick("PoliceCar -> Car");
		click("Next iteration...");
		assertFalse(asserted(factory.getOWLSubClassOfAxiom(cls("PoliceCar"), cls("Car"))));
		assertTrue(asserted(factory.getOWLSubClassOfAxiom(cls("TrafficOfficer"), cls("PoliceOfficer"))));
	}

	@Test
	@Order(5)
	void addInstancesListsTheSuperConceptsInstancesFindsOthersAndAssertsThem() throws Exception {
		click("Continue");
		AddInstancesPanel instances = find(AddInstancesPanel.class, p -> true);
		// The add-instances page offers carol and alice for the new concept.
		assertEquals(Set.of("carol", "alice"), Set.copyOf(names(instances.getInstancesForConcept())));
		JTabbedPane tabs = find(JTabbedPane.class, t -> SwingUtilities.isDescendingFrom(t, instances));
		// The second tab holds the finder for other individuals; selecting it makes the finder
		// show, which find needs.
		onEdt(() -> {
			tabs.setSelectedIndex(1);
			return null;
		});
		InstanceEntityFinderField search = find(InstanceEntityFinderField.class, f -> true);
		choose(search, "bob");
		// Once bob is found, he is the only entry of his list; >> then asserts him as a
		// TrafficOfficer.
		addFirst(find(JList.class, l -> l.getModel().getSize() == 1 && "bob".equals(l.getModel().getElementAt(0))));
		assertTrue(asserted(factory.getOWLClassAssertionAxiom(cls("TrafficOfficer"), individual("bob"))));
	}

	@Test
	@Order(6)
	void summaryShowsTheAddedRelationsAndInstancesAndTheNewInferences() throws Exception {
		click("Continue");
		// The summary's two text areas are told apart by their first words; each item starts on
		// its own line, hence the leading line breaks in the checks.
		String added = find(JTextArea.class, t -> t.getText().startsWith("Added relations")).getText();
		assertTrue(added.contains("\nTrafficOfficer -> PoliceOfficer") && added.contains("\nTrafficOfficer(bob)"), added);
		// The unticked TrafficOfficer -> Officer must not appear among the added relations.
		assertFalse(added.contains("TrafficOfficer -> Officer"), added);
		String inferred = find(JTextArea.class, t -> t.getText().startsWith("Additional inferrable axioms")).getText();
		// The inferred list must name the new sub-class relation and bob as a PoliceOfficer.
		assertTrue(inferred.contains("\nTrafficOfficer->PoliceOfficer") && inferred.contains("\nPoliceOfficer(bob)"), inferred);
	}

	@Test
	@Order(7)
	void finishKeepsTheChangesAndCancelRemovesThem() throws Exception {
		click("Finish");
		// Finish closes the wizard with the changes kept, and only the people ontology remains
		// loaded.
		closed.get();
		assertTrue(asserted(factory.getOWLSubClassOfAxiom(cls("TrafficOfficer"), cls("PoliceOfficer"))));
		assertTrue(asserted(factory.getOWLClassAssertionAxiom(cls("TrafficOfficer"), individual("bob"))));
		assertEquals(1, kit.getOWLModelManager().getOntologies().size());

		// A second run on a new concept asserts a relation and an instance, then cancels; Cancel
		// must take both back out.
		open("edu.stanford.bmir.protege.examples.menu.ToolsMenu2");
		type("Chauffeur");
		MyEntitySearchField parents = find(MyEntitySearchField.class, f -> true);
		choose(parents, "Driver");
		click("Continue");
		// With nothing validated, the next iteration still asserts the missing relation Chauffeur
		// -> Driver.
		click("Next iteration...");
		OWLAxiom relation = factory.getOWLSubClassOfAxiom(cls("Chauffeur"), cls("Driver"));
		assertTrue(asserted(relation));
		click("Continue");
		AddInstancesPanel instances = find(AddInstancesPanel.class, p -> true);
		// The first offered instance here is alice, as the assertion below expects.
		addFirst(instances.getInstancesForConcept());
		OWLAxiom instance = factory.getOWLClassAssertionAxiom(cls("Chauffeur"), individual("alice"));
		assertTrue(asserted(instance));
		click("Cancel");
		closed.get();
		assertFalse(asserted(relation));
		assertFalse(asserted(instance));
	}

	@Test
	@Order(8)
	void aClickedClassIsFilledAndKeepsItsLabelColour() throws Exception {
		open("edu.stanford.bmir.protege.examples.menu.ToolsMenu2");
		type("Courier");
		MyEntitySearchField parents = find(MyEntitySearchField.class, f -> true);
		choose(parents, "Officer");
		choose(parents, "Driver");
		click("Continue");
		select("Courier -> Driver");
		MyPsbXYsGView source = find(ValidationPanel.class, p -> true).getActiveLink().getPsbXYsGView(true);
		clickNode(source, "Courier");
		VisualItem courier = node(source, "Courier");
		// Waits for the fill to change, since the colour actions run after the click; the label
		// colour is then checked unchanged.
		waitFor(() -> courier.getFillColor() == ColorLib.rgb(200, 200, 255));
		assertEquals(ColorLib.rgb(205, 0, 0), courier.getTextColor());
	}

	@Test
	@Order(9)
	void validateWaitsForAClassInEachSetOfTheRelationShownNext() throws Exception {
		// Goes on in the wizard the previous test left open, with Courier selected in the source
		// set.
		ValidationPanel validation = find(ValidationPanel.class, p -> true);
		JButton validate = find(JButton.class, b -> "Validate".equals(b.getText()) && SwingUtilities.isDescendingFrom(b, validation));
		// With a class chosen in each set of Courier -> Driver, Validate is enabled.
		clickNode(validation.getActiveLink().getPsbXYsGView(false), "Driver");
		assertTrue(validate.isEnabled());
		select("Courier -> Officer");
		// The button state is read before cancelling, so the wizard closes even when the assertion
		// then fails.
		boolean enabled = validate.isEnabled();
		click("Cancel");
		closed.get();
		assertFalse(enabled);
	}

	@Test
	@Order(10)
	void aRelationWithAnEmptySetLeavesTheOthersSelectable() throws Exception {
		open("edu.stanford.bmir.protege.examples.menu.ToolsMenu2");
		type("Officer");
		MyEntitySearchField parents = find(MyEntitySearchField.class, f -> true);
		// The concept takes the name of an existing class, Officer, with PoliceOfficer, its
		// sub-class in the starting ontology, as one parent.
		choose(parents, "PoliceOfficer");
		choose(parents, "Driver");
		click("Continue");
		select("Officer -> PoliceOfficer");
		select("Officer -> Driver");
		MyLink active = find(ValidationPanel.class, p -> true).getActiveLink();
		// Two Continues and Finish walk through the remaining pages.
		click("Continue");
		click("Continue");
		click("Finish");
		closed.get();
		// The link captured before finishing must be the relation shown last.
		assertEquals("Officer -> Driver", String.valueOf(active));
	}

	@Test
	@Order(11)
	void aConceptOfAnotherNamespaceGetsItsOwnRelation() throws Exception {
		open("edu.stanford.bmir.protege.examples.menu.ToolsMenu2");
		// A full IRI as the name keeps that namespace rather than the ontology's.
		type("http://example.org/other#TrafficOfficer");
		choose(find(MyEntitySearchField.class, f -> true), "Officer");
		click("Continue");
		JComboBox<MyLink> missing = missing();
		click("Cancel");
		closed.get();
		// Checked after closing: there is a single missing relation, and its sub-concept keeps the
		// typed IRI.
		assertEquals(1, missing.getItemCount());
		assertEquals(IRI.create("http://example.org/other#TrafficOfficer"), missing.getItemAt(0).getA().getIRI());
	}

	@Test
	@Order(12)
	void anOntologyWithoutIRINamesTheConceptAfterItsDocument() throws Exception {
		// An ontology without an IRI is made active for this test only, then removed afterwards so
		// the shared kit is left as before.
		OWLOntology people = kit.getOWLModelManager().getActiveOntology();
		OWLOntology anonymous = kit.getOWLModelManager().getOWLOntologyManager().createOntology();
		onEdt(() -> {
			kit.getOWLModelManager().setActiveOntology(anonymous);
			return null;
		});
		open("edu.stanford.bmir.protege.examples.menu.ToolsMenu2");
		type("Clerk");
		click("Continue");
		// The new class is named after the document IRI the manager gave the anonymous ontology,
		// followed by #Clerk.
		assertEquals(anonymous.getOWLOntologyManager().getOntologyDocumentIRI(anonymous) + "#Clerk", wizard.getCreatedClass().toStringID());
		click("Cancel");
		closed.get();
		onEdt(() -> {
			kit.getOWLModelManager().setActiveOntology(people);
			return kit.getOWLModelManager().removeOntology(anonymous);
		});
	}

	/** Runs the menu action as Protégé's Tools menu does, and waits for the wizard's first page. */
	private void open(String actionClass) throws Exception {
		ProtegeOWLAction action = (ProtegeOWLAction) Class.forName(actionClass).getDeclaredConstructor().newInstance();
		action.setEditorKit(kit);
		action.initialise();
		closed = new CompletableFuture<>();
		// Posted rather than run and awaited, so this thread can go on to find the first page
		// while the action runs on the EDT.
		SwingUtilities.invokeLater(() -> {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Add concept..."));
			closed.complete(null);
		});
		// The wizard is reached through its first page, once that page shows.
		wizard = (AddConceptWizard) find(ConceptDetailsPanel.class, p -> true).getWizard();
	}

	/** Types a name into a finder field and picks the entity of that name from the results, with Enter. */
	private void choose(EntityFinderField field, String name) throws Exception {
		onEdt(() -> {
			// Replaces the field's whole text, then waits until the search results select an
			// entity of exactly that short name, so the Enter below picks that entity.
			field.getDocument().remove(0, field.getDocument().getLength());
			field.getDocument().insertString(0, name, null);
			return null;
		});
		find(SearchPanel.class, p -> p.getSelectedEntity().isPresent() && p.getSelectedEntity().get().getIRI().getShortForm().equals(name));
		onEdt(() -> {
			field.getActionMap().get("ENTER").actionPerformed(new ActionEvent(field, 0, "ENTER"));
			return null;
		});
	}

	/** The missing relations of the detect-relations page. */
	@SuppressWarnings("unchecked")
	private JComboBox<MyLink> missing() throws Exception {
		// The only combo box read is the first showing one inside the validation panel.
		ValidationPanel validation = find(ValidationPanel.class, p -> true);
		return find(JComboBox.class, c -> SwingUtilities.isDescendingFrom(c, validation));
	}

	/** Shows the missing relation of that name, as choosing it in the list does. */
	private void select(String relation) throws Exception {
		JComboBox<MyLink> missing = missing();
		onEdt(() -> {
			// Selecting by index fires the combo's listeners as a user's choice would; a name that
			// isn't listed gives index -1, which clears the selection.
			missing.setSelectedIndex(names(missing).indexOf(relation));
			return null;
		});
	}

	/** Unticks the relation, ticked before, in "Validate relations..." and presses the dialog's Validate. */
	private void untick(String relation) throws Exception {
		click("Validate relations...");
		JCheckBox box = find(JCheckBox.class, c -> c.getText().equals(relation));
		// The relation must be ticked before it is unticked.
		assertTrue(box.isSelected());
		// The dialog's own Validate is told apart from the page's button by being in the
		// checkbox's window.
		JButton validate = find(JButton.class, b -> b.getText().equals("Validate") && SwingUtilities.isDescendingFrom(b, SwingUtilities.getWindowAncestor(box)));
		onEdt(() -> {
			box.setSelected(false);
			validate.doClick();
			return null;
		});
	}

	private void type(String conceptName) throws Exception {
		// The name field is found by its ghost text.
		AugmentedJTextField name = find(AugmentedJTextField.class, f -> "Enter concept name".equals(f.getGhostText()));
		onEdt(() -> {
			name.setText(conceptName);
			return null;
		});
	}

	private void addFirst(JList<?> list) throws Exception {
		onEdt(() -> {
			list.setSelectedIndex(0);
			return null;
		});
		// >> acts on the first entry just selected.
		click(">>");
	}

	private void click(String text) throws Exception {
		// Waits, through find, until a showing button with that text is enabled, so a click never
		// falls on a disabled one.
		JButton button = find(JButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/** Clicks a class drawn in a source or target set, as the mouse would. */
	private void clickNode(MyPsbXYsGView view, String name) throws Exception {
		Display display = view.getDisplay();
		VisualItem node = node(view, name);
		onEdt(() -> {
			// Node bounds are in the visualization's coordinates; the display transform maps them
			// to pixels, so the click lands on the node's centre.
			Rectangle r = display.getTransform().createTransformedShape(node.getBounds()).getBounds();
			int x = (int) r.getCenterX(), y = (int) r.getCenterY();
			long now = System.currentTimeMillis();
			// A move comes first so prefuse can find the item under the pointer; the click then
			// goes to that item.
			display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
			display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// Fails unless the click selected exactly that class.
		assertEquals(name, view.getSelection().getIRI().getShortForm());
	}

	/** The drawn class of that name, once it is laid out. */
	private static VisualItem node(MyPsbXYsGView view, String name) throws Exception {
		VisualItem[] node = new VisualItem[1];
		waitFor(() -> {
			for (Iterator<?> it = view.getDisplay().getVisualization().items(GViewConsts.NODES); it.hasNext();) {
				VisualItem item = (VisualItem) it.next();
				// A zero width means the node is not laid out yet, so waitFor keeps polling; when
				// names repeat, the last match wins.
				if (name.equals(item.getString(GViewConsts.NODE_PRETTYNAME)) && item.getBounds().getWidth() > 0) {
					node[0] = item;
				}
			}
			return node[0] != null;
		});
		return node[0];
	}

	private static List<String> drawn(MyPsbXYsGView view) {
		List<String> names = new ArrayList<>();
		// Names come in the visualization's iteration order, unsorted.
		for (Iterator<?> it = view.getDisplay().getVisualization().items(GViewConsts.NODES); it.hasNext();) {
			names.add(((VisualItem) it.next()).getString(GViewConsts.NODE_PRETTYNAME));
		}
		return names;
	}

	private static List<String> names(JComboBox<?> combo) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < combo.getItemCount(); i++) {
			names.add(combo.getItemAt(i).toString());
		}
		return names;
	}

	private static List<String> names(JList<?> list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			names.add(list.getModel().getElementAt(i).toString());
		}
		return names;
	}

	private static Set<String> names(Set<MyLink> links) {
		Set<String> names = new java.util.HashSet<>();
		links.forEach(l -> names.add(l.toString()));
		return names;
	}

	private boolean asserted(OWLAxiom axiom) {
		return kit.getOWLModelManager().getActiveOntology().containsAxiom(axiom);
	}

	private OWLClass cls(String name) {
		// Classes and individuals of the example ontology share the people namespace.
		return factory.getOWLClass(IRI.create("http://example.org/people#" + name));
	}

	private org.semanticweb.owlapi.model.OWLNamedIndividual individual(String name) {
		return factory.getOWLNamedIndividual(IRI.create("http://example.org/people#" + name));
	}
}
