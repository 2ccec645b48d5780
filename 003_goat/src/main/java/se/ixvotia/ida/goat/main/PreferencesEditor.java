/*
 * Builds a modal dialog that pairs each preference group with a panel. Every provider's panel is
 * created and loaded up front, then put into a card layout under the provider's name, and the list
 * on the left switches cards by that name. OK asks every panel to validate, and saves all panels
 * only if none of them reported a problem. Cancel closes without saving anything.
 */
package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The Preferences dialog: the list of preference groups (icon and name) on
 * the left, the selected group's panel on the right. OK validates and saves
 * every panel.
 */
public class PreferencesEditor extends JDialog {

	/**
	 * This order is the order of the list and of validation and saving, and the first entry is the
	 * one shown when the dialog opens.
	 */
	private final PreferencesProvider[] providers = { SVRSPreferences.provider(),
			DeveloperPreferences.provider(), FavoriteModelPreferences.provider() };

	private final ArrayList<PreferencesPanel> panels = new ArrayList<PreferencesPanel>();

	public PreferencesEditor(MainWindow parent) {
		super(parent, "Preferences", true);

		final CardLayout cards = new CardLayout();
		final JPanel cardPanel = new JPanel(cards);
		// Each panel is loaded before it is shown, so it starts from the stored values, and is
		// kept in panels so that OK can reach it.
		for (PreferencesProvider p : providers) {
			PreferencesPanel panel = p.createPanel();
			panel.load();
			panels.add(panel);
			cardPanel.add(panel, p.getName());
		}

		final JList list = new JList(providers);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				PreferencesProvider p = (PreferencesProvider) value;
				// Passing the name instead of the provider lets the default renderer draw the
				// text, colours and focus as usual; the icon is set afterwards.
				super.getListCellRendererComponent(l, p.getName(), index, isSelected, cellHasFocus);
				setIcon(p.getIcon());
				return this;
			}
		});
		list.addListSelectionListener(e -> cards.show(cardPanel,
				((PreferencesProvider) list.getSelectedValue()).getName()));
		// Selecting the first row fires the listener above, which shows that group's card.
		list.setSelectedIndex(0);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				List<String> errors = new ArrayList<String>();
				// Problems from all panels are gathered, with null counting as none, so the user
				// sees every one at once, one per line. The dialog stays open and nothing is saved
				// while any remain.
				for (PreferencesPanel panel : panels) {
					List<String> panelErrors = panel.validateValues();
					if (panelErrors != null)
						errors.addAll(panelErrors);
				}
				if (!errors.isEmpty()) {
					JOptionPane.showMessageDialog(PreferencesEditor.this, String.join("\n", errors),
							"Invalid preferences", JOptionPane.ERROR_MESSAGE);
					return;
				}
				for (PreferencesPanel panel : panels)
					panel.save();
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}));
		getRootPane().setDefaultButton(ok);

		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
		getContentPane().add(listScroller, BorderLayout.LINE_START);
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(parent);
	}
}
