/*
 * Keeps principals in a synchronized map keyed by name, so each name holds at most one principal.
 * The String overloads wrap the name in a new Principal and delegate.
 */
package se.ixvotia.ida.tdde46.types;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrincipalsCollection {

    private final Map<String, Principal> principals;

    public PrincipalsCollection() {
        this.principals = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * A duplicate name still replaces the stored principal, but the call returns false.
     */
    public boolean add(Principal principal) {
        // Key function: Put returns null if and only
        // if no value for given key was previously stored.
        return this.principals.put(principal.getName(),principal) == null;
    }

    public boolean add(String name) {
        return add(new Principal(name));
    }

    /**
     * Matching is by name rather than by object, so this returns true whenever that name was
     * stored.
     */
    public boolean remove(Principal principal) {
        return this.principals.remove(principal.getName()) != null;
    }

    public boolean remove(String name) {
        return remove(new Principal(name));
    }

    public Optional<Principal> get(String name) {
        return Optional.fromNullable(this.principals.get(name));
    }

    public boolean isPresent(String name) {
        return this.principals.containsKey(name);
    }

}
