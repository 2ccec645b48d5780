package se.ixvotia.ida.goat.registries;

import java.util.ArrayList;
import java.util.Collection;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.AbstractEditorFactory;
import se.ixvotia.ida.goat.models.Resource;

/**
 * The editor factories; each tells how well it handles a resource.
 */
public class EditorRegistry {

	private static final ArrayList<AbstractEditorFactory> factories = new ArrayList<AbstractEditorFactory>();

	public static void register(AbstractEditorFactory factory) {
		if (!factories.contains(factory))
			factories.add(factory);
	}

	/**
	 * Creates an editor for the resource.
	 * 
	 * @param factory The factory to use, or null for the one that handles the resource best.
	 * @return The editor, or null if no factory handles the resource.
	 */
	public static AbstractEditor getEditorFor(Resource resource, AbstractEditorFactory factory) {
		if (factory == null) {
			int best = AbstractEditorFactory.CANT_HANDLE_RESOURCE;
			for (AbstractEditorFactory f : factories) {
				if (f.handlesModel(resource) > best) {
					best = f.handlesModel(resource);
					factory = f;
				}
			}
			if (factory == null)
				return null;
		}
		AbstractEditor editor = factory.createEditor();
		editor.setFactory(factory);
		return editor;
	}

	/**
	 * @return The factories that handle the resource with at least the given score, best first.
	 */
	public static Collection<AbstractEditorFactory> getAllEditorsFor(final Resource resource, int minScore) {
		ArrayList<AbstractEditorFactory> result = new ArrayList<AbstractEditorFactory>();
		for (AbstractEditorFactory f : factories) {
			if (f.handlesModel(resource) >= minScore)
				result.add(f);
		}
		result.sort((a, b) -> b.handlesModel(resource) - a.handlesModel(resource));
		return result;
	}
}
