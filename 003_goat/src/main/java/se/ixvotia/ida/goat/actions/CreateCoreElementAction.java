/*
 * Prompts for a title. If the prompt is not cancelled or left blank, it builds an element of the
 * given class through its no-argument constructor, titles it with the trimmed text and adds it to
 * the current repository.
 */
package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.ixvotia.ida.goat.main.Debugging;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.Resource;

/**
 * Asks for a title and adds a new core element of the given type to the
 * current repository.
 */
public class CreateCoreElementAction extends AbstractAction {

	private final JPanel panel;

	private final Class<? extends Resource> type;

	private final String name;

	public CreateCoreElementAction(JPanel panel, Class<? extends Resource> type, String name) {
		super("New " + name);
		this.panel = panel;
		this.type = type;
		this.name = name;
	}

	public void actionPerformed(ActionEvent e) {
		String title = JOptionPane.showInputDialog(panel, "Title:", "New " + name, JOptionPane.QUESTION_MESSAGE);
		if (title == null || title.trim().isEmpty())
			return;
		Resource element;
		// Auto-registration is switched off around the constructor and switched back on in
		// finally, even when reflection fails. The element is then added explicitly once it has
		// its title.
		Repository.setAutoRegister(false);
		try {
			element = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			// A class without a usable no-argument constructor is reported, and nothing is added.
			Debugging.internalError(ex);
			return;
		} finally {
			Repository.setAutoRegister(true);
		}
		element.setTitle(title.trim());
		Repository.current().add(element);
	}
}
