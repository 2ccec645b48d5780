/*
 * Holds one current Repository in a static slot (set by create, open or close) and puts one API
 * over an in-memory resource store and the shared SVRS store. Most queries go straight to the
 * memory store. get falls back to the SVRS store when an ID is not cached, loading inside a
 * memory-store transaction that is committed or rolled back. addSearchResult routes results to one
 * of three lists by two static flags, and each flag's setter clears the other. Change events from
 * both stores and from the visible search list are passed on to this object's own observers.
 */
package se.ixvotia.ida.goat.main;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import se.ixvotia.ida.goat.exceptions.DuplicateModelIDException;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.MemoryRepository;
import se.ixvotia.ida.goat.models.ModelID;
import se.ixvotia.ida.goat.models.ModelInformation;
import se.ixvotia.ida.goat.models.ModelRole;
import se.ixvotia.ida.goat.models.Resource;
import se.ixvotia.ida.goat.models.SVRSRepository;
import se.ixvotia.ida.goat.models.UnspecifiedModelElement;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.CoreElementRole;
import se.ixvotia.ida.goat.models.core.Model;
import se.ixvotia.ida.goat.models.messages.AddSearchMessage;
import se.ixvotia.ida.goat.models.messages.ClearSearchMessage;

/**
 * Acts as Observer of the memory store, the SVRS store and its search list, and as Observable
 * towards the rest of the program.
 */
public class Repository extends Observable implements Observer
{



	/**
	 * Stays null until create or open is called; current and restricted both return this same
	 * instance.
	 */
	private static Repository repository = null;
	/**
	 * When true, createResource refuses an ID the memory store already holds; being static, it
	 * applies to every instance.
	 */
	private static boolean autoRegister = true;
	
	/**
	 * Checked before invisibleSearch in addSearchResult, so category loading wins if both were
	 * somehow true.
	 */
	private static boolean loadToCategory = false;
	//extra field for search data
	private static boolean invisibleSearch = false;
	
	/**
	 * Not final: startTransaction, commitTransaction and abortTransaction each replace it with the
	 * store object those calls return.
	 */
	private MemoryRepository memoryRepository;
	private SVRSRepository svrsRepository;
	private ArrayList<SingleSearchResult> categoryTreeData;
	private SearchResultList searchResultList;

	//extra field for search data
	private ArrayList<SingleSearchResult> invisibleSearchResultList;
	/**
	 * Kept apart from the memory store; a second put for the same ID replaces the earlier element.
	 */
	private HashMap<ModelID, UnspecifiedModelElement> unspecifiedModelElements;

	//to detect infinite loops
	private ArrayList<ModelID> detectInfiniteLoopList;

	public Repository()
	{
		this.memoryRepository = new MemoryRepository();
		this.svrsRepository = SVRSRepository.instance();
		
		this.memoryRepository.addObserver(this);
		this.svrsRepository.addObserver(this);

		this.categoryTreeData = new ArrayList<SingleSearchResult>();
		this.searchResultList = new SearchResultList();

		//init extra field
		this.invisibleSearchResultList = new ArrayList<SingleSearchResult>();
		this.unspecifiedModelElements = new HashMap<ModelID, UnspecifiedModelElement>();
		this.detectInfiniteLoopList = new ArrayList<ModelID>();


		// Without this, add and clear messages from the visible search list would never reach
		// observers of the repository.
		this.searchResultList.addObserver(this);

	}



	public static Repository current()
	{
		return repository;
	}
	
	public static Repository restricted()
	{
		return repository;
	}
	
	public static void open(Repository r)
	{
		repository = r;
	}
	
	public static void close()
	{
		repository = null;
	}
	
	public static void create()
	{
		repository = new Repository();
	}

	/**
	 * This method should be used only internally and for debugging.
	 * @return the cache of loaded resources.
	 */
	public Collection<Resource> getCached()
	{
		return this.memoryRepository.getCached();
	}

	/**
	 * Generates a debug information dump of the repository. 
	 */
	public void dump()
	{
		Logger.Message msg = Logger.instance().log(Logger.Level.DEBUG, "General messages", "--- Repository dump ---");
		Iterator<Resource> it = memoryRepository.getCached().iterator();
		while (it.hasNext()) {
			Resource element = it.next();
			msg.addDetails(element.getClass() + "\t" + element.getTitle() + "\t" + element + "\t" + element.getIdentifier());
			if(element instanceof CoreElement)
			{
				// Models are looked up through the current repository, not this instance, so
				// dumping a non-current instance mixes data from both.
				for(Model m : Repository.current().getModelsFor(element.getIdentifier()))
				{
					msg.addDetails("\t\t" + this.memoryRepository.getModelRoleFor(m.getIdentifier()) + "\t" + m);
				}
			}
		}
	}

	public void add(Resource r)
	{
		this.memoryRepository.add(r);
	}

	public void addSearchResult(SingleSearchResult singleResult)
	{
		// Only the third branch notifies observers; results sent to the category or invisible
		// lists change no display.
		if(Repository.isLoadToCategory() == true)
		{
			categoryTreeData.add(singleResult);
		}
		//use invisibleSearchResultList
		else if(Repository.isInvisibleSearch() == true)
		{
			invisibleSearchResultList.add(singleResult);
		}
		else
		{
			this.searchResultList.add(singleResult);
		}
	}

	/**
	 * Clears only the visible list; the category and invisible lists have their own clear methods.
	 */
	public void clearSearchResults()
	{
		this.searchResultList.clear();
	}

	//clear invisible result area
	public void clearInvisibleSearchResults()
	{
		this.invisibleSearchResultList.clear();
	}

	//method to get invisibleSearchResultList
	public ArrayList<SingleSearchResult> getInvisibleResults()
	{
		return invisibleSearchResultList;
	}

	public void remove(ModelID id)
	{
		this.memoryRepository.remove(id);
	}


	/**
	 * Cache hits return at once; a miss loads from the SVRS store. Synchronized because the shared
	 * loop list and the swapped store field must not be touched by two threads.
	 */
	synchronized public Resource get(ModelID id )
	{
		
		Resource r = this.memoryRepository.get(id);
		if( r == null )
		{
			// The ID is already being loaded further up this call chain, so loading it has asked
			// for itself again; failing here stops endless recursion.
			if(detectInfiniteLoopList.contains(id))
			{
				throw new IllegalArgumentException("Infinite loop detected.");
			}
			try {
				detectInfiniteLoopList.add(id);
				// Resources loaded by the SVRS call land in a fresh transaction so a failed load
				// can be discarded whole.
				this.startTransaction();

				int responseCode = this.svrsRepository.get(id);
				// Any code of 300 or more counts as failure; for example 404 rolls back and yields
				// null.
				if(responseCode>=300) {
					this.abortTransaction();
					return null;
				}

				this.commitTransaction();
				// Version 0 asks for the latest version, so the flag is set only around the lookup
				// and cleared right after.
				if(id.getVersion()==0)
				{
					this.memoryRepository.setLatestVersionFlag(true);
				}
				r = this.memoryRepository.get(id);
				if(id.getVersion()==0)
				{
					this.memoryRepository.setLatestVersionFlag(false);
				}
			} catch (RuntimeException e) {
				// Rolls back before rethrowing so a half-loaded transaction never stays as the
				// active store.
				this.abortTransaction();
				throw e;
			} finally {
				// Removing the ID in all cases lets a later call retry it instead of being
				// reported as a loop.
				detectInfiniteLoopList.remove(id);
			}
			
		}
		return r;
	}
	
	private void startTransaction()
	{
		this.memoryRepository = this.memoryRepository.newTransaction();
	}
	
	private void commitTransaction()
	{
		this.memoryRepository = this.memoryRepository.commitTransaction();
	}
	
	private void abortTransaction()
	{
		this.memoryRepository = this.memoryRepository.rollbackTransaction();
	}
	
	public int search( String text )
	{
		return this.svrsRepository.search(text);
	}
	
	public boolean contains(ModelID id)
	{
		return this.memoryRepository.contains(id);
	}
	
	public CoreElement getCoreElementFor(ModelID id)
	{
		return this.memoryRepository.getCoreElementFor(id);
	}
	
	public ArrayList<Model> getModelsFor(ModelID id)
	{
		return this.memoryRepository.getModelsFor(id);
	}
	
	public <T extends Model> ArrayList<T> getModelsFor(ModelID id, Class<T> modelType)
	{
		return this.memoryRepository.getModelsFor(id, modelType);
	}

	public ModelRole getModelRoleFor(ModelID id)
	{
		return this.memoryRepository.getModelRoleFor(id);
	}
	
	public void addModelFor(ModelID element, ModelID model, ModelRole role)
	{
		this.memoryRepository.addModelFor(element, model, role);
	}
	public void removeModelFor(ModelID element, ModelID model)
	{
		this.memoryRepository.removeModelFor(element, model);
	}

	public boolean isDirty()
	{
		return this.memoryRepository.isDirty();
	}



	public void setDirty(boolean dirty)
	{
		this.memoryRepository.setDirty(dirty);
		// Notifies with a null argument, unlike forwarded store events, which carry their own.
		setChanged();
		notifyObservers();
	}

	public ModelInformation getInformation()
	{
		return memoryRepository.getInformation();
	}

	public void setInformation(ModelInformation modelInformation)
	{
		memoryRepository.setInformation(modelInformation);
	}

	public void update(Observable o, Object arg)
	{
		this.setChanged();
		this.notifyObservers(arg);
	}

	
	/**
	 * Creates a resource of the given type by calling its first constructor
	 * that accepts the ID followed by the given arguments.
	 * @param id, resource ID. If null then new ID is generated.
	 */
	@SuppressWarnings("unchecked")
	public <T>T createResource( Class<T> type, ModelID id, Object... args )
	{
		if( id == null )
		{
			id = new ModelID();
		}
		// With auto-registration off, an existing ID is allowed and the new object is simply
		// built.
		Resource existing = this.memoryRepository.get(id);
		if( existing != null && isAutoRegister())
		{
			throw new DuplicateModelIDException();
		}

		// Slot 0 is always ModelID; the rest come from the runtime classes of args, so every arg
		// must be non-null.
		Class<?>[] parameterTypes = new Class[args.length+1];
		parameterTypes[0] = ModelID.class;

		Object[] params = new Object[args.length+1];
		params[0] = id;
		System.arraycopy( args, 0, params, 1, args.length );
		for( int i = 0; i < args.length; i++ )
		{
			parameterTypes[i+1] = args[i].getClass();
		}
		T result = null;
		try 
		{
			// getDeclaredConstructors returns constructors in no set order, so if two match, which
			// one is used is not fixed.
			for(Constructor<?> c : type.getDeclaredConstructors() )
			{
				boolean match = true;
				Class<?>[] parameters = c.getParameterTypes();
				if(parameters.length == parameterTypes.length)
				{
					for(int i=0; i < parameters.length; i++)
					{
						// isAssignableFrom allows wider declared types, so an Object parameter
						// accepts a String arg, but a primitive int parameter never matches an
						// Integer arg.
						if(parameters[i].isAssignableFrom(parameterTypes[i]) == false)
						{
							match = false;
							break;
						}
					}
					if(match == true)
					{
						result = (T) c.newInstance(params);
						break;
					}
				}
			}
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null when no constructor matches or reflection fails; this method itself does not add
		// the result to the memory store.
		return result;
	}


	public static void setAutoRegister(boolean autoRegister)
	{
		Repository.autoRegister = autoRegister;
	}
	public static boolean isAutoRegister()
	{
		return Repository.autoRegister;
	}

	public void addCoreElementAssociation(ModelID coreElement1, ModelID coreElement2, CoreElementRole role)
	{
		this.memoryRepository.addCoreElementAssociation(coreElement1, coreElement2, role);
	}
	
	public ArrayList<CoreElement> getCoreElementsForForwardRelation(ModelID coreElement1)
	{
		return this.memoryRepository.getCoreElementsForForwardRelation(coreElement1);
	}

	public void removeCoreElementFor(ModelID coreElement1, ModelID coreElement2)
	{
		this.memoryRepository.removeCoreElementFor(coreElement1, coreElement2);
	}

	public CoreElementRole getCoreElementRoleFor(ModelID modelID1, ModelID modelID2)
	{
		return this.memoryRepository.getCoreElementRoleFor(modelID1, modelID2);
	}

	/**
	 * Returns the live category list, not the visible search list.
	 */
	public ArrayList<SingleSearchResult> getSearchResults()
	{
		return this.categoryTreeData;
	}


	public void clearCategorySearchData()
	{
		this.categoryTreeData.clear();
	}
	
	public ArrayList<ModelID> getForwardCoreElementsID(ModelID coreElement1)
	{
		return this.memoryRepository.getForwardCoreElementsID(coreElement1);
	}

	public ArrayList<ModelID> getBackwardCoreElementsID(ModelID coreElement2)
	{
		return this.memoryRepository.getBackwardCoreElementsID(coreElement2);
	}

	public ArrayList<ModelID> getModelIDsForCoreElement(ModelID coreElement)
	{
		return this.memoryRepository.getModelIDsForCoreElement(coreElement);
	}



	public static boolean isLoadToCategory()
	{
		return loadToCategory;
	}



	public static void setLoadToCategory(boolean loadToCategory)
	{
		// Setting either flag, even to false, clears the other.
		Repository.loadToCategory = loadToCategory;
		//ensure it will not collide
		Repository.invisibleSearch = false;
	}
	//isInvisibleSearch setter and getter
	public static boolean isInvisibleSearch()
	{
		return invisibleSearch;
	}



	public static void setInvisibleSearch(boolean invisibleSearch)
	{
		Repository.invisibleSearch = invisibleSearch;
		//ensure it will not collide
		Repository.loadToCategory = false;
	}

	/**
	 * Observable wrapper whose add and clear each send one message to the repository, which passes
	 * it on.
	 */
	private class SearchResultList extends Observable
	{
		private List<SingleSearchResult> list;
		
		public SearchResultList()
		{
			this.list = new ArrayList<SingleSearchResult>();
		}
		
		public void add(SingleSearchResult currentResultRecord)
		{
			this.list.add(currentResultRecord);
			this.setChanged();
			// The message is built with a null argument and then given its result through the
			// setter.
			AddSearchMessage message = new AddSearchMessage(null);
			message.setSingleResult(currentResultRecord);
			this.notifyObservers( message );
		}
		public void clear()
		{
			this.list.clear();
			this.setChanged();
			this.notifyObservers( new ClearSearchMessage() );
		}
	}



	public void addModelElementForCoreElement(ModelID coreElementID,	ModelID modelElementID)
	{
		this.memoryRepository.addModelElementForCoreElement(coreElementID, modelElementID);
	}



	public void addModelForModelElement(ModelID modelElementID,	ModelID modelID)
	{
		this.memoryRepository.addModelForModelElement(modelElementID, modelID);
	}
	
	public ModelID getCoreElementIDForModelElement(ModelID modelElementID)
	{
		return this.memoryRepository.getCoreElementIDForModelElement(modelElementID);
	}



	public ModelID getArtefactIDForModelElement(ModelID modelElementID)
	{
		return this.memoryRepository.getArtefactIDForModelElement(modelElementID);
	}



	public HashMap<ModelID, UnspecifiedModelElement> getUnspecifiedModelElements()
	{
		return unspecifiedModelElements;
	}



	public void addUnspecifiedModelElement(ModelID modelID, UnspecifiedModelElement element)
	{
		unspecifiedModelElements.put(modelID, element);
	}



	public UnspecifiedModelElement getUnspecifiedModelElement(ModelID modelID)
	{
		return unspecifiedModelElements.get( modelID );
	}



	public boolean containOrWillContain(ModelID relatedID)
	{
		// Also true for IDs that get is still loading, which lets callers see a resource that is
		// about to arrive.
		if(memoryRepository.contains(relatedID) || detectInfiniteLoopList.contains(relatedID))
		{
			return true;
		}
		else
		{
			return false;
		}
	}



	public boolean containsInParentTransactions(ModelID modelID)
	{
		return this.memoryRepository.containsInParentTransactions(modelID);
	}



	public void replaceProperties(Resource resource, int newVersion, String name)
	{
		this.memoryRepository.replaceVersion(resource, newVersion, name);
		
	}



	/**
	 * The string ID goes to the store's UUID-based lookup.
	 */
	public Integer getLatestVersionByID(String id)
	{
		return this.memoryRepository.getLatestVersionByUUID(id);
	}

	
}
