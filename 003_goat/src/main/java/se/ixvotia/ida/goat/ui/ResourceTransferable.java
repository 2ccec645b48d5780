/*
 * Carries the identifiers of resources, not the resources themselves, through drag and drop or the
 * clipboard, in a single flavor. Either constructor fills the list once, and getTransferData hands
 * out that same list for the supported flavor.
 */
package se.ixvotia.ida.goat.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Resources dragged or copied within GOAT: their identifiers, an
 * <code>ArrayList&lt;ModelID&gt;</code>.
 */
public class ResourceTransferable implements Transferable {

	/**
	 * A JVM-local object type passes the list as the object itself, within this Java process;
	 * naming ArrayList as the class tells receivers what to cast it to.
	 */
	public static final DataFlavor GOAT_RESOURCE_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", "GOAT resources");

	private final ArrayList<ModelID> ids = new ArrayList<ModelID>();

	public ResourceTransferable(Resource resource) {
		ids.add(resource.getIdentifier());
	}

	/**
	 * @param cells Selected cells; those that are resources are transferred.
	 */
	public ResourceTransferable(Object[] cells) {
		// Cells that are not resources are skipped, so the list is empty when none of them are.
		for (Object cell : cells) {
			if (cell instanceof Resource)
				ids.add(((Resource) cell).getIdentifier());
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { GOAT_RESOURCE_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return GOAT_RESOURCE_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// The internal list itself is returned, so a receiver that changes it changes this
		// transfer's data.
		return ids;
	}
}
