package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.SVRSDialog;

/**
 * Runs a search query against the SVRS in the background; the hits are
 * reported to the current repository's search results.
 */
public class SearchAction extends AbstractAction {

	private final String query;

	public SearchAction(String query) {
		super("Search");
		this.query = query;
	}

	public void actionPerformed(ActionEvent e) {
		final Repository repository = Repository.current();
		SVRSDialog.instance().open("Searching", "Searching ...");
		new SwingWorker<Integer, Void>() {
			@Override
			protected Integer doInBackground() {
				return repository.search(query);
			}

			@Override
			protected void done() {
				SVRSDialog.instance().close();
			}
		}.execute();
	}
}
