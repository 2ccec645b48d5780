/*
 * Immutable pair of a numeric id and a content string, set once by the constructor.
 */
package se.ixvotia.ida.tdde46.types;

public class Pong {
    private final long id;
    private final String content;

    public Pong(long id, String content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
