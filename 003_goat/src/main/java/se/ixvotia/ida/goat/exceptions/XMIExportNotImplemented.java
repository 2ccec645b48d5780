package se.ixvotia.ida.goat.exceptions;

import se.ixvotia.ida.goat.models.Resource;

/**
 * An exception thrown to indicate that the class does not implement XMI export.
 */
public class XMIExportNotImplemented extends Exception {
    private static final long serialVersionUID = 6668784657680764266L;
    private Resource resource;

    public XMIExportNotImplemented(Resource r) {
        super();
        resource = r;
    }

    public Resource getResource() {
        return resource;
    }
}
