package se.ixvotia.ida.goat.plugins;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Hooks that plugins add to take part in something the program does, such as
 * building a popup menu; {@link #call(Object)} calls each with the context.
 */
public class PluginHooks<T> {

	private final ArrayList<Consumer<T>> hooks = new ArrayList<Consumer<T>>();

	public void add(Consumer<T> hook) {
		hooks.add(hook);
	}

	public void call(T context) {
		for (Consumer<T> hook : hooks)
			hook.accept(context);
	}
}
