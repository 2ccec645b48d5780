package se.ixvotia.ida.valcri.panel;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.find.EntityFinderField;
import org.semanticweb.owlapi.model.OWLNamedIndividual;

/**
 * Finds individuals by name; each one chosen from the results is listed in the given list, under
 * its label in the panel's label map.
 */
public class InstanceEntityFinderField extends EntityFinderField {

	public InstanceEntityFinderField(JComponent parent, OWLEditorKit editorKit, JList<String> list, AddInstancesPanel panel) {
		super(parent, editorKit);
		setEntityFoundHandler(entity -> {
			if (entity.isOWLNamedIndividual()) {
				String label = panel.getLabel(entity);
				panel.getLabelToObjectMap().put(label, (OWLNamedIndividual) entity);
				DefaultListModel<String> model = (DefaultListModel<String>) list.getModel();
				if (!model.contains(label)) {
					model.addElement(label);
				}
			}
		});
	}
}
