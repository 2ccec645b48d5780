/*
 * Keeps a list of search results that backs a table model, and fills it from the messages of the
 * repository it observes. An add message appends one row unless filterResult rejects it, and a
 * clear message empties the table. refreshObservers must be called to start observing, and again
 * whenever the current repository changes. A selection listener keeps the selected result in a
 * field, and a double-click turns that result into a download-and-open command.
 */
package se.ixvotia.ida.goat.main.search;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import se.ixvotia.ida.goat.editors.MainWindowEditor;
import se.ixvotia.ida.goat.editors.commands.DownloadAndOpenCommand;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.messages.AddSearchMessage;
import se.ixvotia.ida.goat.models.messages.ClearSearchMessage;

/**
 * The search results of the current repository in a table. A double-click on
 * a hit downloads it and opens it in the editor given, if any.
 */
public class SearchResultPanel extends JPanel implements Observer {

	private static final String[] COLUMNS = { "Name", "Type", "Version", "Status", "Modified", "Comment" };

	private final ArrayList<SingleSearchResult> results = new ArrayList<SingleSearchResult>();

	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public int getRowCount() {
			return results.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		// Column indexes follow COLUMNS, and any index past 4 gives the comment.
		public Object getValueAt(int row, int column) {
			SingleSearchResult r = results.get(row);
			switch (column) {
			case 0: return r.getResultName();
			case 1: return r.getResultType();
			case 2: return r.getResultVersion();
			case 3: return r.getResultStatus();
			case 4: return r.getResultModified();
			default: return r.getResultComment();
			}
		}
	};

	private final JTable table = new JTable(tableModel);

	private Repository observed;

	private SingleSearchResult currentSelectedResult;

	public SearchResultPanel(final MainWindowEditor editor) {
		super(new BorderLayout());
		table.setFillsViewportHeight(true);
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			// No selection gives row -1, which clears the remembered result.
			currentSelectedResult = row < 0 ? null : results.get(row);
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && editor != null && currentSelectedResult != null) {
					editor.receiveCommand(new DownloadAndOpenCommand(ModelID.fromString(
							currentSelectedResult.getResultUUID(), currentSelectedResult.getResultVersion())));
				}
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Observes the current repository instead of the one observed before.
	 */
	public void refreshObservers() {
		// Leaving the old repository first keeps the panel from getting results from two
		// repositories at once.
		if (observed != null)
			observed.deleteObserver(this);
		observed = Repository.current();
		observed.addObserver(this);
	}

	/**
	 * @return true to leave the result out of this panel.
	 */
	public boolean filterResult(SingleSearchResult singleResult) {
		// No result is left out here; an override can hide results, which then never enter the
		// list.
		return false;
	}

	public void clearSelectedRow() {
		table.clearSelection();
		currentSelectedResult = null;
	}

	public SingleSearchResult getCurrentSelectedResult() {
		return currentSelectedResult;
	}

	/**
	 * Changes only the remembered result, not the table's selection.
	 */
	public void setCurrentSelectedResult(SingleSearchResult currentSelectedResult) {
		this.currentSelectedResult = currentSelectedResult;
	}

	public JTable getResultsTable() {
		return table;
	}

	public void update(final Observable o, final Object arg) {
		// Messages may arrive on any thread, so each one is handled again on the event thread,
		// where the list and the table are changed.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> update(o, arg));
			return;
		}
		if (arg instanceof AddSearchMessage) {
			SingleSearchResult r = ((AddSearchMessage) arg).getSingleResult();
			if (!filterResult(r)) {
				results.add(r);
				// Only the new last row is announced. With three rows, the fourth is added at
				// index 3 and the range 3 to 3 is fired.
				tableModel.fireTableRowsInserted(results.size() - 1, results.size() - 1);
			}
		} else if (arg instanceof ClearSearchMessage) {
			// The selection is cleared while the old rows still exist, so the listener sees row -1
			// and drops the remembered result before the list empties.
			clearSelectedRow();
			results.clear();
			tableModel.fireTableDataChanged();
		}
	}
}
