/*
 * Tests the attack tree plugin's model: saving and loading, edge rules, deletion, and search over
 * the SVRS. The plugin is initialised once. Each test then gets a fresh repository holding a
 * Threat and an attack tree made by the factory registered for the EXPLAINS role. The tree starts
 * with one element, its root, which the tests extend with nodes that wrap core elements and with
 * And and Or gates. Edges point from a lower node to the node above it, ending at the root.
 */
package se.ixvotia.ida.goat.plugins.attacktree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.main.search.SearchData;
import se.ixvotia.ida.goat.main.search.SearchXMLBuilder;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelFactory;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.messages.AddSearchMessage;
import se.ixvotia.ida.goat.plugins.attacktree.models.ATNode;
import se.ixvotia.ida.goat.plugins.attacktree.models.And;
import se.ixvotia.ida.goat.plugins.attacktree.models.AttackTree;
import se.ixvotia.ida.goat.plugins.attacktree.models.Or;
import se.ixvotia.ida.goat.registries.ModelRegistry;

class AttackTreeTest {

	private Threat theft;
	private AttackTree tree;
	private ATNode root;

	@BeforeAll
	static void register() {
		// Registers the plugin's factories, which newTree looks up through ModelRegistry.
		new AttackTreePlugin().initialize();
	}

	@BeforeEach
	void newTree() {
		Repository.create();
		theft = new Threat();
		theft.setTitle("Data theft");
		// Takes the first factory registered for a Threat in the EXPLAINS role.
		ModelFactory factory = ModelRegistry.getFactories(Threat.class).get(ModelRoles.EXPLAINS).get(0);
		tree = (AttackTree) factory.create(theft, ModelRoles.EXPLAINS, "How data is stolen");
		// A new tree holds only its root, so the first element is the root.
		root = (ATNode) tree.getElements().iterator().next();
	}

	private ATNode threat(String title) {
		Threat threat = new Threat();
		threat.setTitle(title);
		// Each node wraps a new Threat with the given title.
		return new ATNode(tree, threat);
	}

	private static Set<String> titles(List<?> cells) {
		return cells.stream().map(Object::toString).collect(Collectors.toSet());
	}

	@Test
	void savedTreeLoadsBackWithGatesEdgesAndPositions() throws Exception {
		SecurityActivity review = new SecurityActivity();
		review.setTitle("Code review");
		ATNode activity = new ATNode(tree, review);
		ATNode phishing = threat("Phishing");
		ATNode injection = threat("SQL injection");
		And and = new And(tree);
		Or or = new Or(tree);
		tree.addElementEdge(phishing, or);
		tree.addElementEdge(activity, and);
		tree.addElementEdge(injection, and);
		tree.addElementEdge(and, or);
		tree.addElementEdge(or, root);
		and.setGOATBounds(new Rectangle2D.Double(40, 120, 30, 30));
		// Locks the And gate to the Or gate; the loaded copy must keep this lock.
		and.setLockedTo(or, true);

		XMLBuilder builder = new XMLBuilder();
		// Writes the whole repository; a new repository is then made so that everything checked
		// below comes from the XML.
		builder.generateXML(Repository.current(), true);
		StringWriter xml = new StringWriter();
		builder.output(xml);
		Repository.create();
		XMLReader reader = new XMLReader();
		reader.input(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		reader.readObject();

		AttackTree loaded = (AttackTree) Repository.current().get(tree.getIdentifier());
		assertEquals("How data is stolen", loaded.getTitle());
		// The six elements are root, activity, Phishing, SQL injection, And and Or.
		assertEquals(6, loaded.getElements().size());
		ATNode root2 = (ATNode) loaded.getElement(root.getIdentifier());
		assertTrue(root2.isRoot());
		GraphModelElement or2 = (GraphModelElement) loaded.getElement(or.getIdentifier());
		GraphModelElement and2 = (GraphModelElement) loaded.getElement(and.getIdentifier());
		assertTrue(or2 instanceof Or && and2 instanceof And);
		assertEquals(List.of(or2), root2.getPredecessors());
		// The Or gate's predecessors are Phishing and the And gate, which prints as an empty
		// string.
		assertEquals(Set.of("Phishing", ""), titles(or2.getPredecessors()));
		assertEquals(Set.of("Code review", "SQL injection"), titles(and2.getPredecessors()));
		assertTrue(((ATNode) loaded.getElement(activity.getIdentifier())).getResource() instanceof SecurityActivity);
		assertEquals(new Rectangle2D.Double(40, 120, 30, 30), and2.getGOATBounds());
		assertTrue(and2.isLockedTo(or2));
	}

	@Test
	void nodesLeadToOneNodeAboveWithoutCyclesAndNotFromTheRoot() {
		ATNode a = threat("a");
		Or or = new Or(tree);
		assertNotNull(tree.addElementEdge(a, or));
		// Node a already has the Or gate above it, so an edge to the root is refused.
		assertNull(tree.addElementEdge(a, root), "a second node above");
		// The Or gate already sits above a, so an edge from the Or gate down to a would close a
		// cycle.
		assertNull(tree.addElementEdge(or, a), "a cycle");
		assertNull(tree.addElementEdge(or, or), "a loop");
		assertNull(tree.addElementEdge(root, or), "out of the root");
		// After the refused cases, the Or gate can still be joined to the root, so a reaches the
		// root through the Or gate.
		assertNotNull(tree.addElementEdge(or, root));
		assertTrue(a.ancestorOf(root));
	}

	@Test
	void deletingTakesNodesButNotTheRoot() {
		ATNode a = threat("a");
		And and = new And(tree);
		tree.addElementEdge(a, and);
		tree.addElementEdge(and, root);

		assertFalse(tree.canDeleteNode(root));
		// Deleting the gate also removes its edges, so the root has no predecessors left.
		tree.deleteNode(and);
		assertFalse(tree.hasNode(and));
		assertTrue(root.getPredecessors().isEmpty());
		// Deleting the wrapped Threat removes its node from the tree, leaving only the root.
		a.getResource().delete();
		assertFalse(tree.hasNode(a));
		assertEquals(1, tree.getElements().size());
	}

	@Test
	void uploadedTreeIsFoundBySearchDialogsTypeAt(@TempDir Path store) {
		// Set per test, with the store directory this method receives.
		System.setProperty("goat.svrs.store", store.toString());
		assertTrue(SVRSRepository.instance().upload(tree, "", false));
		List<String> names = new ArrayList<String>();
		Repository.current().addObserver((o, arg) -> {
			if (arg instanceof AddSearchMessage) {
				names.add(((AddSearchMessage) arg).getSingleResult().getResultName());
			}
		});
		// The type at selects attack trees; results arrive as AddSearchMessage notifications.
		Repository.current().search(new SearchXMLBuilder(new SearchData("at", null, null, null, null), null, null).createSearchQuery());
		assertEquals(List.of("How data is stolen"), names);
	}
}
