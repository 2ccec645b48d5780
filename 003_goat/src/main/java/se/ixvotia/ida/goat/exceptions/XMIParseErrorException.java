package se.ixvotia.ida.goat.exceptions;

/** Indicates a parsing error on a SAX level during XMIReader.
 * This signals as the name suggests that something went wrong.
 */
public class XMIParseErrorException extends Exception{}
