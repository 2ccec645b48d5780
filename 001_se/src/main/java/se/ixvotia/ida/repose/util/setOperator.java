/*
 * Static generic set helpers. The difference, union and intersection helpers each copy set1 into a
 * new HashSet and change only that copy, so neither argument is modified. main runs doIntersect on
 * two small sets.
 */
package se.ixvotia.ida.repose.util;

import java.util.HashSet;
import java.util.Set;

public class setOperator {

    public static void main(String[] args) {
        Set<Integer> set1 = new HashSet<>();
        Set<Integer> set2 = new HashSet<>();

        set1.add(1);
        set2.add(1);
        set1.add(2);
        set2.add(2);
        set1.add(0);
        set2.add(3);
        doIntersect(set1,set2);
    }

    /**
     * One null argument makes the result false; otherwise Set.equals compares the contents.
     */
    public static <T>boolean checkEqual(Set<T> set1, Set<T> set2){
        if(set1 == null || set2== null){
            // if both of them is null, we consider them as equal.
            if(set1==set2){
                return true;
            }
            else{
                return false;
            }

        }else {
            return (set1.equals(set2));
        }
    }

    public static <T>Set<T> doMinus(Set<T> set1, Set<T> set2){
        Set<T> newset = new HashSet<T>(set1);
        newset.removeAll(set2);
        return newset;
    }

    public static <T>Set<T> doAddition(Set<T> set1, Set<T> set2){
        Set<T> newset = new HashSet<T>(set1);
        newset.addAll(set2);
        return newset;
    }

    public static <T>Set<T> doIntersect(Set<T> set1, Set<T> set2){
        Set<T> newset = new HashSet<T>(set1);
        newset.retainAll(set2);
        return newset;
    }
    
    /**
     * Returns at the first element of set2 found in set1, so an empty set2 gives false.
     */
    public static <T>boolean containAny(Set<T> set1, Set<T> set2){
    	for(T s2 : set2){
    		if(set1.contains(s2)){
    			return true;
    		}
    	}
    	return false;
    }
}
