package se.ixvotia.ida.goat.exceptions;

/**
 * An exception thrown when an attempt is made to load a model of an unsupported type
 * or an unsupported root element.
 */
public class UnsupportedModelException extends RuntimeException {
    private static final long serialVersionUID = 645006986201604785L;
}
