package se.ixvotia.ida.goat.registries;

import java.util.HashMap;

import se.ixvotia.ida.goat.models.XMIArtefactDataHandler;

/**
 * The handlers of artefacts' content by MIME type, for the SVRS. The local SVRS replacement keeps
 * every resource as XMI with the MIME type of an artefact, so nothing reads them here.
 */
public class XMIArtefactHandlerRegistry {

	private static HashMap<String, XMIArtefactDataHandler> handlers = new HashMap<String, XMIArtefactDataHandler>();

	public static void register(String mimeType, XMIArtefactDataHandler handler) {
		handlers.put(mimeType, handler);
	}
}
