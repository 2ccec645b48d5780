/*
 * Keeps a model id and, when performed, looks that resource up in the current repository at that
 * moment. It then shows an SVRS upload dialog for the resource over the main window.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.SVRSUploadDialog;

/**
 * Opens the SVRS upload dialog for a resource of the current repository.
 */
public class UploadResourceAction extends AbstractAction {

	private final ModelID id;

	public UploadResourceAction(ModelID id) {
		super("Upload to SVRS");
		this.id = id;
	}

	public void actionPerformed(ActionEvent e) {
		new SVRSUploadDialog(MainWindow.instance(), Repository.current().get(id)).setVisible(true);
	}
}
