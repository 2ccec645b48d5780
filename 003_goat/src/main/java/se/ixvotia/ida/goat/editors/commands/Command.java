package se.ixvotia.ida.goat.editors.commands;

/**
 * A command that an editor sends up to its parents.
 */
public abstract class Command {
}
