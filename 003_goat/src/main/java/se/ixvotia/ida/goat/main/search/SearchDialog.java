/*
 * Builds and runs a search from a dialog of criteria: type, text, date and mime type for a source,
 * plus an optional relation and destination that the user reveals with a toggle button. The single
 * shared instance is built once by instance(), and its widgets keep their state between showings.
 * The search button checks the input, wraps the chosen values in SearchData, SearchTextData and
 * SearchRelationData objects, has SearchXMLBuilder turn them into a query and runs it through
 * SearchAction. Then close() re-enables the main window and resets every field. The
 * relationsPanelOpen flag ties the visible panel to whether relation and destination data go into
 * the query. close() uses parentComponent without a null check, so setParentComponent has to be
 * called before the dialog can be closed.
 */
package se.ixvotia.ida.goat.main.search;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXDatePicker;

import se.ixvotia.ida.goat.actions.SearchAction;
import se.ixvotia.ida.goat.main.Logger;
import se.ixvotia.ida.goat.main.MainWindow;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;

/**
 * Class which responsibility is to implement the entire search dialog.
 */
public class SearchDialog extends JDialog {
   
    /**
     * The display labels of the relation types. The listeners and getRelationType compare against
     * these same constants with equals, so renaming one changes both the combo text and the
     * matching.
     */
    private static final String COREELEMENTASSOCIATION = "CoreElement Association";
    private static final String MODELASSOCIATION = "Model Association";
    private static final String MODELDECOMPOSITION = "Model Decomposition";
    /**
     * First items of the combo boxes. getMimeType and getRelationDirection return null for them,
     * and the resource type, relation type and specialization mappings find no match for them and
     * also return null, so null means "no filter".
     */
    private static final String SELECT_MIME_TYPE = "Any mime type";
    private static final String SELECT_RESOURCE_TYPE = "Any resource type";
    private static final String SELECT_RELATION_TYPE = "Any relation type";
    private static final String SELECT_RELATION_SPECIALIZATION = "Any relation specialization";
    private static final String SELECT_RELATION_DIRECTION = "Any relation direction";
    /**
     * The direction values go into SearchRelationData exactly as written here, because
     * getRelationDirection returns the selected string unchanged.
     */
    private static final String RELATION_FORWARD = "forward";
    private static final String RELATION_BACKWARD = "backward";
    private static final String RELATION_SELF = "self";
    /**
     * Shared insets: labels get a 10-pixel left gap and fields a 10-pixel right gap, which keeps
     * each label/field pair close together in every grid.
     */
    private static final Insets labelInsets = new Insets(2, 10, 2, 0);
    private static final Insets fieldInsets = new Insets(2, 5, 2, 10);
    /**
     * Set through setParentComponent. The search button uses it to switch the main window's bottom
     * tabs, and close() uses it to re-enable the main window.
     */
    private MainWindow parentComponent;
    private JPanel buttonsPanel;
    private JPanel scrollPanel;
    private JScrollPane scrollPane;
    private JButton buttonSearch;
    private JButton buttonCancel;
    private JPanel relationsPanel;
    private JButton buttonRelations;
    /**
     * Mirrors whether relationsPanel is visible; manageRelationsButtonState flips the two
     * together. searchAction reads it to decide whether to add relation and destination data and
     * whether to apply the minimum text length.
     */
    private boolean relationsPanelOpen = false;
    private JComboBox comboSourceType;
    private JComboBox comboSourceMimeType;
    private JTextField textSourceSearch;
    private JXDatePicker datePickerSource;
    private JComboBox comboDestinationType;
    private JComboBox comboDestinationMimeType;
    private JTextField textDestinationSearch;
    private JXDatePicker datePickerDestination;
    private JComboBox comboRelationType;
    private JComboBox comboRelationSpecialization;
    private JComboBox comboRelationDirection;
    /**
     * Created lazily by instance(). Later calls return the same dialog, so the parent, title and
     * layout persist, while close() resets the entered values.
     */
    private static SearchDialog _instance = null;
    
    /**
     * @return The singleton instance of this class
     */
    public static SearchDialog instance() {
        // The first call builds the whole UI through the private constructor; every later call
        // skips this.
        if(_instance == null) {
            _instance = new SearchDialog();
        }
        return _instance;
    }
    
    /**
     * Class constructor.
     */
    private SearchDialog() {
        // All widgets, layouts and listeners are built here once. After this, only the field
        // values change.
        initializeUI();
    }
    
    /**
     * Method that initializes the GUI of this class.
     */
    private void initializeUI() {
        // Centers a 600x500 dialog on the screen. On a 1920x1080 screen, x = 960 - 300 = 660 and y
        // = 540 - 250 = 290.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double screenWidth = screenSize.getWidth();
        double screenHeight = screenSize.getHeight();
        setBounds((int)(screenWidth / 2.0) - 300, (int)(screenHeight / 2.0 - 250), 600, 500);
        
        JPanel sourcePanel = new JPanel();
        sourcePanel.setLayout(new GridBagLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder("Source Panel"));
        JLabel labelSourceType = new JLabel("Source type:");
        JLabel labelSourceSearch = new JLabel("Search text:");
        JLabel labelSourceNewerThan = new JLabel("Newer than:");
        JLabel labelSourceMimeType =  new JLabel("Mime type:");
        JLabel labelSourceEmptyFirst = new JLabel();
        JLabel labelSourceEmptySecond = new JLabel();
        comboSourceType = new JComboBox();
        comboSourceMimeType = new JComboBox();
        textSourceSearch = new JTextField();
        datePickerSource = new JXDatePicker();
        
        // Item texts must match the strings tested in convertToResourceType exactly. An item that
        // matches none of them is sent as null, meaning no type filter.
        comboSourceType.addItem(SELECT_RESOURCE_TYPE);
        comboSourceType.addItem("Cause");
        comboSourceType.addItem("Category");
        comboSourceType.addItem("Security Goal");
        comboSourceType.addItem("Security Activity");
        comboSourceType.addItem("Threat");
        comboSourceType.addItem("Vulnerability");
        comboSourceType.addItem("Artefact");
        comboSourceType.addItem("AT");
        comboSourceType.addItem("MCD");
        comboSourceType.addItem("VCG");
        comboSourceType.addItem("VDC");
        comboSourceType.addItem("VID");
        comboSourceType.addItem("SGIT");
        comboSourceType.addItem("SAG");
        comboSourceType.addItem("SGM");
        comboSourceType.addItem("SgitSpecTree");
        comboSourceType.setSelectedIndex(0);
        // Mime type items other than the first are sent exactly as listed, with no mapping.
        comboSourceMimeType.addItem(SELECT_MIME_TYPE);
        comboSourceMimeType.addItem("text/xml");
        comboSourceMimeType.addItem("application/pdf");
        comboSourceMimeType.addItem("application/octet-stream");
        comboSourceMimeType.setSelectedIndex(0);

        // Row 0 holds the type combo in column 1 and the date picker in column 5. Row 1 holds the
        // search text, spanning columns 1 and 2, and the mime combo in column 5. Labels sit
        // right-aligned in columns 0 and 4.
        sourcePanel.add(labelSourceType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        sourcePanel.add(comboSourceType, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        // These two empty labels fill columns 2 and 3 with horizontal weight. They give the middle
        // columns width so the date and mime controls keep to the right-hand side.
        sourcePanel.add(labelSourceEmptyFirst, new GridBagConstraints(2, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
        sourcePanel.add(labelSourceEmptySecond, new GridBagConstraints(3, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
        sourcePanel.add(labelSourceNewerThan, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        sourcePanel.add(datePickerSource, new GridBagConstraints(5, 0, 1, 1, 0.1, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        sourcePanel.add(labelSourceSearch, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        // The text field spans two columns with weight 0.9, so it takes most of the extra width in
        // row 1.
        sourcePanel.add(textSourceSearch, new GridBagConstraints(1, 1, 2, 1, 0.9, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        sourcePanel.add(labelSourceMimeType, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        sourcePanel.add(comboSourceMimeType, new GridBagConstraints(5, 1, 1, 1, 0.1, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        // The panel starts hidden, matching relationsPanelOpen = false. It wraps both the relation
        // combos and the destination fields, so one toggle shows or hides them together.
        relationsPanel = new JPanel();
        relationsPanel.setVisible(false);
        relationsPanel.setLayout(new GridBagLayout());
        relationsPanel.setBorder(BorderFactory.createTitledBorder("Relations Panel"));
        // Inner grid for the three relation combos. It is a different panel from relationsPanel,
        // the outer titled panel that holds both this grid and the destination panel.
        JPanel relationPanel = new JPanel();
        relationPanel.setLayout(new GridBagLayout());
        JLabel labelRelationType = new JLabel("Relation type:");
        JLabel labelRelationSpecialization = new JLabel("Relation specialization:");
        JLabel labelRelationDirection = new JLabel("Relation direction:");
        comboRelationType = new JComboBox();
        comboRelationSpecialization = new JComboBox();
        comboRelationDirection = new JComboBox();
        
        //Combo Relation Panel
        comboRelationType.addItem(SELECT_RELATION_TYPE);
        comboRelationType.addItem(COREELEMENTASSOCIATION);
        comboRelationType.addItem(MODELASSOCIATION);
        comboRelationType.addItem(MODELDECOMPOSITION);
        comboRelationType.setSelectedIndex(0);
        // Items are the toString() values of the role enums. getRelationSpecialization compares
        // against the same toString() values, so this list and that mapping must stay in step.
        comboRelationSpecialization.addItem(SELECT_RELATION_SPECIALIZATION);
        comboRelationSpecialization.addItem(ModelRoles.DETECTS.toString());
        comboRelationSpecialization.addItem(ModelRoles.PREVENTS.toString());
        comboRelationSpecialization.addItem(ModelRoles.VERIFIES.toString());
        comboRelationSpecialization.addItem(ModelRoles.IMPLEMENTS.toString());
        comboRelationSpecialization.addItem(ModelRoles.FULFILS.toString());
        comboRelationSpecialization.addItem(ModelRoles.EXPLAINS.toString());
        comboRelationSpecialization.addItem(ModelRoles.THREATENS.toString());
        comboRelationSpecialization.addItem(ModelRoles.RESULTS_IN.toString());
        comboRelationSpecialization.addItem(ModelRoles.REMOVES.toString());
        comboRelationSpecialization.addItem(ModelRoles.INDICATES.toString());
        comboRelationSpecialization.addItem(ModelRoles.MITIGATES.toString());
        comboRelationSpecialization.addItem(ModelRoles.CAUSES.toString());
        comboRelationSpecialization.addItem(CoreElementRoles.CHILDOF.toString());
        comboRelationSpecialization.addItem(CoreElementRoles.PARENTOF.toString());
        comboRelationSpecialization.addItem(CoreElementRoles.PEEROF.toString());
        comboRelationSpecialization.addItem(CoreElementRoles.CANALSOBE.toString());
        comboRelationSpecialization.setSelectedIndex(0);
        // Specialization and direction start disabled at index 0 and stay that way until a
        // relation type enables them.
        comboRelationSpecialization.setEnabled(false);
        comboRelationDirection.addItem(SELECT_RELATION_DIRECTION);
        comboRelationDirection.addItem(RELATION_FORWARD);
        comboRelationDirection.addItem(RELATION_BACKWARD);
        comboRelationDirection.addItem(RELATION_SELF);
        comboRelationDirection.setSelectedIndex(0);
        comboRelationDirection.setEnabled(false);
        //add action listeners
        comboRelationType.addActionListener(new ActionListener () {
            // With CoreElement Association selected, direction and specialization are both
            // enabled. With Model Association, specialization is enabled and direction is reset
            // and disabled. With anything else (the first item or Model Decomposition), both are
            // reset and disabled. So a disabled combo always sits at index 0, and its getter
            // yields null.
            public void actionPerformed(ActionEvent event) {
                String selectedItem = (String)((JComboBox)(event.getSource())).getSelectedItem();
                if(selectedItem.equals(COREELEMENTASSOCIATION) || selectedItem.equals(MODELASSOCIATION)) {
                    if(selectedItem.equals(COREELEMENTASSOCIATION)) {
                        comboRelationDirection.setEnabled(true);
                    } else {
                        // setSelectedIndex fires the direction combo's listener. By then the
                        // relation type is already Model Association, and that listener only acts
                        // for CoreElement Association, so it changes nothing here.
                        comboRelationDirection.setSelectedIndex(0);
                        comboRelationDirection.setEnabled(false);
                    }
                    
                    comboRelationSpecialization.setEnabled(true);
                } else {
                    comboRelationDirection.setSelectedIndex(0);
                    comboRelationSpecialization.setSelectedIndex(0);
                    comboRelationDirection.setEnabled(false);
                    comboRelationSpecialization.setEnabled(false);
                }
            }
        });
        comboRelationDirection.addActionListener(new ActionListener () {
            // Only for CoreElement Association: choosing "self" resets and disables
            // specialization, and any other direction re-enables it. Example: pick CoreElement
            // Association, then "self" (specialization is cleared and greyed out), then "forward"
            // (specialization is enabled again, still at its first item).
            public void actionPerformed(ActionEvent event) {
                String selectedItem = (String)((JComboBox)(event.getSource())).getSelectedItem();
                String relationType = (String)comboRelationType.getSelectedItem();
                if(selectedItem.equals(RELATION_SELF) &&
                    relationType.equals(COREELEMENTASSOCIATION)) {
                    comboRelationSpecialization.setSelectedIndex(0);
                    comboRelationSpecialization.setEnabled(false);
                } else if(relationType.equals(COREELEMENTASSOCIATION)){
                    comboRelationSpecialization.setEnabled(true);
                }
            }
        });
        
        // The relation combos use fill NONE, so they keep their preferred width instead of
        // stretching.
        relationPanel.add(labelRelationType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING, 
                GridBagConstraints.NONE, labelInsets, 0, 0));
        relationPanel.add(comboRelationType, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.BASELINE_LEADING, 
                GridBagConstraints.NONE, fieldInsets, 0, 0));
        relationPanel.add(labelRelationSpecialization, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING, 
                GridBagConstraints.NONE, labelInsets, 0, 0));
        relationPanel.add(comboRelationSpecialization, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.BASELINE_LEADING, 
                GridBagConstraints.NONE, fieldInsets, 0, 0));
        // The last row has a 15-pixel bottom inset that separates the relation combos from the
        // destination fields below.
        relationPanel.add(labelRelationDirection, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.BASELINE_TRAILING, 
                GridBagConstraints.NONE, new Insets(2, 10, 15, 0), 0, 0));
        relationPanel.add(comboRelationDirection, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.BASELINE_LEADING, 
                GridBagConstraints.NONE, new Insets(2, 5, 15, 10), 0, 0));
        
        // Same column layout as the source panel, but with no titled border, because it sits
        // inside the titled relationsPanel.
        JPanel destinationPanel = new JPanel();
        destinationPanel.setLayout(new GridBagLayout());
        JLabel labelDestinationType = new JLabel("Destination type:");
        JLabel labelDestinationSearch = new JLabel("Search text:");
        JLabel labelDestinationNewerThan = new JLabel("Newer than:");
        JLabel labelDestinationMimeType =  new JLabel("Mime type:");
        JLabel labelDestinationEmptyFirst = new JLabel();
        JLabel labelDestinationEmptySecond = new JLabel();
        comboDestinationType = new JComboBox();
        comboDestinationMimeType = new JComboBox();
        textDestinationSearch = new JTextField();
        datePickerDestination = new JXDatePicker();
        
        comboDestinationMimeType.addItem(SELECT_MIME_TYPE);
        comboDestinationMimeType.addItem("text/xml");
        comboDestinationMimeType.addItem("application/pdf");
        comboDestinationMimeType.addItem("application/octet-stream");
        comboDestinationMimeType.setSelectedIndex(0);
        comboDestinationType.addItem(SELECT_RESOURCE_TYPE);
        comboDestinationType.addItem("Cause");
        comboDestinationType.addItem("Category");
        comboDestinationType.addItem("Security Goal");
        comboDestinationType.addItem("Security Activity");
        comboDestinationType.addItem("Threat");
        comboDestinationType.addItem("Vulnerability");
        comboDestinationType.addItem("Artefact");
        comboDestinationType.addItem("AT");
        comboDestinationType.addItem("MCD");
        comboDestinationType.addItem("VCG");
        comboDestinationType.addItem("VDC");
        comboDestinationType.addItem("VID");
        comboDestinationType.addItem("SGIT");
        comboDestinationType.addItem("SAG");
        comboDestinationType.addItem("SGM");
        comboDestinationType.addItem("SgitSpecTree");
        comboDestinationType.setSelectedIndex(0);

        // Same grid as the source panel: type and date in row 0, text and mime type in row 1, with
        // empty labels padding columns 2 and 3.
        destinationPanel.add(labelDestinationType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        destinationPanel.add(comboDestinationType, new GridBagConstraints(1, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        destinationPanel.add(labelDestinationEmptyFirst, new GridBagConstraints(2, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
        destinationPanel.add(labelDestinationEmptySecond, new GridBagConstraints(3, 0, 1, 1, 0.3, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
        destinationPanel.add(labelDestinationNewerThan, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        destinationPanel.add(datePickerDestination, new GridBagConstraints(5, 0, 1, 1, 0.1, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        destinationPanel.add(labelDestinationSearch, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        destinationPanel.add(textDestinationSearch, new GridBagConstraints(1, 1, 2, 1, 0.9, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));
        destinationPanel.add(labelDestinationMimeType, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.BASELINE_TRAILING, GridBagConstraints.NONE, labelInsets, 0, 0));
        destinationPanel.add(comboDestinationMimeType, new GridBagConstraints(5, 1, 1, 1, 0.1, 0.0,
                GridBagConstraints.BASELINE_LEADING, GridBagConstraints.HORIZONTAL, fieldInsets, 0, 0));

        // The relation combos are placed above the destination fields inside the hidden outer
        // panel.
        relationsPanel.add(relationPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, 
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        relationsPanel.add(destinationPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, 
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        buttonRelations = new JButton("Add Relations");
        buttonRelations.setEnabled(true);
        // Each click flips the relations panel between shown and hidden and updates the button
        // text.
        buttonRelations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                manageRelationsButtonState();
            }
        });

        // Vertical stack: source panel, toggle button, relations panel, then an empty label. That
        // label has weighty 1.0 and takes all spare height, so the content stays at the top of the
        // scroll area.
        scrollPanel = new JPanel();
        scrollPanel.setLayout(new GridBagLayout());
        JLabel labelPanelEmpty = new JLabel();
        scrollPanel.add(sourcePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        scrollPanel.add(buttonRelations, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        scrollPanel.add(relationsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        scrollPanel.add(labelPanelEmpty, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.SOUTH, 
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Wrapping the stack in a scroll pane lets the open relations panel overflow the 500-pixel
        // dialog height without being clipped.
        scrollPane = new JScrollPane(scrollPanel);
        
        //create buttons
        buttonSearch = new JButton("Search");
        buttonSearch.setEnabled(true);
        // As the root pane's default button, Search is triggered by pressing Enter anywhere in the
        // dialog.
        getRootPane().setDefaultButton(buttonSearch);
        buttonSearch.addActionListener(new ActionListener() {
            // Before searching, the main window's bottom tabbed pane is switched to a
            // SearchResultPanel tab. The loop does not stop at the first match, so if there are
            // several, the last one is selected. Each child index is used as a tab index.
            public void actionPerformed(ActionEvent e) {
                if(parentComponent != null) {
                    JTabbedPane mainWindowTabbedPane = parentComponent.getBottomTabbedPane();
                    int tabsCount = mainWindowTabbedPane.getComponentCount();
                    for(int i = 0; i < tabsCount; i++) {
                        if(mainWindowTabbedPane.getComponent(i) instanceof SearchResultPanel) {
                            mainWindowTabbedPane.setSelectedIndex(i);
                        }
                    }
                }
                // searchAction may return early on too-short text. In that case the tab has
                // already been switched, but the dialog stays open.
                searchAction();
            }
        });
        buttonCancel = new JButton("Cancel");
        buttonCancel.setEnabled(true);
        // Cancel discards the input: close() hides the dialog and resets every field.
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridBagLayout());
        
        buttonsPanel.add(buttonSearch, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        buttonsPanel.add(buttonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        
        // Removing the scroll pane's border leaves the separator below as the only visual divider
        // above the buttons.
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // ipady 5 gives the separator 5 extra pixels of height.
        mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 5));
        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        this.setContentPane(mainPanel);
        
        // Closing the window from its title bar also goes through close(), so the main window is
        // re-enabled and the fields are reset just as with Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                close();
            }
        });
    }

    /**
     * Method that is called when the search button is pressed.
     */
    private void searchAction() {
        // Source criteria are read first. The getters turn each first "Any ..." item into null.
        String textSource = textSourceSearch.getText();
        Date dateSource = datePickerSource.getDate();
        String resourceTypeSource = getResourceType(comboSourceType);
        String mimeTypeSource = getMimeType(comboSourceMimeType);
        //In case we don't search in relations, we want at least 3 letters to complete our search
        if(!relationsPanelOpen && 
                resourceTypeSource == null && 
                mimeTypeSource == null && 
                dateSource == null && 
                textSource != null && 
                textSource.length() < 3) {
            // Example: text "ab" with no type, mime type or date and the relations panel hidden. A
            // notice is logged and nothing else happens: the fields stay as entered and the dialog
            // stays open. Setting any one filter, or opening the relations panel, allows short or
            // empty text.
            Logger.instance().notice("At least 3 characters are required to complete a search.");
            return;
        }
        // Earlier results are cleared only after the input has passed the length check, so a
        // rejected search leaves them in place.
        Repository.current().clearSearchResults();
        // The source text is wrapped in a SearchTextData in the same way as the destination text
        // further down.
        SearchTextData sourceText = new SearchTextData(textSource, 0, null);
        SearchData sourcePanelData = new SearchData(resourceTypeSource, 
                dateSource, mimeTypeSource, sourceText, null);
        // When the panel is hidden, both stay null and the builder gets only the source criteria.
        // Whatever is still selected in the hidden combos is ignored.
        SearchRelationData relationData = null;
        ArrayList<SearchData> destinationPanelsData = null;
        if(relationsPanelOpen) {
            // Each relation getter returns null for its first item, so an open panel with nothing
            // chosen sends null fields, not the "Any ..." labels.
            relationData = new SearchRelationData(getRelationType(), 
                    getRelationSpecialization(), getRelationDirection());
            // Exactly one destination entry is added, built from the single destination panel.
            destinationPanelsData = new ArrayList<SearchData>();
            SearchTextData destinationText = new SearchTextData(textDestinationSearch.getText(), 0, null);
            SearchData destinationPanelData = new SearchData(getResourceType(comboDestinationType), 
                    datePickerDestination.getDate(), getMimeType(comboDestinationMimeType), destinationText, null);
            destinationPanelsData.add(destinationPanelData);
        }
        // The builder turns the collected criteria into a query. SearchAction runs it at once with
        // a null event, and then close() hides the dialog and resets it for the next search.
        SearchXMLBuilder builder = new SearchXMLBuilder(sourcePanelData, relationData, destinationPanelsData);
        (new SearchAction(builder.createSearchQuery())).actionPerformed(null);
        close();
    }
    
    /**
     * Method that extracts the selected relation direction of the search relation.
     */
    private String getRelationDirection() {
        // Returns "forward", "backward" or "self" unchanged, or null for the first item, including
        // when the combo was reset and disabled.
        String relationDirection = (String)comboRelationDirection.getSelectedItem();
        if(!relationDirection.equals(SELECT_RELATION_DIRECTION)) { //if it is another option than the default one
            return relationDirection;
        }
        return null;
    }
    
    /**
     * Method that extracts the selected relation type of the search relation.
     */
    private String getRelationType() {
        // Maps each relation type label to a lowercase identifier with no spaces, for example
        // "Model Decomposition" becomes "modeldecomposition". The ifs have no else, but the labels
        // are distinct, so at most one matches. The first item matches none and gives null.
        String relationType = (String)comboRelationType.getSelectedItem();
        String result = null;
        if(relationType.equals(COREELEMENTASSOCIATION)) {
            result = "coreelementassociation";
        }
        if(relationType.equals(MODELASSOCIATION)) {
            result = "modelassociation";
        }
        if(relationType.equals(MODELDECOMPOSITION)) {
            result = "modeldecomposition";
        }
        return result;
    }
    
    /**
     * Method that extracts the selected relation specialization of the search relation.
     */
    private String getRelationSpecialization() {
        // Maps each role's toString() value to a lowercase identifier, for example RESULTS_IN
        // becomes "resultsin". The first item matches no role and yields null, which is also what
        // a disabled specialization combo yields, since the listeners reset it before disabling
        // it.
        String relationSpecialization = (String)comboRelationSpecialization.getSelectedItem();
        String result = null;
        if(relationSpecialization.equals(ModelRoles.CAUSES.toString())) {
            result = "causes";
        }
        if(relationSpecialization.equals(ModelRoles.DETECTS.toString())) {
            result = "detects";
        }
        if(relationSpecialization.equals(ModelRoles.EXPLAINS.toString())) {
            result = "explains";
        }
        if(relationSpecialization.equals(ModelRoles.FULFILS.toString())) {
            result = "fulfils";
        }
        if(relationSpecialization.equals(ModelRoles.IMPLEMENTS.toString())) {
            result = "implements";
        }
        if(relationSpecialization.equals(ModelRoles.INDICATES.toString())) {
            result = "indicates";
        }
        if(relationSpecialization.equals(ModelRoles.MITIGATES.toString())) {
            result = "mitigates";
        }
        if(relationSpecialization.equals(ModelRoles.PREVENTS.toString())) {
            result = "prevents";
        }
        if(relationSpecialization.equals(ModelRoles.REMOVES.toString())) {
            result = "removes";
        }
        if(relationSpecialization.equals(ModelRoles.RESULTS_IN.toString())) {
            result = "resultsin";
        }
        if(relationSpecialization.equals(ModelRoles.THREATENS.toString())) {
            result = "threatens";
        }
        if(relationSpecialization.equals(ModelRoles.VERIFIES.toString())) {
            result = "verifies";
        }
        if(relationSpecialization.equals(CoreElementRoles.CHILDOF.toString())) {
            result = "childof";
        }
        if(relationSpecialization.equals(CoreElementRoles.PARENTOF.toString())) {
            result = "parentof";
        }
        if(relationSpecialization.equals(CoreElementRoles.PEEROF.toString())) {
            result = "peerof";
        }
        if(relationSpecialization.equals(CoreElementRoles.CANALSOBE.toString())) {
            result = "canalsobe";
        }
        return result;
    }
    
    /**
     * Method that extracts the mime type out of the given combo box.
     * 
     * @param comboBox
     *              The combo box where mime type is extracted from 
     */
    private String getMimeType(JComboBox comboBox) {
        // Returns the selected mime string unchanged, or null for the first item, so no mime
        // filter is applied. Used for both the source and the destination combo.
        String mimeType = (String)comboBox.getSelectedItem();
        if(!mimeType.equals(SELECT_MIME_TYPE)) { //if it is another option than the default one
            return mimeType;
        }
        return null;
    }
    
    /**
     * @param comboBox
     *                  The combo box where resource type is extracted from
     * @return The search specific resource type of the given resource type.
     */
    private String getResourceType(JComboBox comboBox) {
        // The cast holds because every item added to the type combos is a String.
        String data = (String)comboBox.getSelectedItem();
        return convertToResourceType(data);
    }
    /**
     * Method which converts the given data to a search specific resource type.
     */
    private String convertToResourceType(String data) {
        // Each label becomes its lowercase form with spaces removed, for example "Security Goal"
        // becomes "securitygoal" and "SgitSpecTree" becomes "sgitspectree". The first item matches
        // nothing and returns null. Labels are distinct, so no two branches both match.
        String result = null;
        if(data.equals("Cause")) {
            result = "cause";
        }
        if(data.equals("Category")) {
            result = "category";
        }
        if(data.equals("Security Goal")) {
            result = "securitygoal";
        }
        if(data.equals("Security Activity")) {
            result = "securityactivity";
        }
        if(data.equals("Threat")) {
            result = "threat";
        }
        if(data.equals("Vulnerability")) {
            result = "vulnerability";
        }
        if(data.equals("Artefact")) {
            result = "artefact";
        }
        if(data.equals("AT")) {
            result = "at";
        }
        if(data.equals("MCD")) {
            result = "mcd";
        }
        if(data.equals("VCG")) {
            result = "vcg";
        }
        if(data.equals("VDC")) {
            result = "vdc";
        }
        if(data.equals("VID")) {
            result = "vid";
        }
        if(data.equals("SGIT")) {
            result = "sgit";
        }
        if(data.equals("SAG")) {
            result = "sag";
        }
        if(data.equals("SGM")) {
            result = "sgm";
        }
        if(data.equals("SgitSpecTree")) {
            result = "sgitspectree";
        }
        return result;
    }
    
    /**
     * Method that manages the relations button state change.
     */
    private void manageRelationsButtonState() {
        // Visibility, button text and the flag always change together. searchAction depends on the
        // flag matching what the user sees. The button text names the next action, not the current
        // state.
        if(relationsPanelOpen) {
            relationsPanel.setVisible(false);
            buttonRelations.setText("Add Relations");
            relationsPanelOpen = false;
        } else {
            relationsPanel.setVisible(true);
            buttonRelations.setText("Remove Relations");
            relationsPanelOpen = true;
        }
    }
    
    /**
     * Method that is called when the search dialog is closed.
     */
    private void close() {
        // Re-enables the main window and makes it focusable again. This dereferences
        // parentComponent, so setParentComponent must have been called before any path leads here.
        parentComponent.setEnabled(true);
        parentComponent.setFocusable(true);
        // dispose() releases the window's native resources. The same instance can still be shown
        // again later, as instance() keeps returning it.
        this.dispose();
        this.setVisible(false);
        //Init default values
        initializeFieldValues();
    }
    
    /**
     * Method that initializes the values of the fields related to field components.
     */
    private void initializeFieldValues() {
        // Resetting the combos fires their listeners. Setting the relation type back to its first
        // item resets and disables both specialization and direction.
        comboSourceType.setSelectedIndex(0);
        comboSourceMimeType.setSelectedIndex(0);
        textSourceSearch.setText("");
        datePickerSource.setDate(null);
        
        // The relation combos are reset even when the relations panel was never opened, which
        // keeps every getter returning null on the next search.
        comboRelationType.setSelectedIndex(0);
        comboRelationSpecialization.setSelectedIndex(0);
        comboRelationDirection.setSelectedIndex(0);

        comboDestinationType.setSelectedIndex(0);
        comboDestinationMimeType.setSelectedIndex(0);
        textDestinationSearch.setText("");
        datePickerDestination.setDate(null);
        
        // Setting the flag to true and then toggling always ends with the panel hidden, the flag
        // false and the button reading "Add Relations", whatever the state was before.
        relationsPanelOpen = true;
        manageRelationsButtonState();
    }
    
    /**
     * @param parentComponent
     *                          The main window
     */
    public void setParentComponent(MainWindow parentComponent) {
        // The reference is kept across showings of the shared instance and is replaced only by
        // another call to this method.
        this.parentComponent = parentComponent;
    }
    
    /**
     * Method that sets the title of this dialog.
     * @param title
     *                  The given title
     */
    public void setDialogTitle(String title) {
        // Delegates to JDialog.setTitle.
        setTitle(title);
    }

}
