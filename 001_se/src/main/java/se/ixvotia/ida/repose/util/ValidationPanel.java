/*
 * A Swing panel that walks the user through a list of links one at a time. It shows each link's
 * source and target graph displays side by side, so that a pair of selected classes can be
 * recorded as a validated relation. setLinksToValidate fills the combo box and the navigable list,
 * then setup clears the view and moves to the first link. The arrow buttons and the combo box both
 * go through clearView before they attach a new link. Selection events from the active link's two
 * views enable the validate button, and actionPerformed records the pair. The one-based pos and
 * activeLink are the shared state that every navigation method updates.
 */
package se.ixvotia.ida.repose.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.protege.editor.owl.OWLEditorKit;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

import prefuse.Display;

import se.ixvotia.ida.valcri.panel.RelationValidationDialog;

public class ValidationPanel extends JPanel implements PropertyChangeListener, ActionListener {

    private static final Logger logger = Logger.getLogger(ValidationPanel.class.getName());

    /**
     * One-based position of the active link within linksToValidate. It is 0 when no link is shown,
     * as after reset or when the combo box selects a link that is not in that list.
     */
    protected int pos;

    MyPsbXYsPanel sourceSetPanel;
    MyPsbXYsPanel targetSetPanel;
    JPanel innerPanel;
    JPanel buttonPanel;
    JPanel validateButtonPanel;
    JPanel nextIterPanel = new JPanel(new BorderLayout());
    JButton nextIterButton;
    JButton prevButton;
    JButton nextButton;
    JButton validateButton;
    JLabel infoLabel;
    JLabel activeLinkLabel;
    DisplayPopupFrame popupFrame;

    public static String VALIDATION_DONE_ONCE = "VALIDATION_DONE";
    public static String LINKGVIEW_CHANGED = "LINKGVIEW_CHANGED";
    /**
     * Holds only the links whose source and target sets are both non-empty. The combo box lists
     * every link passed in, so its indices need not match this list.
     */
    public List<MyLink> linksToValidate;

    /**
     * Link whose displays currently sit in the two set panels. It is null between clearView and
     * the next navigation step, and stays null after an empty list or a link that is not in
     * linksToValidate.
     */
    MyLink activeLink;
    
    private JComboBox<MyLink> missingRelationsComboBox;
    
    private OWLEditorKit editorKit;
    private JButton popupPanelButton;
    
    private JComponent parent;

    private OWLOntologyManager manager;
    private OWLDataFactory factory;
    private OWLOntology ontology;

    private OWLReasoner reasoner;

    private ELDebugger debugManager;
    
    /**
     * initComponents runs first, so every component exists before the popup frame is built. The
     * ontology, reasoner, manager and factory are read from the editor kit only here.
     */
    public ValidationPanel(OWLEditorKit editorKit, JComponent parent) {
        initComponents();
        this.parent = parent;
        this.popupFrame = new DisplayPopupFrame(this, 300, 300);
        this.editorKit = editorKit;
        this.ontology = editorKit.getOWLModelManager().getActiveOntology();
        this.reasoner = editorKit.getOWLModelManager().getReasoner();
        this.manager = ontology.getOWLOntologyManager();
        this.factory = manager.getOWLDataFactory();
    }
    
    public OWLEditorKit getEditorKit() {
        return editorKit;
    }

    private void initComponents()
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        sourceSetPanel = new MyPsbXYsPanel();
        sourceSetPanel.setSourceSet(true);
        targetSetPanel = new MyPsbXYsPanel();
        targetSetPanel.setSourceSet(false);
        buttonPanel = new JPanel();
        innerPanel = new JPanel();
        validateButtonPanel = new JPanel();
        missingRelationsComboBox = new JComboBox<>();
        prevButton = new JButton();
        nextButton = new JButton();
        validateButton = new JButton();
        validateButton.setText("Validate");
        validateButton.setEnabled(false);
        popupPanelButton = new JButton();
        popupPanelButton.setText("Validate relations...");
        popupPanelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                startValidationPopup();
            }
        });
        infoLabel = new JLabel();
        activeLinkLabel = new JLabel();
        prevButton.setText("<");
        nextButton.setText(">");
        setLayout(new GridBagLayout());
        missingRelationsComboBox.setPreferredSize(new Dimension(50, 40));
        Font currentFont = missingRelationsComboBox.getFont();
        missingRelationsComboBox.setFont(new Font(currentFont.getFontName(), Font.PLAIN, 16));
        missingRelationsComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // pos is 0 while a link with an empty set is shown, which leaves no active link
                if (getActiveLink() != null || pos == 0) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        MyLink selected = (MyLink) missingRelationsComboBox.getSelectedItem();
                        changeViewTo(selected);
                    }
                }
            }
        });
        // Rows from top to bottom: row 0 is the combo box across both columns, row 1 the popup
        // button, row 2 the source and target panels side by side, and row 3 the navigation and
        // validate bar.
        Insets insets = new Insets(0,0,0,0);
        add(missingRelationsComboBox, new GridBagConstraints(0,0,2,1,100.0,100.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, insets, 0,0));
        add(popupPanelButton, new GridBagConstraints(0,1,1,1,100.0,100.0,GridBagConstraints.WEST,GridBagConstraints.NONE, insets, 0,0));
        add(sourceSetPanel, new GridBagConstraints(0,2,1,1,100.0,100.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, insets, 0,0));
        add(targetSetPanel, new GridBagConstraints(1,2,1,1,100.0,100.0,GridBagConstraints.EAST,GridBagConstraints.BOTH, insets, 0,0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        add(buttonPanel, gridBagConstraints);
        // Three equal cells: an empty spacer, the prev, counter and next group, and the validate
        // button pushed to the right edge.
        buttonPanel.setLayout(new GridLayout(1, 3));
        buttonPanel.add(new JPanel()); // blank

        innerPanel.setLayout(new FlowLayout());
        innerPanel.add(prevButton);
        innerPanel.add(infoLabel);
        innerPanel.add(nextButton);
        buttonPanel.add(innerPanel);
        validateButtonPanel.setLayout(new BorderLayout());
        validateButtonPanel.add(validateButton, BorderLayout.EAST);
        buttonPanel.add(validateButtonPanel, gridBagConstraints);
        setPreferredSize(new Dimension(480, 370));
        // reset uses the navigation buttons and the label, so it must stay after they are created.
        reset();
        prevButton.addActionListener(new DisplayNavigateButtonListener(this, false));
        nextButton.addActionListener(new DisplayNavigateButtonListener(this, true));
        validateButton.addActionListener(this);
    }
    
    protected void startValidationPopup() {
        // The window ancestor is cast to JDialog, so the panel must be inside a dialog when the
        // popup button is pressed. The dialog receives the current active link, which may be null.
        RelationValidationDialog myDialog = new RelationValidationDialog((JDialog)SwingUtilities.getWindowAncestor(this),getActiveLink(), "Validate is-a relations:");
        myDialog.setAlwaysOnTop(true);
        myDialog.setLocationRelativeTo(this);
        myDialog.pack();
        myDialog.setVisible(true);
        myDialog.requestFocus();
    }
    
    

    public void clearScene() {
        logger.fine("Clear the scene");
        reset();
        clearView();
        logger.log(Level.FINE,"Fire event : {0}  (oldvalue) {1} (newvalue) {2}",new Object[]{LINKGVIEW_CHANGED, false, true });
        // The old and new values differ, so listeners are notified on every call.
        firePropertyChange(LINKGVIEW_CHANGED, false, true);
    }

    /**
     * Detaches the active link. It unregisters this panel from both graph views' selection events,
     * takes the displays out of the set panels and the popup, and clears both scenes. Every
     * navigation path calls it first, so a link that is no longer shown cannot enable the validate
     * button through a leftover listener.
     */
    private void clearView() {
        if (activeLink != null) {
            activeLink.getPsbXYsGView(true).removeSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
            activeLink.getPsbXYsGView(false).removeSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
            Display displayS = activeLink.getPsbXYsDisplay(true);;
            Display displayT = activeLink.getPsbXYsDisplay(false);
            // Both displays are removed only when the source display exists.
            if (displayS != null) {
                sourceSetPanel.remove(displayS);
                targetSetPanel.remove(displayT);
                if (popupFrame.isVisible()) {
                    popupFrame.setDisplay(null);
                    popupFrame.dispose();
                }
            }
            // clear scene
            activeLink.getPsbXYsGView(true).clearScene();
            activeLink.getPsbXYsGView(false).clearScene();
        }
        validate();
        repaint();
        activeLink = null;
        // no class of the next link is selected yet
        validateButton.setEnabled(false);
    }

    /**
     * Steps one link forward or back, clamped to the range 1 to size. With three links, forward
     * from pos 3 stays at 3, back from pos 1 stays at 1, and forward from pos 0 gives 1. An empty
     * list leaves pos unchanged and leaves no active link.
     */
    private void changeCurView(boolean forwards) {
        clearView();
        List<MyLink> linksList = linksToValidate;
        int maxpos = linksList.size();
        int minpos = linksList.isEmpty()?0:1;
        int newpos;
        newpos= forwards? Math.min(pos+1, maxpos): Math.max(pos-1, minpos);
        if (!linksList.isEmpty()) {
            // pos is set before the combo selection changes, and activeLink only afterwards. The
            // item listener therefore sees a null link with a nonzero pos and does not re-enter
            // changeViewTo.
            pos = newpos;
            missingRelationsComboBox.setSelectedItem(linksList.get(newpos-1));
            activeLink = linksList.get(newpos-1);
            if (activeLink != null) {
                // listen change in the selection of columns
                activeLink.getPsbXYsGView(true).addSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
                activeLink.getPsbXYsGView(false).addSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
                // get two displays
                Display displayS = activeLink.getPsbXYsDisplay(true);
                Display displayT = activeLink.getPsbXYsDisplay(false);
                if (displayS != null || displayT != null) {
                    sourceSetPanel.add(displayS);
                    targetSetPanel.add(displayT);
                    if (popupFrame.isVisible()) {
                        popupFrame.setDisplay(displayS);
                        popupFrame.validate();
                        popupFrame.repaint();
                    }
                }
                // The arrows turn off at the ends: newpos 3 of 3 disables next and shows 3/3.
                nextButton.setEnabled(newpos!=maxpos);
                prevButton.setEnabled(newpos!=minpos);
                infoLabel.setText(newpos+"/"+maxpos);
                validate();
                repaint();
            }
        }
        logger.log(Level.FINE,"Fire event : {0}  (oldvalue) {1} (newvalue) {2}",new Object[]{LINKGVIEW_CHANGED, false, true });
        firePropertyChange(LINKGVIEW_CHANGED, false, true);
        
        if (activeLink != null) {
            System.err.println(activeLink.getValidatedRelations());
            System.err.println(activeLink.getSourceSet().size());
            System.err.println(activeLink.getTargetSet().size());
        }
    }
    
    /**
     * Shows the link chosen in the combo box by finding it with indexOf in linksToValidate.
     * indexOf compares with equals and returns the first match.
     */
    public void changeViewTo(MyLink selected) {
        clearView();
        List<MyLink> linksList = linksToValidate;
        int maxpos = linksList.size();
        int minpos = linksList.isEmpty()?0:1;
        int newpos = linksList.indexOf(selected);
        // links with an empty set are listed but not validated
        if (!linksList.isEmpty() && newpos >= 0) {
            // pos is one-based, as in changeCurView
            pos = newpos + 1;
            activeLink = linksList.get(newpos);
            if (activeLink != null) {
                // listen change in the selection of columns
                activeLink.getPsbXYsGView(true).addSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
                activeLink.getPsbXYsGView(false).addSelectionChangeEventListener("GVIEW_SELECTION_UPDATED", this);
                // get two displays
                Display displayS = activeLink.getPsbXYsDisplay(true);
                Display displayT = activeLink.getPsbXYsDisplay(false);
                if (displayS != null || displayT != null) {
                    sourceSetPanel.add(displayS);
                    targetSetPanel.add(displayT);
                    if (popupFrame.isVisible()) {
                        popupFrame.setDisplay(displayS);
                        popupFrame.validate();
                        popupFrame.repaint();
                    }
                }
                // newpos is zero-based here, hence the +1. Selecting index 2 of 3 links gives pos
                // 3, disables next and shows 3/3.
                nextButton.setEnabled(newpos+1!=maxpos);
                prevButton.setEnabled(newpos+1!=minpos);
                infoLabel.setText((newpos+1) + "/"+maxpos);
                validate();
                repaint();
            }
        } else {
            // With no match the view stays empty, and the counter and arrows keep their previous
            // state.
            pos = 0;
        }
        logger.log(Level.FINE,"Fire event : {0}  (oldvalue) {1} (newvalue) {2}",new Object[]{LINKGVIEW_CHANGED, false, true });
        firePropertyChange(LINKGVIEW_CHANGED, false, true);
        
        if (activeLink != null) {
            System.err.println(activeLink.getValidatedRelations());
            System.err.println(activeLink.getSourceSet().size());
            System.err.println(activeLink.getTargetSet().size());
        }
        System.err.println(missingRelationsComboBox.getItemCount());
    }
    
    
    

    /**
     * Called by the active link's two graph views when their selection changes. The button turns
     * on only once both views hold a selection, and this method never turns it off. activeLink is
     * non-null here because the listeners are added only while a link is active and are removed
     * before it is cleared.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (!validateButton.isEnabled() && activeLink.getPsbXYsGView(true).getSelection() != null
                && activeLink.getPsbXYsGView(false).getSelection() != null) {
            validateButton.setEnabled(true);
        }
    }

    public void updatePanels() {
        setup();
    }

     public MyLink getActiveLink() {
        return activeLink;
     }

    /**
     * Rebuilds both lists from links. Every link goes into the combo box and is registered with
     * ValidatedRelations under itself, but only links with both sets non-empty become navigable.
     * updatePanels then resets the view and moves to the first navigable link.
     */
    public void setLinksToValidate(List<MyLink> links) {
        linksToValidate = new ArrayList<>();

        for (int i = 0;i < missingRelationsComboBox.getItemCount(); i++) {
            System.out.println(missingRelationsComboBox.getItemAt(i));
        }

        missingRelationsComboBox.removeAllItems();

        System.err.println(missingRelationsComboBox.getItemCount());

        for (MyLink link : links) {
            // only links with both sets non-empty need validation
            if (!link.getSourceSet().isEmpty() && !link.getTargetSet().isEmpty()) {
                linksToValidate.add(link);
            }
            ValidatedRelations.getInstance().addValidatedRelation(link, link);
            missingRelationsComboBox.addItem(link);
        }

        System.err.println(missingRelationsComboBox.getItemCount());

        updatePanels();
    }

    /**
     * Returns to the state with no link shown: the counter reads 0/0 and both arrows are off.
     */
    private void reset() {
        pos =0;
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        infoLabel.setText("0/0");
    }

    /**
     * clearScene sets pos to 0, so the forward step lands on the first link, or shows nothing if
     * the list is empty.
     */
    private void setup() {
        clearScene();
        changeCurView(true);
    }

    /**
     * Records the classes selected in the two views as a new link, built with the active link's
     * ontology and reasoner. It then clears both selections so that a new pair must be chosen. The
     * button is enabled only after both selections exist for the active link.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The button stays off until propertyChange sees two selections again.
        validateButton.setEnabled(false);
        MyLink validatedRelation = MyLink.fromString(getEditorKit(), activeLink.getPsbXYsGView(true).getSelection(), activeLink.getPsbXYsGView(false).getSelection(), activeLink.getOntology(), activeLink.getReasoner());
        activeLink.addValidatedRelation(validatedRelation);
        // the validation is also added to the source relations
        Set<MyLink> sources = JustificationTracker.getInstance().getSourceForRelation(activeLink);
        for (MyLink source : sources) {
            source.addValidatedRelation(validatedRelation);
        }
        activeLink.getPsbXYsGView(true).removeSelection();
        activeLink.getPsbXYsGView(false).removeSelection();
    }


    /**
     * Sends the prev and next button presses to changeCurView, with forwards choosing the
     * direction.
     */
    class DisplayNavigateButtonListener implements ActionListener {
        ValidationPanel validationPanel;
        boolean forwards;

        DisplayNavigateButtonListener (ValidationPanel validationPanel, boolean forwards) {
            this.validationPanel = validationPanel;
            this.forwards = forwards;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            validationPanel.changeCurView(forwards);
        }
    }
}
