/*
 * Tests the SGM plugin's models without the UI: a security goal's SGM, and a ports model for a
 * security activity. Before each test, a fresh repository and a store directory are set up. They
 * hold the goal with an SGM made in the FULFILS role, and the activity Check password with a ports
 * model made in the IMPLEMENTS role, which has input port password and output port verdict. The
 * tests build subgoals, gates, notes, inputs, outputs and their edges. They then check the rules
 * addElementEdge applies, deletion, and how the models come back from XML or from the SVRS. The
 * edges helper reports edges by element title, so checks can compare plain strings.
 */
package se.ixvotia.ida.goat.plugins.sgm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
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
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.GraphModelEdge;
import se.ixvotia.ida.goat.models.ModelElement;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.SecurityActivity;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.models.messages.AddSearchMessage;
import se.ixvotia.ida.goat.plugins.sgm.models.And;
import se.ixvotia.ida.goat.plugins.sgm.models.AnnotationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.DependenceEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationEdge;
import se.ixvotia.ida.goat.plugins.sgm.models.InformationPort;
import se.ixvotia.ida.goat.plugins.sgm.models.Input;
import se.ixvotia.ida.goat.plugins.sgm.models.InputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.Note;
import se.ixvotia.ida.goat.plugins.sgm.models.Or;
import se.ixvotia.ida.goat.plugins.sgm.models.Output;
import se.ixvotia.ida.goat.plugins.sgm.models.OutputPort;
import se.ixvotia.ida.goat.plugins.sgm.models.PortsModel;
import se.ixvotia.ida.goat.plugins.sgm.models.SGM;
import se.ixvotia.ida.goat.plugins.sgm.models.Subgoal;
import se.ixvotia.ida.goat.plugins.sgm.models.Vertex;

class SGMTest {

	@TempDir
	Path store;

	private SecurityGoal goal;
	private SGM sgm;
	private SecurityActivity login;
	private PortsModel loginPorts;

	@BeforeAll
	static void register() {
		new SGMPlugin().initialize();
	}

	@BeforeEach
	void newSGM() {
		// Each test gets its own store directory, used by the upload test.
		System.setProperty("goat.svrs.store", store.toString());
		Repository.create();
		goal = new SecurityGoal();
		goal.setTitle("Only users log in");
		sgm = (SGM) SGM.Factory.instance().create(goal, ModelRoles.FULFILS, "How");
		login = new SecurityActivity();
		login.setTitle("Check password");
		// Subgoals made from this activity take their ports from this model.
		loginPorts = (PortsModel) PortsModel.Factory.instance().create(login, ModelRoles.IMPLEMENTS, "Ports");
		new InputPort(loginPorts, null, "password");
		new OutputPort(loginPorts, null, "verdict");
	}

	private Subgoal subgoal(String title) {
		SecurityActivity activity = new SecurityActivity();
		activity.setTitle(title);
		// Wraps a new SecurityActivity with the given title as a subgoal of the SGM.
		return sgm.addSubgoal(activity);
	}

	private static <T> T only(java.util.Collection<T> c) {
		// Fails unless the collection has exactly one item, then returns it.
		assertEquals(1, c.size());
		return c.iterator().next();
	}

	private static String title(ModelElement e) {
		// Gates and other untitled elements fall back to their class's simple name, so an And gate
		// reads And.
		return (e.getTitle() == null) ? e.getClass().getSimpleName() : e.getTitle();
	}

	private static Set<String> titles(java.util.Collection<? extends ModelElement> elements) {
		return elements.stream().map(SGMTest::title).collect(Collectors.toSet());
	}

	/** The edges of the type, as source>target. */
	private static Set<String> edges(SGM model, Class<?> type) {
		// Returns each edge of the given class as source title and target title joined by ">".
		return model.getGraph().edgeSet().stream().filter(type::isInstance)
				.map(e -> title(((GraphModelEdge) e).getSourceElement()) + ">" + title(((GraphModelEdge) e).getTargetElement()))
				.collect(Collectors.toSet());
	}

	/**
	 * Writes the whole repository to XML, replaces it with a new one and reads the XML back, so
	 * every lookup afterwards sees only what was loaded.
	 */
	private static void reload() throws Exception {
		XMLBuilder builder = new XMLBuilder();
		builder.generateXML(Repository.current(), true);
		StringWriter xml = new StringWriter();
		builder.output(xml);
		Repository.create();
		XMLReader reader = new XMLReader();
		reader.input(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		reader.readObject();
	}

	@Test
	void savedSGMAndPortsModelLoadBack() throws Exception {
		// Adds a second input port, so check's input ports are password and user.
		InputPort user = new InputPort(loginPorts, null, "user");
		Subgoal check = sgm.addSubgoal(login);
		Subgoal ask = subgoal("Ask for password");
		And and = new And(null, sgm);
		Note note = new Note(null, sgm);
		note.setTitle("Three tries");
		// The Input is linked to the user port's identifier and carries its own output port, also
		// named user.
		Input in = new Input(null, sgm, user.getIdentifier(), new OutputPort(null, "user"));
		Output out = new Output(null, sgm, loginPorts.getOutputPorts().iterator().next().getIdentifier(), new InputPort(null, "verdict"));
		sgm.addElementEdge(check, and);
		sgm.addElementEdge(ask, and);
		sgm.addElementEdge(check, note);
		// An edge from the root to a gate is stored as an AnnotationEdge. The edge from check to
		// the note is stored from the note to check, as the later assertions show.
		sgm.addElementEdge(sgm.getRoot(), and);
		// Runs from the Input's only output port to check's input port named user.
		sgm.addInformationEdge(new InformationEdge(null, sgm, in, check, only(in.getOutputPorts()),
				check.getInputPorts().stream().filter(p -> p.getTitle().equals("user")).findFirst().orElse(null)));
		sgm.addInformationEdge(new InformationEdge(null, sgm, check, out, only(check.getOutputPorts()), only(out.getInputPorts())));
		check.setGOATBounds(new Rectangle2D.Double(40, 50, 120, 26));
		check.setProperty(SGMProperties.STEREOTYPES, "<<service>>");
		ask.setLockedTo(and, true);

		reload();

		SGM loaded = (SGM) Repository.current().get(sgm.getIdentifier());
		assertEquals("How", loaded.getTitle());
		assertSame(Repository.current().get(goal.getIdentifier()), Repository.current().getCoreElementFor(loaded.getIdentifier()));
		assertEquals("Only users log in", loaded.getRoot().getTitle());
		assertEquals(Set.of("Ask for password>And", "Check password>And"), edges(loaded, DependenceEdge.class));
		assertEquals(Set.of("Only users log in>And", "Three tries>Check password"), edges(loaded, AnnotationEdge.class));
		assertEquals(Set.of("Check password>verdict", "user>Check password"), edges(loaded, InformationEdge.class));
		// An information edge prints as its source port's title and its target port's title joined
		// by an arrow.
		assertEquals(Set.of("user \u2192 user", "verdict \u2192 verdict"), loaded.getGraph().edgeSet().stream()
				.filter(InformationEdge.class::isInstance).map(Object::toString).collect(Collectors.toSet()));

		Subgoal check2 = (Subgoal) loaded.getElement(check.getIdentifier());
		PortsModel ports2 = (PortsModel) Repository.current().get(loginPorts.getIdentifier());
		assertSame(Repository.current().get(login.getIdentifier()), check2.getResource());
		assertTrue(check2.isContributing());
		assertEquals(new Rectangle2D.Double(40, 50, 120, 26), check2.getGOATBounds());
		assertEquals("<<service>>", check2.getProperty(SGMProperties.STEREOTYPES));
		assertEquals(Set.of("password", "user"), titles(ports2.getInputPorts()));
		for (InformationPort port : check2.getInputPorts()) {
			// Each port of the loaded subgoal is based on the same object the loaded ports model
			// returns for that identifier.
			assertSame(ports2.getPort(port.getBasedOn().getIdentifier()), port.getBasedOn());
		}
		assertEquals(user.getIdentifier(), ((Input) loaded.getElement(in.getIdentifier())).getLink());
		assertTrue(((Vertex) loaded.getElement(ask.getIdentifier())).isLockedTo((Vertex) loaded.getElement(and.getIdentifier())));
		// Seven vertices: root, two subgoals, the And gate, the note, the Input and the Output.
		assertEquals(7, loaded.getGraph().vertexSet().size());
		assertEquals("verdict", only(((Output) loaded.getElement(out.getIdentifier())).getInputPorts()).getTitle());
	}

	@Test
	void edgesFollowTheRulesOfTheirTypes() {
		Subgoal check = sgm.addSubgoal(login);
		Subgoal ask = subgoal("Ask for password");
		Or or = new Or(null, sgm);
		Note note = new Note(null, sgm);
		assertTrue(sgm.addElementEdge(ask, or) instanceof DependenceEdge);
		// A second dependence edge between the same pair is refused.
		assertNull(sgm.addElementEdge(ask, or), "twice");
		assertNull(sgm.addElementEdge(ask, ask), "a loop");
		assertNull(sgm.addElementEdge(note, sgm.getRoot()), "an annotation of an annotation");
		// Joining the gate to the note gives an AnnotationEdge whose source is the note.
		GraphModelEdge annotation = sgm.addElementEdge(or, note);
		assertTrue(annotation instanceof AnnotationEdge);
		assertSame(note, annotation.getSourceElement(), "from the annotation");
		assertNull(sgm.addElementEdge(note, or), "annotated once");

		// information needs an output port at the source and an input port at the target
		assertFalse(sgm.canBeConnected(ask, check, InformationEdge.class));
		assertFalse(sgm.canBeConnected(check, check, InformationEdge.class));
		// A second subgoal made from the same activity gets its ports, so information can flow
		// between the two.
		assertTrue(sgm.canBeConnected(check, sgm.addSubgoal(login), InformationEdge.class));

		// of two edges between the same vertices, deleting one leaves the other
		sgm.addElementEdge(check, or);
		// Runs from check's verdict to check's password port, between the same vertices as the
		// dependence edge just added.
		InformationEdge flow = new InformationEdge(null, sgm, check, or, only(check.getOutputPorts()), only(check.getInputPorts()));
		sgm.addInformationEdge(flow);
		sgm.deleteEdge(flow);
		// Only the information edge goes; the dependence edge keeps or as check's successor.
		assertEquals(List.of(or), check.getSuccessors());
		assertFalse(Repository.current().contains(flow.getIdentifier()));

		// deleting the element takes its subgoal out, with its edges
		login.delete();
		assertFalse(sgm.hasNode(check));
		assertEquals(Set.of("Ask for password>Or"), edges(sgm, DependenceEdge.class));
	}

	@Test
	void uploadedSGMComesBackFromTheSVRSWithItsMimeType() {
		Subgoal check = sgm.addSubgoal(login);
		// Stored as an AnnotationEdge, as the later check on the SGM fetched from the store shows.
		sgm.addElementEdge(sgm.getRoot(), check);
		SVRSRepository svrs = SVRSRepository.instance();
		// The core elements and the ports model are uploaded as well as the SGM, so a get in a
		// fresh repository can find them all.
		assertTrue(svrs.upload(goal, "", false) && svrs.upload(login, "", false) && svrs.upload(loginPorts, "", false));
		assertTrue(svrs.upload(sgm, "the SGM", false));

		Repository.create();
		List<SingleSearchResult> hits = new ArrayList<SingleSearchResult>();
		Repository.current().addObserver((o, arg) -> {
			if (arg instanceof AddSearchMessage) {
				hits.add(((AddSearchMessage) arg).getSingleResult());
			}
		});
		// The type artefact finds the two models, each reported with its own MIME type.
		Repository.current().search(new SearchXMLBuilder(new SearchData("artefact", null, null, null, null), null, null).createSearchQuery());
		assertEquals(Set.of("How " + SGM.MIME_TYPE, "Ports " + PortsModel.MIME_TYPE),
				hits.stream().map(h -> h.getResultName() + " " + h.getResultMimeType()).collect(Collectors.toSet()));

		SGM got = (SGM) Repository.current().get(sgm.getIdentifier());
		assertEquals("Only users log in", Repository.current().getCoreElementFor(got.getIdentifier()).getTitle());
		Subgoal check2 = (Subgoal) got.getElement(check.getIdentifier());
		assertEquals("Check password", check2.getTitle());
		assertEquals(Set.of("Only users log in>Check password"), edges(got, AnnotationEdge.class));
		// The fetched subgoal has the one input port, password, from the ports model uploaded with
		// it.
		assertEquals(Set.of("password"), titles(check2.getInputPorts()));
	}

	@Test
	void edgesFindASubgoalReadAtTheNewerCurrentVersionOfItsIdentifier() throws Exception {
		Subgoal check = sgm.addSubgoal(login);
		Subgoal ask = subgoal("Ask for password");
		Input in = new Input(null, sgm, only(loginPorts.getInputPorts()).getIdentifier(), new OutputPort(null, "password"));
		sgm.addElementEdge(ask, check);
		sgm.addInformationEdge(new InformationEdge(null, sgm, in, check, only(in.getOutputPorts()), only(check.getInputPorts())));
		// The Output is linked to the ports model's only output port, verdict.
		Output out = new Output(null, sgm, only(loginPorts.getOutputPorts()).getIdentifier(), new InputPort(null, "verdict"));
		sgm.addInformationEdge(new InformationEdge(null, sgm, check, out, only(check.getOutputPorts()), only(out.getInputPorts())));
		XMLBuilder builder = new XMLBuilder();
		builder.generateXML(Repository.current(), true);
		StringWriter xml = new StringWriter();
		// The XML holds the subgoal at version 1 and is kept in memory while the repository is
		// replaced.
		builder.output(xml);

		// the repository the file is read into has a newer current version of the subgoal, as from the SVRS
		Repository.create();
		// A separate SGM created only to hold the version 2 subgoal in the new repository.
		SGM newer = new SGM(null, null, null, "Newer", false);
		// Same identifier as check but version 2, with status 1, as a newer current version would
		// have.
		new Subgoal(null, ModelID.fromString(check.getIdentifier().getId(), 2), newer, true, new HashMap<ModelID, InputPort>(),
				new HashMap<ModelID, OutputPort>()).setProperty("status", "1");
		XMLReader reader = new XMLReader();
		reader.input(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
		reader.readObject();

		SGM loaded = (SGM) Repository.current().get(sgm.getIdentifier());
		// The SGM element referring to version 1 is read as the version 2 subgoal already present.
		assertTrue(loaded.getElement(ModelID.fromString(check.getIdentifier().getId(), 2)) instanceof Subgoal, "read at version 2");
		assertEquals(Set.of("Ask for password>Check password"), edges(loaded, DependenceEdge.class));
		// Both information edges reach the version 2 subgoal, one in from the Input's port and one
		// out to the Output.
		assertEquals(Set.of("password>Check password", "Check password>verdict"), edges(loaded, InformationEdge.class));
	}
}
