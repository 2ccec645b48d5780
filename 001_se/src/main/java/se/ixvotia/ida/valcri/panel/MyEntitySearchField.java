package se.ixvotia.ida.valcri.panel;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JPanel;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.find.EntityFinderField;
import org.semanticweb.owlapi.model.OWLClass;

/**
 * Finds the classes of the active ontology by name; each class chosen from the results is added
 * to the super-concepts of the new concept, and the listeners are told.
 */
public class MyEntitySearchField extends EntityFinderField {

	private Set<OWLClass> addedParents = new LinkedHashSet<OWLClass>();
	private String selectedText;

	public MyEntitySearchField(JPanel parent, OWLEditorKit editorKit) {
		super(parent, editorKit);
		setEntityFoundHandler(entity -> {
			if (entity.isOWLClass()) {
				addedParents.add(entity.asOWLClass());
				selectedText = "";
				for (OWLClass c : addedParents) {
					selectedText += (selectedText.isEmpty() ? "" : ", ") + editorKit.getModelManager().getRendering(c);
				}
				fireActionPerformed();
			}
		});
	}

	/** The names of the super-concepts chosen so far. */
	@Override
	public String getSelectedText() {
		return selectedText;
	}

	public Set<OWLClass> getAddedParents() {
		return addedParents;
	}
}
