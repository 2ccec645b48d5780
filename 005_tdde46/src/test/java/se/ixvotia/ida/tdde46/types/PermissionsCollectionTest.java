/*
 * Tests PermissionsCollection: a stored permission for a principal and activity gives way only to
 * one that lasts longer, and incomplete JSON is refused. The json helper builds the input, and the
 * permissions collection is backed by the principals collection, which registers alice first.
 */
package se.ixvotia.ida.tdde46.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PermissionsCollectionTest {

    private static Permission.JsonRepresentation json(String principalName, String activityName, Integer durationInSeconds) {
        Permission.JsonRepresentation o = new Permission.JsonRepresentation();
        o.principalName = principalName;
        o.activityName = activityName;
        o.durationInSeconds = durationInSeconds;
        return o;
    }

    private final PrincipalsCollection principals = new PrincipalsCollection();
    private final PermissionsCollection permissions = new PermissionsCollection(principals);

    @Test
    void aPermissionIsReplacedOnlyByOneThatLastsLonger() {
        principals.add("alice");
        Permission minute = permissions.addFromJsonRepresentation(json("alice", "read", 60));
        // A 30 s permission does not outlast the stored 60 s one, so the add returns the stored
        // permission.
        assertSame(minute, permissions.addFromJsonRepresentation(json("alice", "read", 30)));
        Permission hours = permissions.addFromJsonRepresentation(json("alice", "read", 7200));
        assertSame(hours, permissions.get("read", "alice").get());
        // A null duration never expires, so it replaces the 7200 s permission.
        Permission unlimited = permissions.addFromJsonRepresentation(json("alice", "read", null));
        assertSame(unlimited, permissions.get("read", "alice").get());
        assertSame(unlimited, permissions.addFromJsonRepresentation(json("alice", "read", 600)));
        // Two permissions that never expire don't outlast each other, so the first is kept.
        assertSame(unlimited, permissions.addFromJsonRepresentation(json("alice", "read", null)));
        permissions.addFromJsonRepresentation(json("alice", "write", 5));
        // A different activity gets its own entry, which gives two in all: read and write.
        assertEquals(2, permissions.getAll().size());
    }

    @Test
    void missingNamesAreRefusedBeforeThePrincipalIsLookedUp() {
        principals.add("alice");
        assertThrows(PermissionsCollection.MissingActivityNameInJsonRepresentationException.class,
                () -> permissions.addFromJsonRepresentation(json("alice", null, null)));
        assertThrows(PermissionsCollection.MissingPrincipalNameInJsonRepresentationException.class,
                () -> permissions.addFromJsonRepresentation(json(null, "read", null)));
        assertThrows(PermissionsCollection.MissingPrincipalNameInJsonRepresentationException.class,
                () -> permissions.addFromJsonRepresentation(null));
        // None of the refused adds stored anything.
        assertEquals(0, permissions.getAll().size());
    }
}
