package se.ixvotia.ida.repose.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class helps to trace the original location of a discovered relation / missed links.
 * For example, if owl:Thing and C are not connected, and the original relation is discovered from A -> B.
 * 
 * 
 */
public class JustificationTracker {
	
	/**
	 * Keys are missed relation between owl:Thing and C, in the example above. Values are the original location
	 * of the relation, in the example above it is {A,B}.
	 */
	private static HashMap<MyLink, Set<MyLink>> relationSources;
	
	private static JustificationTracker instance = new JustificationTracker();
	
	private JustificationTracker() {
		relationSources = new HashMap<MyLink, Set<MyLink>>();
	}
	
	public static JustificationTracker getInstance() {
		return instance;
	}
	
	
	public void addSourceForRelation(MyLink relation, MyLink source) {
		if(!relationSources.containsKey(relation)) {
			relationSources.put(relation, new HashSet<MyLink>());
		}
		
		relationSources.get(relation).add(source);
	}
	
	public Set<MyLink> getSourceForRelation(MyLink relation) {
		if(!relationSources.containsKey(relation)) {
			relationSources.put(relation, new HashSet<MyLink>());
		}
		
		return relationSources.get(relation);
	}
	
}
