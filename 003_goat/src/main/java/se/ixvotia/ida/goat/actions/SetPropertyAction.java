package se.ixvotia.ida.goat.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.ixvotia.ida.goat.models.Resource;

/**
 * Sets a property to a value on those of the given objects that have it.
 */
public class SetPropertyAction extends AbstractAction {

	private static final long serialVersionUID = 2281870733575069525L;
	private String property;
	private Object value;
	private Object[] objects;

	public SetPropertyAction(String property, Object value, Object[] objects) {
		super(property);
		this.property = property;
		this.value = value;
		this.objects = objects;
	}

	public void actionPerformed(ActionEvent e) {
		for (Object o : objects) {
			if (o instanceof Resource && ((Resource) o).hasProperty(property)) {
				((Resource) o).setProperty(property, value);
			}
		}
	}
}
