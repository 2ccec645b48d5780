/*
 * Checks saving and loading a repository file without any window. save and load repeat the main
 * window's steps: XMLBuilder writes through FileSaver, and XMLReader reads into a newly created
 * current repository. Each test gets its own temporary directory, with the SVRS store inside it,
 * the test model registered and a fresh repository. The tests cover a full round trip, input that
 * is not GOAT XML, and elements that are out of order or unknown.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.exceptions.XMIParseErrorException;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.TestModel;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.models.core.SecurityGoal;
import se.ixvotia.ida.goat.plugins.category.models.Category;

class GoatFileTest {

	@TempDir
	Path dir;

	@BeforeEach
	void setUp() {
		// Set before Repository.create, so the repository made next already sees the store path.
		System.setProperty("goat.svrs.store", dir.resolve("svrs").toString());
		TestModel.register();
		Repository.create();
	}

	/** As MainWindow.saveModel does. */
	private void save(String filename) throws Exception {
		FileSaver saver = new FileSaver(filename);
		XMLBuilder builder = new XMLBuilder();
		builder.generateXML(Repository.current(), true);
		Writer w = saver.getWriter("utf-8");
		builder.output(w);
		w.close();
		// Called only after the writer is closed, so that everything written is flushed first.
		saver.finish();
	}

	/** As MainWindow.loadModel does. */
	private Repository load(InputStream in) throws Exception {
		// Loading replaces the current repository, so the returned one is a new object and not the
		// one that was saved.
		Repository.create();
		XMLReader reader = new XMLReader();
		reader.input(in);
		reader.readObject();
		return Repository.current();
	}

	@Test
	void savedRepositoryLoadsBack() throws Exception {
		Cause cause = new Cause();
		// Non-ASCII letters plus & and < test both the UTF-8 encoding and XML escaping on the way
		// out and back.
		cause.setTitle("Überlauf & <buffer>");
		cause.setProperty("Description", "reads past the end");
		// A fixed identifier with version 3, so the loaded element can be found by the same
		// ModelID.
		SecurityGoal goal = new SecurityGoal(ModelID.fromString("4a1c0e57-0000-4000-8000-000000000001", 3));
		goal.setTitle("Integrity");
		Category category = new Category();
		category.setTitle("Memory");
		Repository.current().addCoreElementAssociation(category.getIdentifier(), category.getIdentifier(), CoreElementRoles.CHILDOF);
		Repository.current().addCoreElementAssociation(category.getIdentifier(), cause.getIdentifier(), CoreElementRoles.PARENTOF);
		// The model's link to the cause, its role and its title are all checked after loading.
		TestModel model = new TestModel(null, cause, ModelRoles.DETECTS, "Detector");
		Repository.current().getInformation().setExpandedRows(new ArrayList<Boolean>(List.of(true, false, true)));
		String file = dir.resolve("test.goat").toString();
		save(file);
		save(file); // over the first: no backup or temporary file is left
		// Only names starting with "test" are compared, so the svrs store in the same directory
		// does not count.
		assertEquals(List.of("test.goat"), Files.list(dir).map(p -> p.getFileName().toString()).filter(n -> n.startsWith("test")).toList());

		Repository loaded;
		try (InputStream in = new FileInputStream(file)) {
			loaded = load(in);
		}
		// Cause, goal, category and model make four.
		assertEquals(4, loaded.getCached().size());
		Resource c = loaded.get(cause.getIdentifier());
		assertTrue(c instanceof Cause);
		assertEquals("Überlauf & <buffer>", c.getTitle());
		assertEquals("reads past the end", c.getProperty("Description"));
		assertEquals("Integrity", loaded.get(goal.getIdentifier()).getTitle());
		assertTrue(loaded.get(category.getIdentifier()) instanceof Category);
		assertEquals(CoreElementRoles.CHILDOF, loaded.getCoreElementRoleFor(category.getIdentifier(), category.getIdentifier()));
		assertEquals(CoreElementRoles.PARENTOF, loaded.getCoreElementRoleFor(category.getIdentifier(), cause.getIdentifier()));
		assertEquals(c, loaded.getCoreElementFor(model.getIdentifier()));
		assertEquals(ModelRoles.DETECTS, loaded.getModelRoleFor(model.getIdentifier()));
		assertEquals("Detector", loaded.get(model.getIdentifier()).getTitle());
		assertEquals(List.of(true, false, true), loaded.getInformation().getExpandedRows());
	}

	@Test
	void notGoatXmlIsAParseError() {
		assertThrows(XMIParseErrorException.class, () -> load(stream("this is not XML")));
		assertThrows(XMIParseErrorException.class, () -> load(stream("<project><modules/></project>")));
	}

	@Test
	void elementsPutOffOrUnknownDoNotStopTheRest() throws Exception {
		List<String> errors = new ArrayList<String>();
		Observer log = (o, arg) -> errors.add(((Logger.Message) arg).text);
		Logger.instance().addObserver(log);
		// The association comes first and model m1 comes before its core element c1. m2 has no
		// association, and Other:Thing belongs to a namespace nothing reads.
		String xmi = "<xmi:XMI xmlns:xmi='http://www.omg.org/XMI' xmlns:Core='http://www.shields-project.eu/SHIELDS/core' xmlns:T='urn:test'>"
				+ "<Core:ModelAssociation xmi:element='c1' xmi:elementversion='2' xmi:model='m1' xmi:modelversion='1' xmi:role='detects'/>"
				+ "<T:Model xmi:id='m1' xmi:version='1'><Core:property Core:name='Name' Core:value='Early'/></T:Model>"
				+ "<T:Model xmi:id='m2' xmi:version='1'/>"
				+ "<Other:Thing xmlns:Other='urn:other'/>"
				+ "<Core:Cause xmi:id='c1' xmi:version='2' xmi:name='Late'/>"
				+ "</xmi:XMI>";
		Repository loaded = load(stream(xmi));
		// Removed right after loading, so the logger keeps no reference to this test's list.
		Logger.instance().deleteObserver(log);
		// the model before its core element is read after it; the unknown element is logged and skipped
		assertEquals("Late", loaded.getCoreElementFor(ModelID.fromString("m1", 1)).getTitle());
		assertEquals("Early", loaded.get(ModelID.fromString("m1", 1)).getTitle());
		// A model with no core element is still loaded.
		assertTrue(loaded.contains(ModelID.fromString("m2", 1)));
		assertTrue(errors.contains("Cannot read Other:Thing"));
		// m1, m2 and c1; the unknown element adds nothing.
		assertEquals(3, loaded.getCached().size());
	}

	private static InputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}
}
