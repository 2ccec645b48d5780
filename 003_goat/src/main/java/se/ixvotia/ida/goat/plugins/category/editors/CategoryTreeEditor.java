/*
 * Fills a JTree of CategoryNode entries from two sources, the local Repository and a search on the
 * SVRS, merged by ModelID so an entry found in both appears once with its local title. Loading is
 * lazy: openModel lists the top categories, and expanding a node that has no children runs the
 * search for its sub-categories. Search hits are filtered through the shared static
 * deletedResources list, which removeNode appends to, so resources deleted during the session are
 * not listed again. Changes requested from outside the tree go through onEventThread.
 */
package se.ixvotia.ida.goat.plugins.category.editors;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Observable;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import se.ixvotia.ida.goat.editors.AbstractEditor;
import se.ixvotia.ida.goat.editors.commands.DownloadAndOpenCommand;
import se.ixvotia.ida.goat.editors.commands.OpenCommand;
import se.ixvotia.ida.goat.editors.commands.SelectionCommand;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.search.SearchData;
import se.ixvotia.ida.goat.main.search.SearchRelationData;
import se.ixvotia.ida.goat.main.search.SearchXMLBuilder;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreElementRole;
import se.ixvotia.ida.goat.models.core.CoreElementRoles;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.plugins.category.models.Category;

/**
 * A tree of categories, local and on the SVRS: either the top categories and,
 * as they are opened, their sub-categories, or the core elements of one
 * category. Selecting a node sends a {@link SelectionCommand}; a double-click
 * opens it, downloading it first if it is only on the SVRS.
 */
public class CategoryTreeEditor extends AbstractEditor {

	/** Resources deleted while browsing, no longer listed from the SVRS. */
	private static ArrayList<Resource> deletedResources = new ArrayList<Resource>();

	/**
	 * The list is replaced, not copied into; later removeNode calls append to the list passed
	 * here.
	 */
	public static void setDeletedResources(ArrayList<Resource> resources) {
		deletedResources = resources;
	}

	/** A category or core element: its identifier and whether it is a category. */
	private static class CategoryNode extends DefaultMutableTreeNode {
		/**
		 * The identity findNode looks up and that the selection and open commands carry.
		 */
		final ModelID id;

		CategoryNode(ModelID id, String title, boolean category) {
			// The label is title and version, so title Net with version 3 shows as "Net:3"; the
			// second argument is allowsChildren, so only category nodes can be expanded.
			super(title + ":" + id.getVersion(), category);
			this.id = id;
		}
	}

	private final String rootName;

	private final DefaultMutableTreeNode root;

	private final DefaultTreeModel model;

	private final JTree tree;

	public CategoryTreeEditor() {
		this("Categories");
	}

	public CategoryTreeEditor(String rootName) {
		this.rootName = rootName;
		root = new DefaultMutableTreeNode(rootName);
		// asksAllowsChildren is true, so a category with no loaded children still shows as
		// expandable, which is what lets treeWillExpand load it when it is first opened.
		model = new DefaultTreeModel(root, true);
		tree = new JTree(model);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Only CategoryNode selections send a command; selecting the root gives null and sends
		// nothing.
		tree.addTreeSelectionListener(e -> {
			CategoryNode node = selectedNode();
			if (node != null && parent != null)
				parent.receiveCommand(new SelectionCommand(node.id));
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				CategoryNode node = selectedNode();
				// A double-click opens a resource already in the local Repository directly;
				// otherwise it asks the parent to download it first.
				if (e.getClickCount() == 2 && node != null && parent != null) {
					parent.receiveCommand(Repository.current().contains(node.id)
							? new OpenCommand(node.id, null) : new DownloadAndOpenCommand(node.id));
				}
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				Object node = e.getPath().getLastPathComponent();
				// Children are loaded only while a node has none, so a category whose search
				// returns nothing is searched again on each expansion; openNode clears and reloads
				// a node explicitly.
				if (node instanceof CategoryNode && ((CategoryNode) node).getChildCount() == 0)
					addAll((CategoryNode) node, subCategories(((CategoryNode) node).id));
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private CategoryNode selectedNode() {
		Object node = tree.getLastSelectedPathComponent();
		return node instanceof CategoryNode ? (CategoryNode) node : null;
	}

	private CategoryNode findNode(ModelID id) {
		// Walks the whole tree depth-first and returns the first node with that id, or null.
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			Object node = e.nextElement();
			if (node instanceof CategoryNode && ((CategoryNode) node).id.equals(id))
				return (CategoryNode) node;
		}
		return null;
	}

	private static boolean isDeleted(ModelID id) {
		// A hit is hidden when its ModelID equals that of any recorded deleted resource.
		for (Resource r : deletedResources) {
			if (r.getIdentifier().equals(id))
				return true;
		}
		return false;
	}

	/**
	 * Searches the SVRS for the resources related to the destination (to any
	 * resource, without one) by a core element association.
	 */
	private static ArrayList<SingleSearchResult> search(String type, String role, String direction, ModelID destination) {
		// With no destination the query is not restricted to one; otherwise a single SearchData
		// carries only the destination id.
		ArrayList<SearchData> destinations = null;
		if (destination != null) {
			ArrayList<ModelID> ids = new ArrayList<ModelID>();
			ids.add(destination);
			destinations = new ArrayList<SearchData>();
			destinations.add(new SearchData(null, null, null, null, ids));
		}
		SearchXMLBuilder builder = new SearchXMLBuilder(new SearchData(type, null, null, null, null),
				new SearchRelationData("coreelementassociation", role, direction), destinations);
		// The flag is on only during the search and is reset in finally, so an exception cannot
		// leave it set.
		Repository.setLoadToCategory(true);
		try {
			// Earlier category search data is cleared before each query, and the results are
			// copied into a new list that the caller owns.
			Repository.current().clearCategorySearchData();
			Repository.current().search(builder.createSearchQuery());
			return new ArrayList<SingleSearchResult>(Repository.current().getSearchResults());
		} finally {
			Repository.setLoadToCategory(false);
		}
	}

	/**
	 * The resources that the category is parent of, or that are child of it:
	 * local ones, then those only on the SVRS.
	 */
	private static ArrayList<CategoryNode> related(ModelID category, boolean categories) {
		Repository repository = Repository.current();
		ArrayList<CategoryNode> result = new ArrayList<CategoryNode>();
		ArrayList<ModelID> local = new ArrayList<ModelID>();
		// Forward associations count when the category is PARENTOF the other; backward ones count
		// when the other is CHILDOF the category.
		for (ModelID id : repository.getForwardCoreElementsID(category)) {
			if (CoreElementRoles.PARENTOF.equals(repository.getCoreElementRoleFor(category, id)))
				local.add(id);
		}
		for (ModelID id : repository.getBackwardCoreElementsID(category)) {
			if (CoreElementRoles.CHILDOF.equals(repository.getCoreElementRoleFor(id, category)))
				local.add(id);
		}
		ArrayList<ModelID> ids = new ArrayList<ModelID>();
		for (ModelID id : local) {
			Resource r = repository.contains(id) ? repository.get(id) : null;
			// An entry is kept only if it is cached locally as a CoreElement, is not the category
			// itself, and is a Category exactly when categories is true, so one method yields
			// either sub-categories or plain core elements.
			if (!id.equals(category) && r instanceof CoreElement && (r instanceof Category) == categories) {
				ids.add(id);
				result.add(new CategoryNode(id, r.getTitle(), categories));
			}
		}
		// A null type leaves the SVRS search unrestricted by type, and the type check below
		// filters the hits instead.
		String type = categories ? "category" : null;
		// The two searches mirror the local check: PARENTOF read backward and CHILDOF read forward
		// from the category.
		ArrayList<SingleSearchResult> hits = search(type, CoreElementRoles.PARENTOF.toString(), "backward", category);
		hits.addAll(search(type, CoreElementRoles.CHILDOF.toString(), "forward", category));
		for (SingleSearchResult hit : hits) {
			ModelID id = ModelID.fromString(hit.getResultUUID(), hit.getResultVersion());
			// The category itself, ids already listed and deleted ids are skipped, so a local
			// title wins over an SVRS name.
			if (!id.equals(category) && !ids.contains(id) && !isDeleted(id)
					&& hit.getResultType().equals("category") == categories) {
				ids.add(id);
				result.add(new CategoryNode(id, hit.getResultName(), categories));
			}
		}
		return result;
	}

	private static ArrayList<CategoryNode> subCategories(ModelID category) {
		return related(category, true);
	}

	/** The top categories: those associated with themselves. */
	private static ArrayList<CategoryNode> topCategories() {
		ArrayList<CategoryNode> result = new ArrayList<CategoryNode>();
		ArrayList<ModelID> ids = new ArrayList<ModelID>();
		for (Resource r : new ArrayList<Resource>(Repository.current().getCached())) {
			ModelID id = r.getIdentifier();
			// Any non-null role from a category to itself makes it a top category, whatever the
			// role is.
			if (r instanceof Category && Repository.current().getCoreElementRoleFor(id, id) != null) {
				ids.add(id);
				result.add(new CategoryNode(id, r.getTitle(), true));
			}
		}
		// The SVRS counterpart searches categories in direction "self" with no role and no
		// destination.
		for (SingleSearchResult hit : search("category", null, "self", null)) {
			ModelID id = ModelID.fromString(hit.getResultUUID(), hit.getResultVersion());
			if (!ids.contains(id) && !isDeleted(id)) {
				ids.add(id);
				result.add(new CategoryNode(id, hit.getResultName(), true));
			}
		}
		return result;
	}

	private void addAll(DefaultMutableTreeNode node, ArrayList<CategoryNode> children) {
		for (CategoryNode child : children)
			node.add(child);
		// node.add alone does not notify the model's listeners; nodeStructureChanged makes the
		// JTree show the new children.
		model.nodeStructureChanged(node);
	}

	/**
	 * Runs at once on the event dispatch thread and queues the work otherwise, so a caller cannot
	 * rely on the change being done when this returns.
	 */
	private static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Shows the top categories (resource null) or a category's core elements,
	 * after {@link #addCoreElementsForCategory(ModelID)}.
	 */
	@Override
	public void openModel(Resource element) {
		// Resets the root label that setCurrentParentResource may have changed; for a non-null
		// resource the tree stays empty until addCoreElementsForCategory fills it.
		root.removeAllChildren();
		root.setUserObject(rootName);
		if (element == null)
			addAll(root, topCategories());
		model.nodeStructureChanged(root);
	}

	@Override
	public void closeModel() {
		root.removeAllChildren();
		model.nodeStructureChanged(root);
	}

	@Override
	public Model getModel() {
		// No model is owned; the tree is built from repository lookups and searches.
		return null;
	}

	@Override
	public void update(Observable o, Object arg) {
	}

	/**
	 * Shows a category that was added to the repository, under its parent
	 * category if that is shown, or at the top if it is a top category.
	 */
	public void addNode(final Resource resource) {
		onEventThread(() -> {
			ModelID id = resource.getIdentifier();
			// Non-categories and categories already shown are ignored, so a repeated add does not
			// duplicate a node.
			if (!(resource instanceof Category) || findNode(id) != null)
				return;
			Repository repository = Repository.current();
			// Starts at the root for a top category; each shown category that is a parent of the
			// new one overwrites the choice, so the last match in depth-first order is used.
			DefaultMutableTreeNode parentNode = repository.getCoreElementRoleFor(id, id) != null ? root : null;
			for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
				Object n = e.nextElement();
				if (n instanceof CategoryNode) {
					ModelID other = ((CategoryNode) n).id;
					if (CoreElementRoles.PARENTOF.equals(repository.getCoreElementRoleFor(other, id))
							|| CoreElementRoles.CHILDOF.equals(repository.getCoreElementRoleFor(id, other)))
						parentNode = (DefaultMutableTreeNode) n;
				}
			}
			// A category that is neither a top category nor under a shown parent is not added.
			if (parentNode != null) {
				parentNode.add(new CategoryNode(id, resource.getTitle(), true));
				model.nodeStructureChanged(parentNode);
			}
		});
	}

	public void removeNode(final Resource resource) {
		onEventThread(() -> {
			// The deletion is recorded so that later SVRS searches skip this resource too.
			deletedResources.add(resource);
			CategoryNode node = findNode(resource.getIdentifier());
			if (node != null)
				model.removeNodeFromParent(node);
		});
	}

	public void updateTree() {
		tree.repaint();
	}

	/**
	 * Lists the sub-categories of a category and expands its node. May be
	 * called outside the event dispatch thread.
	 */
	public void openNode(Resource resource) {
		final ModelID id = resource.getIdentifier();
		// The search runs on the calling thread; only the tree changes move to the event dispatch
		// thread.
		final ArrayList<CategoryNode> children = subCategories(id);
		onEventThread(() -> {
			CategoryNode node = findNode(id);
			if (node != null) {
				// Existing children are replaced rather than merged, so the node shows the latest
				// search.
				node.removeAllChildren();
				addAll(node, children);
				tree.expandPath(new TreePath(node.getPath()));
			}
		});
	}

	/**
	 * Lists the core elements of the category, local and on the SVRS.
	 */
	public void addCoreElementsForCategory(ModelID category) {
		root.removeAllChildren();
		addAll(root, related(category, false));
		// Row 0 is the root, so this expands it to show the listed core elements.
		tree.expandRow(0);
	}

	/**
	 * Names the root after the category whose core elements are shown.
	 */
	public void setCurrentParentResource(Resource resource) {
		root.setUserObject(rootName + " of " + resource.getTitle());
		// nodeChanged refreshes only the root's label; its children are left as they are.
		model.nodeChanged(root);
	}
}
