package se.ixvotia.ida.goat.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MenuEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.ixvotia.ida.goat.actions.AboutGoatAction;
import se.ixvotia.ida.goat.actions.ExitGoatAction;
import se.ixvotia.ida.goat.editors.MainWindowEditor;
import se.ixvotia.ida.goat.editors.MainWindowEditorFactory;
import se.ixvotia.ida.goat.exceptions.XMIParseErrorException;
import se.ixvotia.ida.goat.main.search.SearchDialog;
import se.ixvotia.ida.goat.main.search.SearchResultPanel;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelInformation;
import se.ixvotia.ida.goat.ui.ArrowToggleButton;
import se.ixvotia.ida.goat.ui.MenuAdapter;
import se.ixvotia.ida.goat.ui.TransferActionListener;

/**
 * The main window of GOAT.
 * 
 * <p>
 * GOAT uses the singleton pattern to create the main window. This is necessary
 * since there may be only one. The main window can be accessed by means of
 * {@link #instance()}.
 * </p>
 */
public class MainWindow extends JFrame {
	/**
	 * The default position of the dividers between the model editor and the 
	 * log viewer and the search results view.
	 */
	private static final double DEFAULT_SPLITTER_LOCATION = 0.85;

	/** 
	 * The key used to resolve the last loaded file from the Java
	 * preferences system.
	 */
	private static final String LAST_LOADED_FILE = "last_loaded_file";
	
	/** 
	 * The key used to resolve the last saved file from the Java
	 * preferences system.
	 */
	private static final String LAST_SAVED_FILE = "last_saved_file";
	
	/**
	 * The key used to store the location of the log viewer in the 
	 * Java preferences system.
	 */
	private static final String LOGVIEWER_LOCATION	= "logviewer_location";
	
	/**
	 * The key used to store the window state in the Java preferences system.
	 */
	private static final String WINDOW_STATE = "goat_window_state";
	
	/**
	 * The key used to store the window bounds in the Java preferences system.
	 */
	private static final String WINDOW_BOUNDS = "goat_window_bounds";
	
	/**
	 * The maximum position of the divider between the editor and the 
	 * log viewer.
	 */
	private final static int LOG_VIEWER_MAXPOSITION = 65535;

	/** The title of the browse categories tab. */
	public static final String BROWSE_CATEGORIES_TITLE = "Browse Categories";
	
	/** The title of the advanced search tab. */
	public static final String ADVANCED_SEARCH_TITLE = "Advanced Search";

	/** 
	 * The singleton instance of the main window. */
	private static MainWindow _instance = null;

	/** A panel used as the content pane of this frame.*/
	private JPanel jContentPane;

	/** The status bar of this window. */
	private StatusBar statusBar;

	/** An editor for the currently active repository.*/
	private MainWindowEditor editor;

	/** A file chooser used to choose the file to open or save. */
	private JFileChooser fc;

	/** 
	 * The splitter pane separating the editor from the bottom tab pane. */
	private JSplitPane splitter;
	
	/** This menu item opens a model from a file. */
	private JMenuItem jmiLoad;
	
	/** This menu item saves a model as a new file. */
	private JMenuItem jmiSaveAs;
	
	/** This menu item saves the current repository. */
	private JMenuItem jmiSave;
	
	/** This menu item opens a dialog to choose how to print the model. */
	private JMenuItem jmiPrint;
	
	/** This menu item pastes a model element. */
	private JMenuItem jmiPaste;
	
	/** This menu item copies a model element. */
	private JMenuItem jmiCopy;
	
	/** This menu item cuts a model element. */
	private JMenuItem jmiCut;

	/** This menu item opens the Browse Categories tab. */
	private JMenuItem jmiBrowseCategories;
	
	/** This menu item opens the advanced search dialog. */
	private JMenuItem jmiAdvancedSearch;
	
	/** This displays the log viewer. */
	private LogViewer logViewer;
	
	/**	This shows or hides the log viewer. */
	private JButton showLogViewButton;
	
	/**
	 * A tabbed pane at the bottom, below the model editor, containing the
	 * search result panel and the log viewer.
	 */
	private JTabbedPane bottomTabbedPane;
	
	/** The search result panel below the model editor. */
	private SearchResultPanel searchResultPanel;
	
	/**
	 * Method to access the singleton instance of the main window.
	 * 
	 * Will create an instance of the main window if no instance already exists.
	 * 
	 * @return
	 *    The singleton instance of the main window.
	 */
	public static MainWindow instance() {
		if (_instance == null)
			_instance = new MainWindow();
		
		return _instance;
	}
	
	/** The splitter location when the log viewer isn't visible. */
	private double savedSplitterLocation = DEFAULT_SPLITTER_LOCATION;
	
	/** The preferences used. */
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	/** Search icon, used for the tab for the search results view. */
	private static final ImageIcon searchIcon = 
		GOATUtilities.loadGOATIcon("icons/search.png");

	/** Log icon, used for the tab for the log view. */
	private static final ImageIcon logIcon = 
		GOATUtilities.loadGOATIcon("icons/console.png");

    /**
     * Main window constructor.
     * 
     * This is the default constructor, which is private to make it
     * possible to implement the singleton pattern.
     */
	private MainWindow() { 
		setupMenus();
		new InitializeJFileChooser().start();
		
		Repository.create();
		
		editor = MainWindowEditorFactory.instance().createEditor();
		editor.setMainWindow(this);
		
		// Open the default model in the repository.
		editor.openModel(null);
		
		jContentPane = new JPanel();
        jContentPane.setLayout(new GridBagLayout());

        statusBar   = new StatusBar(Logger.instance());
        
        // Log viewer
		logViewer = new LogViewer(Logger.instance(), Logger.Level.INFO, 
								  "All messages");
        searchResultPanel = new SearchResultPanel(editor);
        searchResultPanel.refreshObservers();
        bottomTabbedPane = new JTabbedPane(SwingConstants.LEFT);
        bottomTabbedPane.addTab("", logIcon, logViewer);
        bottomTabbedPane.addTab("", searchIcon, searchResultPanel);
        bottomTabbedPane.setSelectedComponent(logViewer);
        
        setTitle("");
        
		// Open a reasonable default size unless the window size
		// is set manually by passing a system property
        //
        // 1. Look in the preference system.
        // 2. Look for an explicitly set size.
        // 3. Use the default size.
        
        String[] sizes = { prefs.get(WINDOW_BOUNDS, null),
        				   System.getProperty("goat.windowsize"),
        				   "0,0,1024,768", /* a reasonable default provided that
        				   					  the screen is at least 1024x768 */
        };
        
        for (String s : sizes) {
        	if (s == null)
        		continue;
        	
        	int[] bounds = new int[4];
        	String[] data = s.split(",");
        	try {
        		for (int i = 0; i < 4; ++i) {
        			bounds[i] = Integer.parseInt(data[i]);
        		}
        		Dimension size = new Dimension(bounds[2], bounds[3]);
        		setSize(size);
        		setPreferredSize(size);
        		setLocation(bounds[0], bounds[1]);
        		break;
        	} catch (NumberFormatException nfe) {
        	} catch (ArrayIndexOutOfBoundsException aioobe) {
        	}
        }  
        
        // There's a hidden preference setting that can be used to set the
        // window size...
        Dimension d = DeveloperPreferences.provider().getWindowSize();
        if (d.height > 0 && d.width > 0) {
        	setSize(d);
        	setPreferredSize(d);
        }
    	
        this.setContentPane(jContentPane);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Action exitAction = new ExitGoatAction(MainWindow.this);
				exitAction.actionPerformed(null);
			}
		});
        
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jContentPane.add(splitter, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0), 0, 0));

        bottomTabbedPane.setPreferredSize(new java.awt.Dimension(0, 0));
        splitter.setLeftComponent(editor.getPanel());
        splitter.setRightComponent(bottomTabbedPane);
        splitter.setDividerLocation(LOG_VIEWER_MAXPOSITION);
        splitter.setDividerSize(3);
        splitter.setBorder(BorderFactory.createEmptyBorder());
        splitter.setResizeWeight(1.0);
        
        showLogViewButton = new ArrowToggleButton() {
        	@Override
        	public int getOrientation() {
        		return isLogViewerVisible() ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
        	}
        };
        
        showLogViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				toggleLogViewer();
			}
        });
        
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(10, 0));
        bottomPanel.add(statusBar, BorderLayout.CENTER);
        bottomPanel.add(showLogViewButton, BorderLayout.LINE_END);
        
        jContentPane.add(bottomPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                             GridBagConstraints.CENTER,
                                                             GridBagConstraints.HORIZONTAL,
                                                             new Insets(3, 5, 3, 5), 0, 0));
        
        pack();
        
	    // Restore the splitter position.

        // Start by collapsing the bottom component...
        splitter.setDividerLocation(1.0);
	    String s = prefs.get(LOGVIEWER_LOCATION, Double.toString(1.0));
	    try {
            splitter.setDividerLocation(Double.parseDouble(s));
	    } catch (NumberFormatException nfe) {
	        // Invalid value in preference store.
	    	splitter.setDividerLocation(1.0);
	    }
	    
	    splitter.addPropertyChangeListener(new PropertyChangeListener() {
	    	public void propertyChange(PropertyChangeEvent evt) {
			    if (evt.getPropertyName().equals("lastDividerLocation")) {
			        showLogViewButton.repaint();
			    }
			    saveLoggerLocation();
	    	}
	    });

	    addComponentListener(new ComponentAdapter() {
	    	private void saveWindowBounds() {
	    		// Only save the bounds of the window if it
	    		// isn't maximized...
	    		if ((getExtendedState() & MAXIMIZED_BOTH) != 0)
	    			return;
	    		
	    		if (getX() < 0 || getY() < 0)
	    			return;
	    		
	    		prefs.put(WINDOW_BOUNDS, Integer.toString(getX()) + 
	    				                 "," + Integer.toString(getY()) +
	    				                 "," + Integer.toString(getWidth()) +
	    				                 "," + Integer.toString(getHeight()));
	    	}
	    	
	    	public void componentMoved(ComponentEvent e) {
	    		saveWindowBounds();
	    	}
	    	
	    	public void componentResized(ComponentEvent e) {
	    		saveWindowBounds();
	    	}
	    });
	    
	    addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				prefs.put(WINDOW_STATE, 
						  Integer.toString(e.getNewState() & MAXIMIZED_BOTH));
			}
	    });

	    boolean isOnScreen = false;

	    // Make sure that we're mostly on screen.
	    final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    // 1. Check which monitor the main window is mostly located on.
	    final GraphicsDevice[] gs = ge.getScreenDevices();
	    for (GraphicsDevice dev : gs) {
	    	 // 2. Check that at least 50x50 pixels of the window are on
	    	 // the screen.
	    	final Rectangle sb = dev.getDefaultConfiguration().getBounds();
	        Rectangle r = sb.intersection(MainWindow.this.getBounds());
	         
	        if (r.getHeight() >= 50 && r.getWidth() >= 50 &&
	        	sb.contains(MainWindow.this.getLocation()))
	          	isOnScreen = true;
	    }
	    
	    if (!isOnScreen) {
	    	// Use the default screen for moving into view...
	    	final Rectangle sb = GraphicsEnvironment.getLocalGraphicsEnvironment()
	    								 .getDefaultScreenDevice()
	    	                             .getDefaultConfiguration().getBounds();
	    	
	    	Rectangle wb = MainWindow.this.getBounds();
	    			
	    	wb.translate((int)(sb.getX() - wb.getX()), 
	    			     (int)(sb.getY() - wb.getY()));
	    			// The above translations ensure that the upper left corner
	    			// is located within the screen bounds.
	    	
	    	// Mask with default display.
	    	wb = sb.intersection(wb);
	    	MainWindow.this.setBounds(wb);
	    	MainWindow.this.setSize(wb.getSize());
	    	MainWindow.this.setPreferredSize(wb.getSize());
	    }
	    
		try {
			setExtendedState(Integer.parseInt(prefs.get(WINDOW_STATE,
								  				 	Integer.toString(JFrame.NORMAL))));
		} catch (NumberFormatException nfe) {
			// Bad state, don't touch the current state.
		}

		setVisible(true);
	}
	
	/**
	 * Set up the menus of the main window.
	 */
	private void setupMenus() {
		Insets menuInsets = new Insets(3, 3, 3, 3);
		
		JMenuBar jmbMenuBar = new JMenuBar();
		JMenu jmuFileMenu = new JMenu("File");
		jmuFileMenu.setMnemonic('F');
		
		JMenuItem jmiNew = new JMenuItem("New");
		jmiNew.setActionCommand("NEW");
		jmiNew.addActionListener(new FileMenuActionListener());
		jmiNew.setMnemonic('N');
		jmiNew.setAccelerator(KeyStroke.getKeyStroke('N', InputEvent.CTRL_MASK));
		jmuFileMenu.add(jmiNew);
		
		
		jmiLoad = new JMenuItem("Open...");
		jmiLoad.setMnemonic('O');
		jmiLoad.setAccelerator(KeyStroke.getKeyStroke('O', InputEvent.CTRL_MASK));
		jmiLoad.setActionCommand("LOAD");
		jmiLoad.addActionListener(new FileMenuActionListener());
		jmiLoad.setEnabled(false);
		jmuFileMenu.add(jmiLoad);
	
		jmuFileMenu.addSeparator();
		
		jmiSave = new JMenuItem("Save");
		jmiSave.setMnemonic('S');
		jmiSave.setAccelerator(KeyStroke.getKeyStroke('S', InputEvent.CTRL_MASK));
		jmiSave.setActionCommand("SAVE");
		jmiSave.addActionListener(new FileMenuActionListener());
		jmiSave.setEnabled(false);
		jmuFileMenu.add(jmiSave);
		
		jmiSaveAs = new JMenuItem("Save as...");
		jmiSaveAs.setMnemonic('A');
		jmiSaveAs.setActionCommand("SAVE_AS");
		jmiSaveAs.addActionListener(new FileMenuActionListener());
		jmiSaveAs.setEnabled(false);
		jmuFileMenu.add(jmiSaveAs);
				
		jmuFileMenu.addSeparator();
		
		jmiPrint = new JMenuItem("Print");
		jmiPrint.setMnemonic('P');
		jmiPrint.setActionCommand("PRINT");
		jmiPrint.addActionListener(new FileMenuActionListener());
		jmiPrint.setEnabled(true);
		jmuFileMenu.add(jmiPrint);
		
		jmuFileMenu.addSeparator();
		
		final JMenuItem offlineItem = new JMenuItem();
		offlineItem.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				SVRSPreferences.provider().setOffline(!SVRSPreferences.provider().getOffline());
				offlineItem.setText(SVRSPreferences.provider().getOffline() ? "Work online" : "Work offline");
			}
		});
		offlineItem.setText("Work offline");
		jmuFileMenu.add(offlineItem);
		
		jmuFileMenu.addSeparator();
		
		// Low-level "Exit" option.
		JMenuItem exitItem = new JMenuItem(new ExitGoatAction(this));
		exitItem.setMnemonic('E');
		jmuFileMenu.add(exitItem);
				
		jmuFileMenu.setMargin(menuInsets);
		jmuFileMenu.addMenuListener(new MenuAdapter() {
			public void menuSelected(MenuEvent e) {
				if (Repository.current().isDirty()) {
					jmiSave.setEnabled(true);
				} else {
					jmiSave.setEnabled(false);
				}
			}
		});
		
		final TransferActionListener listener = new TransferActionListener();
        
		jmbMenuBar.add(jmuFileMenu);
		
		/* Edit menu .................................................................... */
		
		JMenu jmuEditMenu = new JMenu("Edit");
		jmuEditMenu.setMnemonic('E');        
		jmiCut = new JMenuItem("Cut");
		jmiCut.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
		jmiCut.addActionListener(listener);
		jmiCut.setMnemonic('T');
		jmiCut.setAccelerator(KeyStroke.getKeyStroke('X', InputEvent.CTRL_MASK));
		jmuEditMenu.add(jmiCut);
        
		jmiCopy = new JMenuItem("Copy");
		jmiCopy.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
		jmiCopy.addActionListener(listener);
		jmiCopy.setMnemonic('C');
		jmiCopy.setAccelerator(KeyStroke.getKeyStroke('C', InputEvent.CTRL_MASK));
		jmuEditMenu.add(jmiCopy);
		     
		jmiPaste = new JMenuItem("Paste");
		jmiPaste.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
		jmiPaste.addActionListener(listener);
		jmiPaste.setMnemonic('P');
		jmiPaste.setAccelerator(KeyStroke.getKeyStroke('V', InputEvent.CTRL_MASK));
		jmuEditMenu.add(jmiPaste);

		jmuEditMenu.addMenuListener(new MenuAdapter() {
			public void menuSelected(MenuEvent e) 
			{
				jmiCopy.setEnabled(false);
				jmiCut.setEnabled(false);
				jmiPaste.setEnabled(false);

				final JComponent c = listener.getFocusOwner();

				final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				final Transferable contents = clipboard.getContents(null);

				final TransferHandler th = c.getTransferHandler();

				if (th == null) {
					return;
				}

				if (contents != null && th.canImport(new TransferHandler.TransferSupport(c, contents)))  {
					jmiPaste.setEnabled(true);
				}

				int actions = th.getSourceActions(c);
				if ((actions & TransferHandler.COPY) != 0) {
					jmiCopy.setEnabled(true);
				}

				if ((actions & TransferHandler.MOVE) != 0) {
					jmiCopy.setEnabled(true);
					jmiCut.setEnabled(true);
				}
			}
		});
		
		jmuEditMenu.setMargin(menuInsets);
		
		jmbMenuBar.add(jmuEditMenu);
		
		/* Tools menu .................................................................. */
			
		JMenu jmuToolsMenu = new JMenu("Tools");
	    jmuToolsMenu.setMnemonic('T');		
	    
	    jmiBrowseCategories = new JMenuItem(BROWSE_CATEGORIES_TITLE);
	    jmiBrowseCategories.setMnemonic('B');
	    jmiBrowseCategories.setAccelerator(KeyStroke.getKeyStroke('B',InputEvent.CTRL_MASK));
	    jmiBrowseCategories.setActionCommand(BROWSE_CATEGORIES_TITLE);
	    jmiBrowseCategories.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		editor.openCategoryBrowserInTab();
	    	}
	    });
	    jmuToolsMenu.add(jmiBrowseCategories);
	    
	    jmuToolsMenu.addSeparator();
	    
	    jmiAdvancedSearch = new JMenuItem(ADVANCED_SEARCH_TITLE);
	    jmiAdvancedSearch.setMnemonic('F');
	    jmiAdvancedSearch.setAccelerator(KeyStroke.getKeyStroke('F',InputEvent.CTRL_MASK));
	    jmiAdvancedSearch.setActionCommand(ADVANCED_SEARCH_TITLE);
	    jmiAdvancedSearch.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		// When choosing Advanced Search from the Tools menu
	    		// the search dialog is shown.

	    		SearchDialog searchDialog = SearchDialog.instance();
	    		searchDialog.setParentComponent(MainWindow.this);
	    		searchDialog.setTitle(ADVANCED_SEARCH_TITLE);
	    		searchDialog.setVisible(true);
	    	}
	    });
	    jmuToolsMenu.add(jmiAdvancedSearch);
	    
		
	    jmuToolsMenu.addSeparator();
	    jmuToolsMenu.add(new AbstractAction("Preferences...") {
	    	public void actionPerformed(ActionEvent e) {
	    		PreferencesEditor editor = new PreferencesEditor(MainWindow.this);
	    		editor.setVisible(true);
	    	}
	    });
	    
		jmuToolsMenu.addSeparator();
		jmuToolsMenu.add(new AboutGoatAction(this));
		
		jmuToolsMenu.setMargin(menuInsets);
		jmbMenuBar.add(jmuToolsMenu);
	    	   
		setJMenuBar(jmbMenuBar);
	}
	
	/**
	 * Save the logger location as a preference, for use when we open 
	 * new windows.
	 */
	public void saveLoggerLocation() {
		int h = splitter.getHeight() - splitter.getDividerSize()
								     - splitter.getInsets().bottom
								     - splitter.getInsets().top;
		double d = (double)(splitter.getDividerLocation() - splitter.getInsets().top) / h;
        prefs.put(LOGVIEWER_LOCATION, Double.toString(d));
	}
	
	/**
	 * Determines whether the log viewer is visible or not.
	 * 
	 * @return <code>true</code> if the log viewer is visible, <code>false</code> otherwise.
	 */
	public boolean isLogViewerVisible() {
		return splitter.getDividerLocation() < 
		    	 (splitter.getHeight() - 
		    	  splitter.getDividerSize()) - splitter.getInsets().bottom;
	}
	
	/**
	 * Show the log viewer window.
	 */
	public void showLogViewer() {
		if (!isLogViewerVisible()) {
			splitter.setDividerLocation(savedSplitterLocation);
		}
		saveLoggerLocation();
	}
	
	/** 
	 * Hide the log viewer window. 
	 */
	public void hideLogViewer() {
		if (isLogViewerVisible()) {
			savedSplitterLocation = (double)splitter.getDividerLocation() / 
									       (splitter.getHeight() - 
									        splitter.getDividerSize());
			if ((savedSplitterLocation < 0) || 
				(savedSplitterLocation > 1)) {
				savedSplitterLocation = DEFAULT_SPLITTER_LOCATION;
			}
			splitter.setDividerLocation(LOG_VIEWER_MAXPOSITION);
			saveLoggerLocation();
		}
	}
	
	/**
	 * Toggle the log viewer window.
	 * 
	 * If the log viewer window is visible, it will be hidden, else
	 * it will be shown.
	 */
    public void toggleLogViewer() {
		if (isLogViewerVisible()) {
			hideLogViewer();
		} else {
			showLogViewer();
		}
	}
		
	/**
	 * Set the title of the main window.
	 * 
	 * @param title
	 *     The title of the window.
	 */
	@Override
	public void setTitle(String title) {
	    if (title == null) {
	        super.setTitle("GOAT");
	    } else {
	        super.setTitle("GOAT " + title);
	    }
	}
	
	/**
	 * Quit the application. 
	 * 
	 * This will prompt for confirmation if appropriate.
	 */
	public void exitGOAT() {
		if (checkDiscardChanges("exit"))
			System.exit(0);
	}

	/**
	 *	An implementation of the ActionListener for the items of the File menu. 
	 */
	private class FileMenuActionListener implements ActionListener {
		
		/**
		 * This happens if any of the menu items in this section is clicked.
		 * 
		 * @param e		The ActionEvent that occurred.
		 */
		public void actionPerformed(ActionEvent e) {
			String actionCommand = e.getActionCommand();
			
			if (actionCommand.equals("NEW")) {		// "New"
				if (checkDiscardChanges("discard changes")) {
					Repository.current().clearSearchResults();
					Repository.create();

					searchResultPanel.refreshObservers();
					
					// Open the default model in the repository.
					editor.openModel(null);
				}
			} else if (actionCommand.equals("SAVE")) {
				saveModel();
			} else if (actionCommand.equals("SAVE_AS")) {
				saveAs();
			} else if (actionCommand.equals("LOAD")) {	// "Open"
				if (checkDiscardChanges("discard changes")) {
					if (fc == null) {
						fc = new JFileChooser();
						fc.setFileFilter(new FileNameExtensionFilter("Local GOAT repository", MainWindow.GOAT_EXT.substring(1)));
					}
					if(prefs.get(LAST_LOADED_FILE, null) != null){
						File lastFile = new File(prefs.get(LAST_LOADED_FILE, null));
						fc.setCurrentDirectory(lastFile);
					}
					int returnVal = fc.showDialog(MainWindow.this, "Open");
					
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String filename = fc.getSelectedFile().getAbsolutePath();
						if (filename.length() < MainWindow.GOAT_EXT.length() ||
								!filename.substring(filename.length() - MainWindow.GOAT_EXT.length()).equalsIgnoreCase(MainWindow.GOAT_EXT)) {
							filename += MainWindow.GOAT_EXT;
						}
						prefs.put(LAST_LOADED_FILE, filename);
						Repository.current().clearSearchResults();
						Repository repository = loadModel(filename);
						if (repository != null) {
							Repository.open(repository);
	
							searchResultPanel.refreshObservers();
							
							// Open the default model in the repository.
							editor.openModel(null);
							
							Repository.current().setDirty(false);
						}
					}
				}
			} else if (actionCommand.equals("LOAD_REMOTE")) {
				Repository.current().get(ModelID.fromString("27b186c9-d29e-4bcb-b1bd-9087f8a60f51", 1));				
			} else if (actionCommand.equals("PRINT")) {		// "Print"
				printModel();
			}
		}		
	}
	

	/**
	 * Brings up a dialog so to select a file where to save current repository,
	 * then saves the repository as a file at the user's specified path.
	 * 
	 * @return boolean true if OK was selected in dialog.
	 */
	private boolean saveAs() {
		if (fc == null) {
			fc = new JFileChooser();
			fc.setFileFilter(new FileNameExtensionFilter("Local GOAT repository", MainWindow.GOAT_EXT.substring(1)));
		}
		if(prefs.get(LAST_SAVED_FILE, prefs.get(LAST_LOADED_FILE, null)) != null){
			File lastFile = new File(prefs.get(LAST_SAVED_FILE, prefs.get(LAST_LOADED_FILE, null)));
			fc.setCurrentDirectory(lastFile);
		}

		int returnVal = fc.showDialog(MainWindow.this, "Save");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = fc.getSelectedFile().getAbsolutePath();
            if (filename.length() < MainWindow.GOAT_EXT.length() ||
                	!filename.substring(filename.length() - MainWindow.GOAT_EXT.length()).equalsIgnoreCase(MainWindow.GOAT_EXT)) {
             	filename += MainWindow.GOAT_EXT;
			}

            if (Repository.current() != null) {
            	ModelInformation mi = editor.getModelInformation();
        		Repository.current().setInformation(mi);
        		mi.setFilename(filename);
				prefs.put(LAST_SAVED_FILE, filename);
            	return saveModel(filename);
            }			

            return true;
		}
		
		return false;
	}	

	/**
	 * Saves the current repository as a file at the path stored in its
	 * information. If the repository has no filename yet, a dialog is
	 * brought up to specify a location.
	 * 
	 * @return boolean true if save was successful, false if it failed or was cancelled.
	 */
	public boolean saveModel() {
		if ("".equals(Repository.current().getInformation().getFilename())) {
			return saveAs();
		} else {
			if (Repository.current() != null) {
            	ModelInformation mi = editor.getModelInformation();
        		Repository.current().setInformation(mi);
            	return saveModel(Repository.current().getInformation().getFilename());
            }		
            
            return true;
		}
	}	

	/**
	 * Saves the current repository to a file at the user-specified path.
	 * 
	 * @param filename 	path specifying full directory tree and filename
	 * @return boolean	true if save was successful, false otherwise.
	 */
	public boolean saveModel(String filename) {

		try {

			FileSaver saver = new FileSaver(filename);
			XMLBuilder builder = new XMLBuilder();
			builder.generateXML(Repository.current(), true);
			try (Writer w = saver.getWriter("utf-8")) {
				builder.output(w);
			}
			saver.finish();
			Logger.instance().log(Logger.Level.INFO, "General messages", 
					"Saved repository to " + filename);
			Repository.current().setDirty(false);
			return true;

		} catch (FileNotFoundException e) {
			// Cannot open file
			JOptionPane.showMessageDialog(this, "File \"" + filename
					+ "\" not found.", "File not found",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (IOException e) {
			Logger.instance().log(Logger.Level.ERROR,
            					  "General messages",
					"I/O error saving to " + filename)
					.addStackTrace(e);
			return false;
		}
	}

	/**
	 * Opens the file specified by filename and sends it to parser, which starts
	 * building the model. It then returns the repository that was built.
	 * 
	 * @param filename
	 *            the file to load
	 * @return the loaded repository, or <code>null</code> if loading failed
	 */
	public Repository loadModel(String filename) {
		Repository savedRepository = Repository.current();
		Repository newRepository = null;
		
		boolean errorDetected = false;
		try {

			Repository.create();
			
			// Open the specified file.
			try (InputStream file = new FileInputStream(filename)) {
				XMLReader reader = new XMLReader();
				reader.input(file);
				reader.readObject();
			}
			Logger.instance().log(Logger.Level.INFO,
            					  "General messages",
                                  "Loaded repository from " + filename);
			
			ModelInformation mi = Repository.current().getInformation();
			Repository.current().setInformation(mi);
			mi.setFilename(filename);

		} catch (FileNotFoundException e) {
			// Cannot read file
			JOptionPane.showMessageDialog(this, "File \"" + filename
					+ "\" not found.", "File not found",
					JOptionPane.ERROR_MESSAGE);
			errorDetected = true;
		} catch (IOException e) {
			Debugging.internalError(e);
			errorDetected = true;
		} catch (XMIParseErrorException e) {
			JOptionPane.showMessageDialog(this, "File \"" + filename
					+ "\" does not appear to be a valid GOAT file.",
					"Failed to read file", JOptionPane.ERROR_MESSAGE);
			errorDetected = true;
		} finally {
			if (!errorDetected) {
				newRepository = Repository.current();
			}
			Repository.open(savedRepository);
		}
		
		return newRepository;
	}
	
	/**
	* Creates and shows a print dialog for the current repository.
	*/
	public void printModel() {
		PrintDialog d = new PrintDialog(this, Repository.current());
		d.setVisible(true);
	}
	
	/** The file extension for GOAT repositories. */
	private final static String GOAT_EXT = ".goat";
	
	/** Initializes the file chooser in the background and then enables the file menu items. */
	private class InitializeJFileChooser extends Thread {
		public void run() {
			final JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("Local GOAT repository", MainWindow.GOAT_EXT.substring(1)));
			// Hand the chooser over and enable the save menu item on the event thread when jFileChooser is ready to load a file.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (fc == null)
						fc = chooser;
					jmiSave.setEnabled(true);
					jmiSaveAs.setEnabled(true);
					jmiLoad.setEnabled(true);
				}
			});
		}
	}
	
	/**
     * Check for unsaved changes in the current repository.
	 * 
	 * If there are unsaved changes in the repository, present a dialog box
	 * asking the user whether the changes should be saved, be discarded or
	 * if the operation should be cancelled. The parameter String message
	 * should be an English suffix of "Confirm " and refers to the intention
	 * of the user to push the Save or Close button. For instance, if the user 
	 * wanted to close a model, the parameter could be "close" or "exit".
	 *
	 * @param message translates to "Confirm <message>" in the title of
	 * the dialog box.
	 *
	 * @return a boolean stating whether it is OK to close (on cancel, false is returned)
	 */
	public boolean checkDiscardChanges(String message) {
		if (Repository.current().isDirty()) {
			String filename = Repository.current().getInformation().getTrimmedFilename();
	        if ("".equals(filename)) {
	                filename = "new repository";
	        } else {
	                filename = "\"" + filename + "\"";
	        }
			
		    int what = JOptionPane.showConfirmDialog(this,
		                                             "Do you want to save the changes to " + filename,
		                                             "Confirm " + message,
		                                             JOptionPane.YES_NO_CANCEL_OPTION);
		    if (what == JOptionPane.CANCEL_OPTION || what == JOptionPane.CLOSED_OPTION) {
		    	// Cancel save, also when the dialog is closed without a choice
		    	return false;
		    } else if (what == JOptionPane.NO_OPTION) {
		    	// Discard changes
		    	return true;
		    } else {
		    	// Do save
		        return saveModel();
		    }
		}
		
		return true;
	}
	
	/**
	 * Get the tabbed pane below the model editor.
	 * 
	 * @return
	 * 		The tabbed pane with the log viewer and the search results.
	 */
	public JTabbedPane getBottomTabbedPane() {
		return bottomTabbedPane;
	}

}
