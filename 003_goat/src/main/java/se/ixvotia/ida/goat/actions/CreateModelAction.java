/*
 * Shows a modal dialog where the user picks a role and a model type from a favourite-models
 * selector and may type a title, then creates that model for the core element. The selector's
 * callback keeps OK enabled only while both a role and a model are selected, so OK never runs with
 * either missing. An empty title falls back to the display name of the class the chosen model
 * creates. Cancel, like OK, disposes the dialog.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import se.ixvotia.ida.goat.main.FavoriteModelPreferences.FavoriteModelsSelector;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.registries.UIRegistry;

/**
 * Asks for the role, the model type and the title of a new model of a core
 * element, then creates it.
 */
public class CreateModelAction extends AbstractAction {

	private final MainWindow window;

	private final CoreElement element;

	public CreateModelAction(String name, MainWindow window, CoreElement element) {
		super(name);
		this.window = window;
		this.element = element;
	}

	public void actionPerformed(ActionEvent e) {
		final JDialog dialog = new JDialog(window, "New model of " + element.getTitle(), true);
		final JTextField title = new JTextField(20);
		final JButton ok = new JButton();
		final FavoriteModelsSelector selector = new FavoriteModelsSelector() {
			@Override
			public void selectionChanged() {
				ok.setEnabled(getSelectedRole() != null && getSelectedModel() != null);
			}
		};
		ok.setAction(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				String t = title.getText().trim();
				if (t.isEmpty())
					t = UIRegistry.getElementName(selector.getSelectedModel().getCreatedClass());
				// Both selections are read at click time; OK can only be clicked while they are
				// non-null.
				selector.getSelectedModel().create(element, selector.getSelectedRole(), t);
				dialog.dispose();
			}
		});
		// Only models for this element's class are offered, and the selection is saved.
		selector.setTargetType(element.getClass());
		selector.setLimitToTargetType(true);
		selector.setSaveAlways(true);
		// Called once by hand so OK's enabled state is set before the dialog shows, not only after
		// the first change.
		selector.selectionChanged();

		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		titlePanel.add(new JLabel("Title:"));
		titlePanel.add(title);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		}));
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(titlePanel, BorderLayout.NORTH);
		content.add(selector, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Enter triggers OK, which fires only while it is enabled.
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(window);
		// The dialog is modal, so this call returns only after the dialog is disposed or closed.
		dialog.setVisible(true);
	}
}
