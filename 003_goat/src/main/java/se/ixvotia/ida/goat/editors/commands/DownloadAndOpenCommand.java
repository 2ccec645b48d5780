package se.ixvotia.ida.goat.editors.commands;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import se.ixvotia.ida.goat.editors.MainWindowEditor;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSDialog;

/**
 * Open a resource that may first have to be downloaded from the SVRS.
 */
public class DownloadAndOpenCommand extends Command {

	private final ModelID selected;

	public DownloadAndOpenCommand(ModelID selected) {
		this.selected = selected;
	}

	public ModelID getSelected() {
		return selected;
	}

	/**
	 * Gets the resource through the repository in the background, then opens
	 * it in a tab of the editor.
	 */
	public void openResource(final MainWindowEditor editor) {
		SVRSDialog.instance().open("Downloading", "Downloading ...");
		new SwingWorker<Resource, Void>() {
			@Override
			protected Resource doInBackground() {
				return Repository.current().get(selected);
			}

			@Override
			protected void done() {
				SVRSDialog.instance().close();
				try {
					Resource r = get();
					if (r != null)
						editor.openModelInTab(r, null);
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
			}
		}.execute();
	}
}
