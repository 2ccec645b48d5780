/*
 * Holds granted permissions in memory and stores each activity/principal pair at most once, and
 * only for known principals. add checks the principal against the shared PrincipalsCollection,
 * looks up any existing entry with get, and keeps whichever of the two lasts longer.
 * addFromJsonRepresentation converts a request body and then goes through the same add path. add
 * and get both synchronize on this object, so the check-then-replace inside add cannot interleave
 * with another add.
 */
package se.ixvotia.ida.tdde46.types;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionsCollection {
    /**
     * Thrown by add for an unknown principal. Since it extends IllegalArgumentException, callers
     * are not forced to catch it.
     */
    public static class UnrecognizedPrincipalException extends IllegalArgumentException {
        public UnrecognizedPrincipalException(String principalName) {
            super("The named principal \"" + principalName + "\" could not be found.");
        }
    }
    public static class MissingPrincipalNameInJsonRepresentationException extends IllegalArgumentException {
        public MissingPrincipalNameInJsonRepresentationException() {
            super("Mandatory principalName property missing.");
        }
    }
    public static class MissingActivityNameInJsonRepresentationException extends IllegalArgumentException {
        public MissingActivityNameInJsonRepresentationException() {
            super("Mandatory activityName property missing.");
        }
    }

    /**
     * The list also guards itself, so the copy in getAll, which does not lock this object, is
     * taken under the list's own lock. Every lookup is a linear scan of the list.
     */
    private final List<Permission> permissions = Collections.synchronizedList(new ArrayList<>());
    private final PrincipalsCollection principals;

    public PermissionsCollection(PrincipalsCollection principals) {
        this.principals = principals;
    }

    public synchronized Permission add(Permission newPermission) throws UnrecognizedPrincipalException {
        if (!principals.isPresent(newPermission.getPrincipalName())) {
            throw new UnrecognizedPrincipalException(newPermission.getPrincipalName());
        }
        Optional<Permission> existingPermission = get(
            newPermission.getActivityName(),
            newPermission.getPrincipalName()
        );
        if (!existingPermission.isPresent()) {
            permissions.add(newPermission);
            return newPermission;
        } else if (newPermission.lastsLongerThan(existingPermission.get())) {
            permissions.remove(existingPermission.get());
            permissions.add(newPermission);
            return newPermission;
        } else {
            return existingPermission.get();
        }
    }

    public List<Permission> getAll() {
        // Returns a snapshot copy, so changes to the returned list do not affect the collection.
        return new ArrayList<>(permissions);
    }

    public synchronized Optional<Permission> get(String activityName, String principalName) {
        for (Permission p : permissions) {
            if (p.getActivityName().equals(activityName) && p.getPrincipalName().equals(principalName)) {
                return Optional.of(p);
            }
        }
        return Optional.absent();
    }

    public Permission addFromJsonRepresentation(Permission.JsonRepresentation o) {
        return add(new Permission(o));
    }
}
