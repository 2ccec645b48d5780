package se.ixvotia.ida.goat.exceptions;

import org.w3c.dom.Node;

/**
 * An exception thrown to indicate that the class does not implement XMI import.
 */
public class XMIImportNotImplemented extends Exception {
    private static final long serialVersionUID = 6668784657680764266L;
    private Node node;

    public XMIImportNotImplemented(Node n) {
        super();
        node = n;
    }

    public Node getNode() {
        return node;
    }
}
