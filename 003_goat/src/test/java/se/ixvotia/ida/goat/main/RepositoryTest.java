/*
 * Checks the repository without a window. Repository.create gives each test a new current
 * repository, and creating resources registers them in it. The first test follows registration,
 * model and core element links, observer messages and the dirty flag; the second checks what
 * deleting a core element or a category takes with it.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.TestModel;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.messages.AddMessage;
import se.ixvotia.ida.goat.models.messages.RemoveMessage;
import se.ixvotia.ida.goat.plugins.category.models.Category;

class RepositoryTest {

	@BeforeEach
	void newRepository() {
		// A new repository for each test, so no test sees another's resources.
		Repository.create();
	}

	@Test
	void createdResourcesRegisterAndAssociate() {
		List<Object> messages = new java.util.ArrayList<Object>();
		// Records the argument of each notification; the first one recorded must be an AddMessage.
		Repository.current().addObserver((o, arg) -> messages.add(arg));
		Cause cause = new Cause();
		cause.setTitle("Weak password");
		Threat threat = new Threat();
		TestModel model = new TestModel(null, cause, ModelRoles.EXPLAINS, "Why");
		// Associations have a direction: threat to cause is CANALSOBE, and cause to threat has no
		// role, so it reads null.
		Repository.current().addCoreElementAssociation(threat.getIdentifier(), cause.getIdentifier(), CoreElementRoles.CANALSOBE);

		assertTrue(Repository.current().getCached().containsAll(List.of(cause, threat, model)));
		assertTrue(messages.get(0) instanceof AddMessage);
		assertEquals(List.of(model), Repository.current().getModelsFor(cause.getIdentifier()));
		assertEquals(cause, Repository.current().getCoreElementFor(model.getIdentifier()));
		assertEquals(ModelRoles.EXPLAINS, Repository.current().getModelRoleFor(model.getIdentifier()));
		assertEquals(List.of(cause.getIdentifier()), Repository.current().getForwardCoreElementsID(threat.getIdentifier()));
		assertEquals(CoreElementRoles.CANALSOBE, Repository.current().getCoreElementRoleFor(threat.getIdentifier(), cause.getIdentifier()));
		assertNull(Repository.current().getCoreElementRoleFor(cause.getIdentifier(), threat.getIdentifier()));
		// Creating resources set the dirty flag; after clearing it, a property change sets it
		// again.
		assertTrue(Repository.current().isDirty());
		Repository.current().setDirty(false);
		assertFalse(Repository.current().isDirty());
		cause.setProperty("Description", "changed");
		assertTrue(Repository.current().isDirty());
	}

	@Test
	void deletingCascadesAsTheMemoryRepositorySays() {
		Cause cause = new Cause();
		TestModel model = new TestModel(null, cause, ModelRoles.EXPLAINS, "m");
		Category category = new Category();
		TestModel categoryModel = new TestModel(null, category, ModelRoles.EXPLAINS, "c");
		Repository.current().addCoreElementAssociation(category.getIdentifier(), cause.getIdentifier(), CoreElementRoles.PARENTOF);

		// a core element takes its models and associations with it; the resource's own delete goes the same way
		List<Object> messages = new java.util.ArrayList<Object>();
		// The observer sits on the model, so the final RemoveMessage shows that the model itself
		// was removed.
		model.addObserver((o, arg) -> messages.add(arg));
		cause.delete();
		assertFalse(Repository.current().contains(cause.getIdentifier()));
		assertFalse(Repository.current().contains(model.getIdentifier()));
		assertTrue(messages.get(messages.size() - 1) instanceof RemoveMessage);
		// The category's link to the deleted cause goes too.
		assertTrue(Repository.current().getForwardCoreElementsID(category.getIdentifier()).isEmpty());

		// a category's models are only unlinked
		Repository.current().remove(category.getIdentifier());
		assertTrue(Repository.current().contains(categoryModel.getIdentifier()));
		assertNull(Repository.current().getCoreElementFor(categoryModel.getIdentifier()));
	}
}
