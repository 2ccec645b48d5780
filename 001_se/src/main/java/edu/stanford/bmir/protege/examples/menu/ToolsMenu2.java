/*
 * A Protégé OWL menu action that opens a modal add-concept wizard over the current workspace
 * frame. initialise stores the editor kit for later use, so actionPerformed relies on it having
 * run first. A cancelled wizard returns early, and no other status leads to further work here.
 */
package edu.stanford.bmir.protege.examples.menu;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import org.protege.editor.core.ProtegeManager;
import org.protege.editor.core.ui.wizard.Wizard;
import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.ui.action.ProtegeOWLAction;

import se.ixvotia.ida.valcri.panel.AddConceptWizard;

/**
 * Menu action that opens the wizard for adding a new concept.
 */
public class ToolsMenu2 extends ProtegeOWLAction {

    private OWLEditorKit editorKit;

    @Override
    public void initialise() throws Exception {
        editorKit = getOWLEditorKit();
    }

    public void dispose() throws Exception {
    }

    public void actionPerformed(ActionEvent actionEvent) {

        Frame f = ProtegeManager.getInstance().getFrame(getWorkspace());
        AddConceptWizard conceptWizard = new AddConceptWizard(f, editorKit);
        int status = conceptWizard.showModalDialog();
        if (status == Wizard.CANCEL_RETURN_CODE) {
            return;
        }
    }
}
