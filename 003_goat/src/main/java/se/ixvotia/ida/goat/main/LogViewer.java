/*
 * Observes a Logger, keeping every message it receives in all and the subset that passes the
 * filter in shown, which backs the table. update hands each message to the Swing thread, which
 * appends it, adds any new category to the combo box and inserts a row if isShown accepts it.
 * Choosing another category rebuilds shown from all. Selecting a row puts that message's detail
 * lines in the text area.
 */
package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The log in a table: the messages at or above a level, of one category or
 * of all; the details of the selected message beside them. Notices are left to the
 * status bar.
 */
public class LogViewer extends JPanel implements Observer {

	private static final String[] COLUMNS = { "Time", "Level", "Category", "Message" };

	/**
	 * Every message received, in arrival order, so that a new category choice can refilter without
	 * asking the logger again.
	 */
	private final ArrayList<Logger.Message> all = new ArrayList<Logger.Message>();

	private final ArrayList<Logger.Message> shown = new ArrayList<Logger.Message>();

	private final Logger.Level level;

	private final String allCategories;

	private final DefaultComboBoxModel<String> categories = new DefaultComboBoxModel<String>();

	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public int getRowCount() {
			return shown.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		public Object getValueAt(int row, int column) {
			Logger.Message m = shown.get(row);
			switch (column) {
			case 0: return m.date;
			case 1: return m.level;
			case 2: return m.category;
			default: return m.text;
			}
		}
	};

	/**
	 * @param logger        The log to show.
	 * @param level         The lowest level shown.
	 * @param allCategories The name of the choice that shows every category.
	 */
	public LogViewer(Logger logger, Logger.Level level, String allCategories) {
		super(new BorderLayout());
		this.level = level;
		this.allCategories = allCategories;
		// Added to an empty model, this entry becomes the selected item, so every category is
		// shown at start.
		categories.addElement(allCategories);
		JComboBox<String> filter = new JComboBox<String>(categories);
		filter.addActionListener(e -> refilter());
		final JTable table = new JTable(tableModel);
		table.getColumnModel().getColumn(3).setPreferredWidth(400);
		final JTextArea details = new JTextArea(3, 20);
		details.setEditable(false);
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			// A cleared selection, such as after a refilter, gives row -1 and empties the details
			// area.
			details.setText(row < 0 ? "" : String.join("\n", shown.get(row).details));
		});
		add(filter, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), new JScrollPane(details));
		split.setResizeWeight(0.75);
		add(split, BorderLayout.CENTER);
		logger.addObserver(this);
	}

	private boolean isShown(Logger.Message m) {
		Object category = categories.getSelectedItem();
		// A message must be at or above the minimum level by enum order and not a NOTICE. Its
		// category is checked only when the selection is not the all-categories entry.
		return m.level.compareTo(level) >= 0 && m.level != Logger.Level.NOTICE && (allCategories.equals(category) || m.category.equals(category));
	}

	private void refilter() {
		shown.clear();
		for (Logger.Message m : all) {
			if (isShown(m))
				shown.add(m);
		}
		tableModel.fireTableDataChanged();
	}

	public void update(Observable o, Object arg) {
		final Logger.Message m = (Logger.Message) arg;
		// Every change to the lists and the combo model happens on the Swing thread, so the table
		// never reads shown while it is changing.
		SwingUtilities.invokeLater(() -> {
			all.add(m);
			if (categories.getIndexOf(m.category) < 0)
				categories.addElement(m.category);
			if (isShown(m)) {
				shown.add(m);
				// Only the new last row is announced, so existing rows and the selection are not
				// reloaded.
				tableModel.fireTableRowsInserted(shown.size() - 1, shown.size() - 1);
			}
		});
	}
}
