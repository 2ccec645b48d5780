/*
 * Tests the SVRS store and the repository searches that run over it. Each test points
 * goat.svrs.store at its own temporary directory and registers TestModel. It uploads resources
 * with SVRSRepository and then, often in a fresh repository, reads them back with get or finds
 * them with queries built by SearchXMLBuilder. Search results reach the test only as
 * AddSearchMessage notifications, which the search helper collects. The tests cover versioning,
 * getting a core element together with its model, text, type, date and identifier filters,
 * category relations, failure during a get, and time zones.
 */
package se.ixvotia.ida.goat.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.search.SearchData;
import se.ixvotia.ida.goat.main.search.SearchRelationData;
import se.ixvotia.ida.goat.main.search.SearchTextData;
import se.ixvotia.ida.goat.main.search.SearchXMLBuilder;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.messages.AddSearchMessage;
import se.ixvotia.ida.goat.plugins.category.models.Category;

class SVRSRepositoryTest {

	@TempDir
	Path store;

	/**
	 * Taken when the test instance is built, which happens before setUp points goat.svrs.store at
	 * this test's directory.
	 */
	SVRSRepository svrs = SVRSRepository.instance();

	@BeforeEach
	void setUp() {
		System.setProperty("goat.svrs.store", store.toString());
		// Registers TestModel's XML writer and reader so a TestModel can be uploaded and read
		// back.
		TestModel.register();
		Repository.create();
	}

	/**
	 * An empty ids array becomes a null list, not an empty one; text and caseSensitive go into the
	 * SearchTextData.
	 */
	private static SearchData data(String type, String text, int caseSensitive, ModelID... ids) {
		return new SearchData(type, null, null, new SearchTextData(text, caseSensitive, null),
				ids.length == 0 ? null : new ArrayList<ModelID>(List.of(ids)));
	}

	/** The names the search reports, as the search results panel gets them. */
	private static List<String> search(SearchData source, SearchRelationData relation, SearchData destination) {
		List<String> names = new ArrayList<String>();
		// The observer stays on the current repository, so the list only gathers AddSearchMessage
		// results sent from this call onward, in the order they arrive.
		Repository.current().addObserver((o, arg) -> {
			if (arg instanceof AddSearchMessage) {
				names.add(((AddSearchMessage) arg).getSingleResult().getResultName());
			}
		});
		int code = Repository.current().search(new SearchXMLBuilder(source, relation,
				destination == null ? null : new ArrayList<SearchData>(List.of(destination))).createSearchQuery());
		// A successful search returns 200; names is returned only after that check.
		assertEquals(200, code);
		return names;
	}

	@Test
	void uploadStoresNewVersionsAndGetTakesTheLatestCurrent() {
		Cause cause = new Cause();
		cause.setTitle("Overflow");
		ModelID id = cause.getIdentifier();
		assertFalse(svrs.contains(id));
		// A first upload of an identifier is stored as version 1.
		assertTrue(svrs.upload(cause, "first", false));
		assertTrue(svrs.contains(id, 1));
		cause.setTitle("Buffer overflow");
		assertTrue(svrs.upload(cause, "second", false)); // version 1 is stored: this is version 2
		assertTrue(svrs.contains(id, 2));
		assertFalse(svrs.contains(id, 3));

		// A fresh repository holds nothing, so each get below is answered from the store.
		Repository.create();
		// Asking for version 0 returns the latest current version, here 2.
		Resource latest = Repository.current().get(ModelID.fromString(id.getId(), 0));
		assertEquals(2, latest.getIdentifier().getVersion());
		assertEquals("Buffer overflow", latest.getTitle());
		assertEquals("1", latest.getProperty("status"));
		assertEquals(2, Repository.current().getLatestVersionByID(id.getId()));
		assertEquals("Overflow", Repository.current().get(ModelID.fromString(id.getId(), 1)).getTitle());
		// A version never uploaded gives null rather than an exception.
		assertNull(Repository.current().get(ModelID.fromString(id.getId(), 7)));
	}

	@Test
	void getBringsWhatAModelNeedsOrNothing() throws Exception {
		Cause cause = new Cause();
		cause.setTitle("Overflow");
		TestModel model = new TestModel(null, cause, ModelRoles.DETECTS, "Detector");
		svrs.upload(cause, "", false);
		// The core element is uploaded before the model that is associated with it.
		svrs.upload(model, "", false);

		Repository.create();
		Resource got = Repository.current().get(model.getIdentifier());
		assertEquals("Detector", got.getTitle());
		// Getting the model also brings its core element and the role of its association.
		assertEquals("Overflow", Repository.current().getCoreElementFor(model.getIdentifier()).getTitle());
		assertEquals(ModelRoles.DETECTS, Repository.current().getModelRoleFor(model.getIdentifier()));

		// a model that can't be read is not got, and the transaction takes back the core element got for it
		Files.writeString(store.resolve(model.getIdentifier().getId()).resolve("1.goat"), "not XML");
		Repository.create();
		assertNull(Repository.current().get(model.getIdentifier()));
		// After the failed read, nothing from that get is left in the cache, including the core
		// element it had fetched.
		assertTrue(Repository.current().getCached().isEmpty());
	}

	@Test
	void searchAnswersTheQueriesSearchXMLBuilderWrites() {
		Category top = new Category();
		top.setTitle("Top");
		Category memory = new Category();
		memory.setTitle("Memory");
		Cause cause = new Cause();
		cause.setTitle("Buffer Overflow");
		Threat threat = new Threat();
		threat.setTitle("overflow attack");
		// Top is associated with itself as CHILDOF and is the PARENTOF Memory; the search later
		// finds top categories through this self-association.
		Repository.current().addCoreElementAssociation(top.getIdentifier(), top.getIdentifier(), CoreElementRoles.CHILDOF);
		Repository.current().addCoreElementAssociation(top.getIdentifier(), memory.getIdentifier(), CoreElementRoles.PARENTOF);
		for (Resource r : List.of(top, memory, cause, threat)) {
			// The last argument is true exactly for resources with backward core element
			// associations, here Top and Memory.
			svrs.upload(r, "uploaded by test", !Repository.current().getBackwardCoreElementsID(r.getIdentifier()).isEmpty());
		}
		Date hourAgo = new Date(System.currentTimeMillis() - 3600000);
		Date secondAhead = new Date(System.currentTimeMillis() + 1000); // the query is exact to the second

		// With caseSensitive 0, OVERFLOW matches both titles. With 1, Overflow matches only Buffer
		// Overflow. Results arrive with capitalised names before lower-case ones.
		assertEquals(List.of("Buffer Overflow", "overflow attack"), search(data(null, "OVERFLOW", 0), null, null));
		assertEquals(List.of("Buffer Overflow"), search(data(null, "Overflow", 1), null, null));
		// The type threat limits the match to the Threat, though the Cause also contains overflow.
		assertEquals(List.of("overflow attack"), search(data("threat", "overflow", 0), null, null));
		// All four uploads match the text by test, which appears only in the upload comment, so
		// the type coreelement covers categories, causes and threats.
		assertEquals(List.of("Buffer Overflow", "Memory", "Top", "overflow attack"), search(data("coreelement", "by test", 0), null, null));
		// Every upload happened within the last hour, so all four match; one second ahead, nothing
		// matches.
		assertEquals(4, search(new SearchData(null, hourAgo, null, null, null), null, null).size());
		assertEquals(List.of(), search(new SearchData(null, secondAhead, null, null, null), null, null));
		// With no text and no type, a list holding one identifier finds only that resource.
		assertEquals(List.of("Memory"), search(data(null, null, 0, memory.getIdentifier()), null, null));

		// the category tree: top categories associate with themselves, children are found backward from their parent
		Repository.setLoadToCategory(true);
		Repository.current().clearCategorySearchData();
		search(data("category", null, 0), new SearchRelationData("coreelementassociation", null, "self"), null);
		Repository.setLoadToCategory(false);
		List<SingleSearchResult> tops = Repository.current().getSearchResults();
		assertEquals(1, tops.size());
		assertEquals(top.getIdentifier().getId(), tops.get(0).getResultUUID());
		assertEquals("category", tops.get(0).getResultType());
		// Going backward over parentof from Top finds Memory.
		assertEquals(List.of("Memory"), search(data("category", null, 0), new SearchRelationData("coreelementassociation", "parentof", "backward"),
				data("category", null, 0, top.getIdentifier())));
		// Going forward from the category whose text matches memory leads back to Top.
		assertEquals(List.of("Top"), search(data("category", null, 0), new SearchRelationData("coreelementassociation", null, "forward"),
				data("category", "memory", 0)));
		// No peerof association exists, so nothing is found.
		assertEquals(List.of(), search(data("category", null, 0), new SearchRelationData("coreelementassociation", "peerof", null),
				data(null, null, 0, top.getIdentifier())));
	}

	@Test
	void aGetThatFailsMidwayLeavesTheRepositoryWhole() throws Exception {
		Cause cause = new Cause();
		TestModel model = new TestModel(null, cause, ModelRoles.DETECTS, "Detector");
		svrs.upload(cause, "", false);
		svrs.upload(model, "", false);
		Path stored = store.resolve(model.getIdentifier().getId()).resolve("1.properties");
		// The property file holds the version between spaces, which the reader parses as a number.
		Files.writeString(stored, Files.readString(stored).replace(" 1 ", " one ")); // a version that is no number

		Repository.create();
		// The Threat is made in the fresh repository before the get, so the cache check below
		// shows it is kept.
		Threat threat = new Threat();
		assertThrows(NumberFormatException.class, () -> Repository.current().get(model.getIdentifier()));
		// The failed get throws, yet the cache still holds exactly the Threat made before it.
		assertEquals(List.of(threat), new ArrayList<Resource>(Repository.current().getCached()));
	}

	@Test
	void searchNewerThanHoldsInAnyTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		// A zone five hours off GMT checks that the date filter compares instants and does not
		// depend on the local zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			Cause cause = new Cause();
			cause.setTitle("Overflow");
			svrs.upload(cause, "", false);
			assertEquals(List.of("Overflow"), search(new SearchData(null, new Date(System.currentTimeMillis() - 3600000), null, null, null), null, null));
			assertEquals(List.of(), search(new SearchData(null, new Date(System.currentTimeMillis() + 1000), null, null, null), null, null));
		} finally {
			// Restores the JVM-wide default zone so later tests see the zone they started with.
			TimeZone.setDefault(zone);
		}
	}
}
