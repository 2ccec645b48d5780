/*
 * Immutable holder for one name, fixed at construction.
 */
package se.ixvotia.ida.tdde46.types;

public class Principal {
    private final String name;

    public Principal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
