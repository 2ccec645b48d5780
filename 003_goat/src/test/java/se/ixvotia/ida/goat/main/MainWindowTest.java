/*
 * Drives the running main window as a user would: it starts the program once, then each test
 * clicks menu items, tree popup entries and dialog buttons, and checks the repository, the SVRS
 * store and the preferences afterwards. Components are touched only through run and call, which
 * execute on the event dispatch thread and wait. waitFor polls a condition there until it holds or
 * gives up. Modal dialogs go through answer, which opens them and replies from a helper thread.
 * find walks component trees, and tree, popup and menuItem locate rows and items by their shown
 * text, while all tests share the static window.
 */
package se.ixvotia.ida.goat.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.ixvotia.ida.goat.actions.ExitGoatAction;
import se.ixvotia.ida.goat.editors.core.Favorite;
import se.ixvotia.ida.goat.main.search.SearchResultPanel;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelRoles;
import se.ixvotia.ida.goat.models.SVRSDialog;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.core.Cause;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.core.Threat;
import se.ixvotia.ida.goat.models.core.Vulnerability;
import se.ixvotia.ida.goat.plugins.category.models.Category;
import se.ixvotia.ida.goat.plugins.vcg.models.VCG;
import se.ixvotia.ida.goat.ui.ArrowToggleButton;
import se.ixvotia.ida.goat.ui.JTabbedPaneWithClose;

/**
 * The jobs of the main window, started as {@link Main} starts it, driven
 * through its menus, tree popup and dialogs as a user would.
 */
class MainWindowTest {

	/**
	 * The window shown at start. It is set once in start and shared by every test.
	 */
	static MainWindow window;

	/**
	 * Temporary directory given to the program through the goat.svrs.store system property. It is
	 * static so that it exists before the BeforeAll method runs.
	 */
	@TempDir
	static File store;

	@BeforeAll
	static void start() throws Exception {
		// An assumption that fails here skips the whole class; windows and the Robot need a
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Set before Main.main so the property is already in place when the program starts.
		System.setProperty("goat.svrs.store", store.toString());
		Main.main(new String[0]);
		window = call(MainWindow::instance);
		// Tests begin only once Open... is enabled and the window is showing.
		waitFor(() -> menuItem("Open...").isEnabled() && window.isShowing());
	}

	/** Each job starts from a new repository. */
	@BeforeEach
	void newRepository() throws Exception {
		run(() -> {
			// Clearing the dirty flag first keeps New from asking to save the last test's changes.
			// That prompt is a modal dialog, and nothing would answer it here, as
			// savePromptClosedWithoutAChoiceCancels shows.
			Repository.current().setDirty(false);
			menuItem("New").doClick();
		});
	}

	@Test
	void startShowsTreeWelcomeLogAndStatusBar() throws Exception {
		// The first JTree found in the window is the core model tree.
		JTree tree = find(window, JTree.class, t -> true);
		// Row 0 is the root; rows 1 to 6 are the six groups below it, in this order.
		assertEquals(Arrays.asList("Causes", "Consequences", "Security activities", "Security goals", "Threats",
				"Vulnerabilities"), call(() -> rows(tree).subList(1, 7)));
		assertEquals("Welcome", find(window, JTabbedPaneWithClose.class, t -> true).getTitleAt(0));
		assertNotNull(find(window.getBottomTabbedPane(), LogViewer.class, v -> true));
		assertNotNull(find(window.getBottomTabbedPane(), SearchResultPanel.class, v -> true));

		boolean visible = call(window::isLogViewerVisible);
		// The arrow toggle button flips whether the log viewer is visible, whatever its state was
		// before.
		run(() -> find(window, ArrowToggleButton.class, b -> true).doClick());
		assertEquals(!visible, call(window::isLogViewerVisible));

		// One logged message must reach both the status bar label and the last row of the log
		// table, where column 3 holds the text.
		Logger.instance().log(Logger.Level.INFO, GOATConstants.CATEGORY_IO, "status bar text");
		JLabel status = find(find(window, StatusBar.class, b -> true), JLabel.class, l -> true);
		waitFor(() -> "status bar text".equals(status.getText()));
		JTable log = find(find(window, LogViewer.class, v -> true), JTable.class, t -> true);
		waitFor(() -> log.getRowCount() > 0 && "status bar text".equals(log.getValueAt(log.getRowCount() - 1, 3)));
	}

	@Test
	void fileSaveNewOpenPrintOfflineAndExitPrompt(@TempDir File dir) throws Exception {
		File file = new File(dir, "repository.goat");
		// Creating a Cause registers it in the current repository, so it is saved with it.
		run(() -> new Cause().setTitle("Stolen laptop"));

		// Save as shows a modal file chooser, so it goes through answer, which picks the file.
		answer(() -> menuItem("Save as...").doClick(), d -> choose(d, file));
		assertTrue(file.isFile());
		assertFalse(call(() -> Repository.current().isDirty()));

		run(() -> menuItem("New").doClick());
		// New replaces the repository, so the saved row is gone until the file is opened again.
		assertFalse(call(() -> rows(tree()).contains("Stolen laptop:1")));

		answer(() -> menuItem("Open...").doClick(), d -> choose(d, file));
		assertTrue(call(() -> rows(tree()).contains("Stolen laptop:1")));

		// Changes: exit asks first, and Cancel keeps the program.
		run(() -> coreElement("Stolen laptop").setTitle("Lost laptop"));
		// The action is called directly with a null event. With unsaved edits it asks "Confirm
		// exit", and Cancel leaves the window displayable.
		JDialog prompt = answer(() -> new ExitGoatAction(window).actionPerformed(null), d -> click(d, "Cancel"));
		assertEquals("Confirm exit", prompt.getTitle());
		assertTrue(window.isDisplayable());

		JDialog print = answer(() -> menuItem("Print").doClick(), d -> click(d, "Close"));
		assertEquals("Print", print.getTitle());

		run(() -> menuItem("Work offline").doClick());
		// The finally block switches back online, so later tests that upload or search the SVRS
		// are not left offline.
		try {
			assertTrue(SVRSPreferences.provider().getOffline());
			// While offline, this search with an empty search element must still count at least
			// 300 results.
			assertTrue(Repository.current().search("<search xmlns='http://www.shields-project.eu/svrs'/>") >= 300);
		} finally {
			run(() -> menuItem("Work online").doClick());
		}
		assertFalse(SVRSPreferences.provider().getOffline());
	}

	@Test
	void editCopyAndPasteGoToTheFocusedComponent() throws Exception {
		JTextField field = searchField();
		run(() -> field.setText("copied text"));
		// Copy and Paste act on the component that has the focus, so a real mouse click gives the
		// field permanent focus before the menu items are clicked.
		clickInto(field);
		run(() -> field.selectAll());
		run(() -> menuItem("Copy").doClick());
		// The clipboard is read on the test thread, outside run.
		assertEquals("copied text", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		run(() -> {
			field.setText("");
			menuItem("Paste").doClick();
		});
		assertEquals("copied text", field.getText());
		// Cleared again so that no later quick find starts from this text.
		run(() -> field.setText(""));
	}

	@Test
	void treePopupNewOpenFindSearchUploadAddCategoryAndDelete() throws Exception {
		// The top category is uploaded first so that the Add Category dialog can offer it further
		// down.
		Category category = seedTopCategory("Social engineering");

		// The New Threat dialog takes the title in its first text field.
		answer(() -> popupItem("Threats", "New Threat").doClick(), d -> {
			find(d, JTextField.class, f -> true).setText("Phishing");
			click(d, "OK");
		});
		CoreElement threat = call(() -> coreElement("Phishing"));
		// A new element's row reads title, colon, version, then an asterisk.
		assertTrue(call(() -> rows(tree()).contains("Phishing:1*")));

		List<String> items = call(() -> {
			List<String> texts = new ArrayList<String>();
			for (Component c : popup("Phishing:1*").getComponents())
				if (c instanceof JMenuItem)
					texts.add(((JMenuItem) c).getText());
			// The popup is closed before returning, so no popup is left showing when the next
			// popup is opened.
			closePopups();
			return texts;
		});
		// The exact items and their order in a threat row's popup.
		assertEquals(Arrays.asList("Upload to SVRS", "Open", "New Threat", "New model", "Add Category", "Delete"), items);

		run(() -> popupItem("Phishing:1*", "Open").doClick());
		JTabbedPaneWithClose tabs = find(window, JTabbedPaneWithClose.class, t -> true);
		assertEquals("Phishing", call(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
		// Open selects a new editor tab titled with the element, and its first text field holds
		// the title.
		assertEquals("Phishing", call(() -> find((Container) tabs.getSelectedComponent(), JTextField.class, f -> true).getText()));

		// Quick find selects the element; Enter searches the SVRS.
		JTextField search = searchField();
		run(() -> {
			tree().clearSelection();
			search.setText("Phish");
			// Quick find reacts to a key release. The selection is cleared first, so the assertion
			// sees only what quick find selected.
			key(search, KeyEvent.KEY_RELEASED, KeyEvent.VK_H);
		});
		assertEquals("Phishing:1*", call(() -> tree().getLastSelectedPathComponent().toString()));

		answer(() -> popupItem("Phishing:1*", "Upload to SVRS").doClick(), d -> click(d, "Upload"));
		// The upload finishes later, so the test polls until the SVRS repository holds the
		// identifier.
		waitFor(() -> SVRSRepository.instance().contains(threat.getIdentifier()));
		// Pressing Enter in the same field searches the SVRS; the single hit appears in the
		// results table, with its title in column 0.
		run(() -> key(search, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER));
		JTable results = find(window, SearchResultPanel.class, p -> true).getResultsTable();
		waitFor(() -> results.getRowCount() == 1 && "Phishing".equals(results.getValueAt(0, 0)));

		// The relation chosen in the combo box, parentof, is stored as the role from the category
		// to the threat.
		answer(() -> popupItem("Phishing:1*", "Add Category").doClick(), d -> {
			JTree categories = find(d, JTree.class, t -> true);
			categories.setSelectionRow(row(categories, "Social engineering"));
			find(d, JComboBox.class, c -> true).setSelectedItem("parentof");
			click(d, "OK");
		});
		// Read on the test thread, outside call.
		assertEquals(CoreElementRoles.PARENTOF,
				Repository.current().getCoreElementRoleFor(category.getIdentifier(), threat.getIdentifier()));

		// Delete asks nothing here, so run is enough; the element leaves both the tree and the
		// repository cache.
		run(() -> popupItem("Phishing:1*", "Delete").doClick());
		assertFalse(call(() -> rows(tree()).contains("Phishing:1*")));
		assertNull(call(() -> coreElement("Phishing")));
	}

	@Test
	void treePopupAddCurrentModelsMovesEveryModelWithItsRoleToTheNewerVersion(@TempDir File dir) throws Exception {
		// Version 1 of the vulnerability gets two VCG models, both in the EXPLAINS role.
		ModelID older = call(() -> {
			Vulnerability v = new Vulnerability();
			v.setTitle("Weak cipher");
			new VCG(null, v, ModelRoles.EXPLAINS, "First");
			new VCG(null, v, ModelRoles.EXPLAINS, "Second");
			return v.getIdentifier();
		});
		// Same id, version 2; its row is "Weak cipher:2*".
		ModelID newer = ModelID.fromString(older.getId(), 2);
		run(() -> new Vulnerability(newer).setTitle("Weak cipher"));

		run(() -> popupItem("Weak cipher:2*", "Add current model(s)").doClick());
		// Saving and opening again makes the checks read what was written to the file.
		File file = new File(dir, "models.goat");
		answer(() -> menuItem("Save as...").doClick(), d -> choose(d, file));
		run(() -> menuItem("New").doClick());
		answer(() -> menuItem("Open...").doClick(), d -> choose(d, file));

		// After the move, version 1 has no models left, and version 2 has both, each still in the
		// EXPLAINS role.
		assertTrue(call(() -> Repository.current().getModelsFor(older).isEmpty()));
		List<Model> models = call(() -> Repository.current().getModelsFor(newer));
		assertEquals(2, models.size());
		for (Model m : models)
			assertEquals(ModelRoles.EXPLAINS, call(() -> Repository.current().getModelRoleFor(m.getIdentifier())));
	}

	@Test
	void toolsBrowseCategoriesSearchPreferencesAndAbout() throws Exception {
		Category category = seedTopCategory("Passwords");
		// The cause is linked under the category and uploaded. Then newRepository empties the
		// local side, so the browser and the search must find it in the SVRS.
		run(() -> {
			Cause cause = new Cause();
			cause.setTitle("Guessable password");
			Repository.current().addCoreElementAssociation(category.getIdentifier(), cause.getIdentifier(),
					CoreElementRoles.PARENTOF);
			SVRSRepository.instance().upload(cause, "", true);
		});
		newRepository();

		run(() -> menuItem("Browse Categories").doClick());
		JTabbedPaneWithClose tabs = find(window, JTabbedPaneWithClose.class, t -> true);
		Container browser = call(() -> (Container) tabs.getSelectedComponent());
		assertEquals("Browse Categories", call(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
		// Of the browser's trees, the category tree is the one whose first row is "Categories".
		// Selecting a category lists its elements in another tree.
		JTree categories = find(browser, JTree.class, t -> rows(t).get(0).equals("Categories"));
		run(() -> categories.setSelectionRow(row(categories, "Passwords:1")));
		waitFor(() -> find(browser, JTree.class, t -> rows(t).contains("Guessable password:1")) != null);

		// Advanced search: the hit is listed below; a double-click downloads and opens it.
		run(() -> menuItem("Advanced Search").doClick());
		JDialog searchDialog = (JDialog) find(null, Window.class, w -> w instanceof JDialog && w.isShowing()
				&& "Advanced Search".equals(((JDialog) w).getTitle()));
		run(() -> {
			// The exact-class test skips fields of JTextField subclasses in the dialog.
			find(searchDialog, JTextField.class, f -> f.getClass() == JTextField.class).setText("guessable");
			click(searchDialog, "Search");
		});
		JTable results = find(window, SearchResultPanel.class, p -> true).getResultsTable();
		waitFor(() -> results.getRowCount() == 1 && "Guessable password".equals(results.getValueAt(0, 0)));
		run(() -> {
			results.setRowSelectionInterval(0, 0);
			Rectangle r = results.getCellRect(0, 0, true);
			// A synthetic double-click (click count 2) two pixels inside the first cell downloads
			// the hit and opens it.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false));
		});
		waitFor(() -> tabs.getTitleAt(tabs.getSelectedIndex()).equals("Guessable password"));
		assertNotNull(call(() -> coreElement("Guessable password")));

		// Preferences are saved and read back.
		String host = SVRSPreferences.provider().getSVRSHost();
		try {
			answer(() -> menuItem("Preferences...").doClick(), d -> {
				find(d, JTextField.class, f -> host.equals(f.getText())).setText("svrs.localhost");
				click(d, "OK");
			});
			assertEquals("svrs.localhost", SVRSPreferences.provider().getSVRSHost());
			// Reopening the dialog must show the saved host; Cancel closes it without a change.
			answer(() -> menuItem("Preferences...").doClick(), d -> {
				assertNotNull(find(d, JTextField.class, f -> "svrs.localhost".equals(f.getText())));
				click(d, "Cancel");
			});
		} finally {
			SVRSPreferences.provider().setSVRSHost(host);
		}

		// About GOAT has an OK button, and its title is checked once it has closed.
		JDialog about = answer(() -> menuItem("About GOAT").doClick(), d -> click(d, "OK"));
		assertEquals("About GOAT", about.getTitle());
	}

	/** Uploads a top category (one associated with itself) to the SVRS. */
	static Category seedTopCategory(String title) throws Exception {
		// Associating the category with itself, as PARENTOF, makes it a top category; the upload
		// puts it into the SVRS.
		return call(() -> {
			Category category = new Category();
			category.setTitle(title);
			Repository.current().addCoreElementAssociation(category.getIdentifier(), category.getIdentifier(),
					CoreElementRoles.PARENTOF);
			SVRSRepository.instance().upload(category, "", true);
			return category;
		});
	}

	/**
	 * Returns the first cached core element with exactly this title, or null. It reads the
	 * repository, so callers run it on the event thread.
	 */
	static CoreElement coreElement(String title) {
		for (Resource r : Repository.current().getCached())
			if (r instanceof CoreElement && title.equals(r.getTitle()))
				return (CoreElement) r;
		return null;
	}

	/** The core model tree, expanded. */
	static JTree tree() {
		JTree tree = find(window, JTree.class, t -> true);
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		return tree;
	}

	/**
	 * The search box is the first showing text field whose parent also holds a label reading
	 * "Search:".
	 */
	static JTextField searchField() {
		return find(window, JTextField.class, f -> f.isShowing()
				&& find(f.getParent(), JLabel.class, l -> "Search:".equals(l.getText())) != null);
	}

	/**
	 * Lists the toString of each visible row in display order; children of collapsed nodes are not
	 * listed.
	 */
	static List<String> rows(JTree tree) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++)
			rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return rows;
	}

	/**
	 * Matches by prefix, so "Passwords" finds "Passwords:1". If nothing matches, the error lists
	 * every row.
	 */
	static int row(JTree tree, String prefix) {
		List<String> rows = rows(tree);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(prefix))
				return i;
		throw new AssertionError("no row " + prefix + " in " + rows);
	}

	/** Right-clicks the tree row and returns the popup menu it shows. */
	static JPopupMenu popup(String row) {
		JTree tree = tree();
		// The row is looked up by its full text, asterisk included, in the expanded tree.
		Rectangle b = tree.getRowBounds(rows(tree).indexOf(row));
		// A right-button press with the popup-trigger flag, 5 pixels inside the row bounds,
		// dispatched straight to the tree; callers run this on the event thread.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				b.x + 5, b.y + 5, 1, true, MouseEvent.BUTTON3));
		// The popup may sit in its own window, so all windows are searched for a showing
		// JPopupMenu.
		return find(null, JPopupMenu.class, p -> p.isShowing());
	}

	static JMenuItem popupItem(String row, String item) {
		// The item is still usable through doClick after its popup has been hidden.
		JMenuItem result = find(popup(row), JMenuItem.class, i -> item.equals(i.getText()));
		closePopups();
		return result;
	}

	static void closePopups() {
		// Searches again after each hide, until no popup is showing anywhere.
		for (JPopupMenu p = find(null, JPopupMenu.class, m -> m.isShowing()); p != null;
				p = find(null, JPopupMenu.class, m -> m.isShowing()))
			p.setVisible(false);
	}

	/**
	 * Looks only one level into each menu of the bar and returns the first item whose text
	 * matches.
	 */
	static JMenuItem menuItem(String text) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = window.getJMenuBar().getMenu(i);
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					return (JMenuItem) c;
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Clicks into the field with the mouse and waits for it to have the focus; returns the robot that clicked. */
	static Robot clickInto(JTextField field) throws Exception {
		Point p = call(field::getLocationOnScreen);
		Robot robot = new Robot();
		robot.mouseMove(p.x + 5, p.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == field);
		return robot;
	}

	static void key(Component c, int id, int code) {
		// Modifiers and time are 0. A release carries the key character 'h', and any other event
		// carries a newline.
		c.dispatchEvent(new KeyEvent(c, id, 0, 0, code, id == KeyEvent.KEY_RELEASED ? 'h' : '\n'));
	}

	static void click(Container c, String text) {
		// The first button of any kind, menu items and toggles included, whose text matches
		// exactly.
		find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick();
	}

	static void choose(JDialog d, File file) {
		JFileChooser chooser = find(d, JFileChooser.class, f -> true);
		// approveSelection takes the file as chosen and closes the chooser's dialog.
		chooser.setSelectedFile(file);
		chooser.approveSelection();
	}

	/** The first component of the type, in the container or (null) in any window, that the test accepts. */
	static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		// Breadth-first, and root itself is tested first. With a null root the search starts from
		// every window that Window.getWindows returns.
		List<Component> todo = new ArrayList<Component>(root == null ? Arrays.asList(Window.getWindows())
				: Arrays.asList(root));
		while (!todo.isEmpty()) {
			Component c = todo.remove(0);
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			// A JMenu keeps its items in its popup, not among its own components, so they are
			// added here.
			if (c instanceof JMenu)
				todo.addAll(Arrays.asList(((JMenu) c).getMenuComponents()));
			if (c instanceof Container)
				todo.addAll(Arrays.asList(((Container) c).getComponents()));
		}
		return null;
	}

	/**
	 * Does what opens a dialog on the event thread and answers the dialog there
	 * once it shows; returns the dialog.
	 */
	static JDialog answer(Runnable open, Consumer<JDialog> answer) throws Exception {
		// Snapshot of the windows before opening, so only a dialog that is new counts.
		List<Window> before = Arrays.asList(Window.getWindows());
		AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// A modal dialog blocks run(open) until it closes, so a second thread waits for the dialog
		// and then answers it on the event thread. Any failure there is kept for the caller.
		Thread answering = new Thread(() -> {
			try {
				// SVRSDialog is skipped because it may show during SVRS work and is not the dialog
				// being answered.
				Predicate<JDialog> opened = d -> d.isShowing() && !before.contains(d) && !(d instanceof SVRSDialog);
				waitFor(() -> find(null, JDialog.class, opened) != null);
				dialog.set(find(null, JDialog.class, opened));
				run(() -> answer.accept(dialog.get()));
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		answering.start();
		run(open);
		// Waits at most 20 seconds for the answer. A failure on the helper thread is raised here
		// as an AssertionError.
		answering.join(20000);
		if (failure.get() != null)
			throw new AssertionError(failure.get());
		return dialog.get();
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 seconds. Each check runs on the event thread, and
		// invokeAndWait means this must be called from some other thread.
		for (int i = 0; i < 200; i++) {
			AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
			SwingUtilities.invokeAndWait(() -> done.set(condition.getAsBoolean()));
			if (done.get())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static void run(Runnable r) throws Exception {
		// Already on the event thread, the runnable runs at once; invokeAndWait cannot be called
		// from that thread.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	static <T> T call(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// A checked exception from the callable is caught on the event thread and rethrown here,
		// on the calling thread.
		run(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	@Test
	void addCategoryLoadsTheCategoriesBelowAnOpenedOneOnce() throws Exception {
		// Security is uploaded as a top category. Network under Security and Firewall under
		// Network are associated in the current repository.
		Category top = seedTopCategory("Security");
		run(() -> {
			Category network = new Category();
			network.setTitle("Network");
			Category firewall = new Category();
			firewall.setTitle("Firewall");
			Repository.current().addCoreElementAssociation(top.getIdentifier(), network.getIdentifier(), CoreElementRoles.PARENTOF);
			Repository.current().addCoreElementAssociation(network.getIdentifier(), firewall.getIdentifier(), CoreElementRoles.PARENTOF);
			new Cause().setTitle("Open port");
		});
		// The empty answer leaves the Add Category dialog open, so the loop can work with its tree
		// and Cancel can close it at the end.
		JDialog d = answer(() -> popupItem("Open port:1*", "Add Category").doClick(), dialog -> {});
		JTree categories = find(d, JTree.class, t -> true);
		// expanded, collapsed and expanded again, and double-clicked
		for (Runnable open : new Runnable[] { () -> categories.expandRow(row(categories, "Security")), () -> {
			categories.collapseRow(row(categories, "Security"));
			categories.expandRow(row(categories, "Security"));
		}, () -> {
			categories.setSelectionRow(row(categories, "Security"));
			categories.dispatchEvent(new MouseEvent(categories, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		} }) {
			run(open);
			// Waits until the SVRS dialog has hidden, then Network must hold exactly one child,
			// Firewall, with no duplicate.
			waitFor(() -> !SVRSDialog.instance().isVisible());
			assertEquals(1, call(() -> ((javax.swing.tree.TreeNode) categories.getPathForRow(row(categories, "Network"))
					.getLastPathComponent()).getChildCount()), "Firewall, once");
		}
		run(() -> click(d, "Cancel"));
	}

	@Test
	void savePromptClosedWithoutAChoiceCancels(@TempDir File dir) throws Exception {
		run(() -> new Cause().setTitle("Stolen laptop"));
		answer(() -> menuItem("Save as...").doClick(), d -> choose(d, new File(dir, "repository.goat")));
		run(() -> coreElement("Stolen laptop").setTitle("Lost laptop"));
		// Closing the save prompt by its window, without choosing, must cancel New: the repository
		// stays dirty and the edit is kept.
		answer(() -> menuItem("New").doClick(), d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		assertTrue(call(() -> Repository.current().isDirty()));
		assertNotNull(call(() -> coreElement("Lost laptop")));
	}

	@Test
	void preferencesKeepThePasswordForTheSessionOnly() throws Exception {
		// The password entered must not appear under svrs_password in the user preferences node,
		// yet the next Preferences dialog still shows it.
		answer(() -> menuItem("Preferences...").doClick(), d -> {
			find(d, JPasswordField.class, f -> true).setText("s3cret");
			click(d, "OK");
		});
		assertNull(Preferences.userRoot().node("/se/ixvotia/ida/goat/main/svrs").get("svrs_password", null));
		JDialog preferences = answer(() -> menuItem("Preferences...").doClick(), d -> click(d, "Cancel"));
		assertEquals("s3cret", call(() -> new String(find(preferences, JPasswordField.class, f -> true).getPassword())));
	}

	/** New model… shows the element's own favorites only: the one added is selected, and Remove removes it and no other. */
	@Test
	void newModelFavoritesSelectAndRemoveTheRowShown() throws Exception {
		// The stored favorites are copied, emptied for the test and put back in the finally block.
		List<Favorite> saved = new ArrayList<Favorite>(FavoriteModelPreferences.provider().getFavorites());
		FavoriteModelPreferences.provider().setFavorites(new ArrayList<Favorite>());
		try {
			run(() -> {
				new Threat().setTitle("Phishing");
				new Vulnerability().setTitle("Weak password");
			});
			// The threat's favorite is added and then kept although the dialog is cancelled; the
			// last assertions find it still stored.
			answer(() -> popupItem("Phishing:1*", "New model").doClick(), d -> {
				click(d, "Add to favorites");
				click(d, "Cancel");
			});
			// The event thread fills this array inside the answer callback; it is read back after
			// answer returns.
			int[] seen = new int[2];
			answer(() -> popupItem("Weak password:1*", "New model").doClick(), d -> {
				// Weak password's dialog lists only its own favorites, so the new one is row 0 and
				// selected. Remove leaves 0 rows, and the threat's favorite stays stored.
				JTable favorites = find(d, JTable.class, t -> true);
				click(d, "Add to favorites");
				seen[0] = favorites.getSelectedRow();
				click(d, "Remove");
				seen[1] = favorites.getRowCount();
				click(d, "Cancel");
			});
			assertEquals(0, seen[0]);
			assertEquals(0, seen[1]);
			List<Favorite> left = new ArrayList<Favorite>(FavoriteModelPreferences.provider().getFavorites());
			assertEquals(1, left.size());
			assertEquals(Threat.class.getName(), left.get(0).getType());
		} finally {
			FavoriteModelPreferences.provider().setFavorites(saved);
		}
	}
}
