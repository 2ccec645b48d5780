/*
 * Builds a vulnerability-consequence graph on a vulnerability and checks three behaviours: a
 * save-and-load round trip through XMLBuilder and XMLReader, the rules that refuse some edges, and
 * what deleting a node or its cause removes. Before each test a fresh repository holds one VCG,
 * made by the factory, whose only element is the exit node. The helpers add cause nodes and
 * compare predecessor sets by their string form, so the order of predecessors doesn't matter.
 */
package se.ixvotia.ida.goat.plugins.vcg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.models.GraphModelElement;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.vcg.models.ConjunctionNode;
import se.ixvotia.ida.goat.plugins.vcg.models.SimpleNode;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;

class VCGTest {

	private Vulnerability overflow;
	private VCG vcg;
	private SimpleNode exit;

	/**
	 * The plugin is initialized once for the whole class, before any repository exists, and the
	 * factory below relies on it.
	 */
	@BeforeAll
	static void register() {
		new VCGPlugin().initialize();
	}

	@BeforeEach
	void newVCG() {
		// A new repository for each test keeps identifiers and elements from one test out of the
		// next.
		Repository.create();
		overflow = new Vulnerability();
		overflow.setTitle("Buffer overflow");
		vcg = (VCG) VCG.Factory.instance().create(overflow, ModelRoles.EXPLAINS, "Why it overflows");
		// A newly created graph holds one element, the exit node, so the first element the
		// iterator gives is that node.
		exit = (SimpleNode) vcg.getElements().iterator().next();
	}

	/**
	 * Each node wraps its own new Cause, so the node's string form is the title that titles()
	 * compares.
	 */
	private SimpleNode cause(String title) {
		Cause cause = new Cause();
		cause.setTitle(title);
		return new SimpleNode(vcg, cause);
	}

	private static Set<String> titles(List<?> cells) {
		return cells.stream().map(Object::toString).collect(Collectors.toSet());
	}

	@Test
	void savedVCGLoadsBackWithEdgesPositionsAndLocks() throws Exception {
		SimpleNode unchecked = cause("Unchecked length");
		SimpleNode copy = cause("Unbounded copy");
		ConjunctionNode and = new ConjunctionNode(vcg);
		vcg.addElementEdge(unchecked, and);
		vcg.addElementEdge(copy, and);
		vcg.addElementEdge(and, exit);
		unchecked.setGOATBounds(new Rectangle2D.Double(40, 50, 120, 26));
		unchecked.setProperty(GraphModelElement.AUTOSIZE, Boolean.FALSE);
		unchecked.setLockedTo(copy, true);

		XMLBuilder builder = new XMLBuilder();
		builder.generateXML(Repository.current(), true);
		StringWriter xml = new StringWriter();
		builder.output(xml);
		// Replacing the repository before reading means that everything looked up below comes from
		// the XML alone.
		Repository.create();
		XMLReader reader = new XMLReader();
		reader.input(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		reader.readObject();

		VCG loaded = (VCG) Repository.current().get(vcg.getIdentifier());
		assertEquals("Why it overflows", loaded.getTitle());
		assertEquals(overflow.getIdentifier(), Repository.current().getCoreElementFor(loaded.getIdentifier()).getIdentifier());
		// Four elements: the exit, the two causes and the conjunction.
		assertEquals(4, loaded.getElements().size());
		GraphModelElement and2 = (GraphModelElement) loaded.getElement(and.getIdentifier());
		GraphModelElement unchecked2 = (GraphModelElement) loaded.getElement(unchecked.getIdentifier());
		SimpleNode exit2 = (SimpleNode) loaded.getElement(exit.getIdentifier());
		assertEquals(Set.of("Unchecked length", "Unbounded copy"), titles(and2.getPredecessors()));
		assertEquals(List.of(exit2), and2.getSuccessors());
		assertTrue(exit2.isExit());
		assertEquals(new Rectangle2D.Double(40, 50, 120, 26), unchecked2.getGOATBounds());
		assertEquals(Boolean.FALSE, unchecked2.getProperty(GraphModelElement.AUTOSIZE));
		assertTrue(unchecked2.isLockedTo((GraphModelElement) loaded.getElement(copy.getIdentifier())));
		// Only the lock from unchecked to copy was set, so the conjunction stays unlocked after
		// loading.
		assertFalse(and2.isLocked());
	}

	@Test
	void edgesLeadOnceTowardsTheExitWithoutCycles() {
		SimpleNode a = cause("a");
		SimpleNode b = cause("b");
		// An edge that is accepted returns a non-null edge, and each refused edge below returns
		// null.
		assertTrue(vcg.addElementEdge(a, b) != null);
		assertNull(vcg.addElementEdge(a, b), "twice");
		assertNull(vcg.addElementEdge(b, a), "a cycle");
		assertNull(vcg.addElementEdge(a, a), "a loop");
		assertNull(vcg.addElementEdge(exit, a), "out of the exit");
		assertTrue(vcg.addElementEdge(b, exit) != null);
		// The ancestor relation follows a to b to exit, so it spans two edges.
		assertTrue(a.ancestorOf(exit));
		// Of the edges tried from a, only the first was added, so a has one child.
		assertEquals(1, a.getChildCount());
	}

	@Test
	void deletingTakesEdgesAndLocksAndNotTheExit() {
		SimpleNode a = cause("a");
		ConjunctionNode and = new ConjunctionNode(vcg);
		vcg.addElementEdge(a, and);
		vcg.addElementEdge(and, exit);
		a.setLockedTo(and, true);
		// The edge is captured before deletion so the test can check that it also leaves the
		// repository.
		ModelElement edge = (ModelElement) and.getEdges().iterator().next();

		assertFalse(vcg.canDeleteNode(exit));
		vcg.deleteNode(and);
		assertFalse(vcg.hasNode(and));
		assertTrue(exit.getPredecessors().isEmpty());
		assertFalse(a.isLocked());
		assertFalse(Repository.current().contains(and.getIdentifier()));
		assertFalse(Repository.current().contains(edge.getIdentifier()));

		// deleting the cause takes its node out of the graph
		a.getResource().delete();
		assertFalse(vcg.hasNode(a));
		// Only the exit is left, after the conjunction node and then the cause node are removed.
		assertEquals(1, vcg.getElements().size());
	}
}
