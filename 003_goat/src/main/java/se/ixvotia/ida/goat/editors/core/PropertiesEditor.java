/*
 * Shows one resource at a time. openModel detaches from any previous resource, observes the new
 * one and fills the title field and a two-column table from it. The table reads values live from
 * the resource, and edits in the value column go straight back through setProperty. The title is
 * written when Enter is pressed or the field loses focus. Change notices from the resource arrive
 * in update and rebuild the view on the Swing thread.
 */
package se.ixvotia.ida.goat.editors.core;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Observable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.Model;

/**
 * Edits the title and the properties of a resource. Properties holding text
 * can be edited; the others are shown.
 */
public class PropertiesEditor extends AbstractEditor {

	private Resource resource;

	private final JTextField titleField = new JTextField();

	/**
	 * Property names in table row order, without Resource.NAME; refresh rebuilds this list.
	 */
	private final ArrayList<String> names = new ArrayList<String>();

	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public int getRowCount() {
			return names.size();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Property" : "Value";
		}

		public Object getValueAt(int row, int column) {
			return column == 0 ? names.get(row) : resource.getProperty(names.get(row));
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Number values stay read-only. getColumnClass is not overridden, so the table's
			// editor would pass a String to setValueAt.
			return column == 1 && !(resource.getProperty(names.get(row)) instanceof Number);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			resource.setProperty(names.get(row), value);
		}
	};

	public PropertiesEditor() {
		panel.setLayout(new GridBagLayout());
		panel.add(new JLabel("Title:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(titleField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		panel.add(new JScrollPane(new JTable(tableModel)), new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		titleField.addActionListener(e -> saveTitle());
		titleField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				saveTitle();
			}
		});
	}

	private void saveTitle() {
		String title = titleField.getText().trim();
		// Blank text and an unchanged title are ignored, so losing focus without an edit does not
		// call setTitle; nothing is written while no resource is open.
		if (resource != null && !title.isEmpty() && !title.equals(resource.getTitle()))
			resource.setTitle(title);
	}

	private void refresh() {
		titleField.setText(resource.getTitle());
		names.clear();
		for (String name : resource.getPropertyNames()) {
			if (!Resource.NAME.equals(name))
				names.add(name);
		}
		tableModel.fireTableDataChanged();
	}

	@Override
	public void openModel(Resource element) {
		// Closing first stops the previous resource from notifying this editor.
		closeModel();
		resource = element;
		resource.addObserver(this);
		refresh();
	}

	@Override
	public void closeModel() {
		if (resource != null)
			resource.deleteObserver(this);
		resource = null;
	}

	@Override
	public Model getModel() {
		return null;
	}

	@Override
	public void update(Observable o, Object arg) {
		// update may come from any thread. The null check runs later on the Swing thread, so a
		// notice queued before closeModel is dropped.
		SwingUtilities.invokeLater(() -> {
			if (resource != null)
				refresh();
		});
	}
}
