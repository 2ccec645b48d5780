package se.ixvotia.ida.goat.plugins;

/**
 * A part of GOAT that the start initializes: it fills the registries with
 * its models, editors, names, icons, readers and writers.
 */
public abstract class GoatPlugin {

	public abstract void initialize();
}
