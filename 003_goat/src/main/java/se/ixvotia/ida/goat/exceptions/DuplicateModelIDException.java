package se.ixvotia.ida.goat.exceptions;

/**
 * An exception thrown when there is more than one model element with
 * the same ID in the model.
 */
public class DuplicateModelIDException extends RuntimeException {
    private static final long serialVersionUID = 5293836134624310520L;
}
