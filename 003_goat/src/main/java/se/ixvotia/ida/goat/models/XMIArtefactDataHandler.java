package se.ixvotia.ida.goat.models;

/**
 * The handler of an artefact whose content is XMI, as XMLBuilder writes and XMLReader reads it:
 * the form in which the local SVRS replacement keeps every resource. Nothing more is asked of it.
 */
public class XMIArtefactDataHandler {
}
