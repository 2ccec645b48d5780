/*
 * Builds an immutable permission from its JSON form: a principal name, an activity name and an
 * optional duration that becomes an absolute expiry time. The lastsLongerThan comparison treats a
 * missing expiry as lasting forever.
 */
package se.ixvotia.ida.tdde46.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class Permission {
    public static class JsonRepresentation {
        @JsonProperty
        public String principalName;
        @JsonProperty
        public String activityName;
        @JsonProperty
        public Integer durationInSeconds;
    }

    private final String principalName;
    private final String activityName;
    // Null when the permission never expires.
    private final DateTime expirationDate;

    /**
     * The principal is checked first, so a null object or one missing both names raises the
     * principal exception.
     */
    public Permission(JsonRepresentation o) {
        if (o == null || o.principalName == null) {
            throw new PermissionsCollection.MissingPrincipalNameInJsonRepresentationException();
        }
        if (o.activityName == null) {
            throw new PermissionsCollection.MissingActivityNameInJsonRepresentationException();
        }
        this.principalName = o.principalName;
        this.activityName = o.activityName;
        // The expiry counts from the moment of construction, so a duration of 60 means now plus 60
        // s.
        this.expirationDate = o.durationInSeconds == null ? null : DateTime.now().plusSeconds(o.durationInSeconds);
    }

    public String getPrincipalName() {
        return principalName;
    }

    public String getActivityName() {
        return activityName;
    }

    public DateTime getExpirationDate() {
        return expirationDate;
    }

    /**
     * If this one never expires, it wins unless the other never expires too. If only the other
     * never expires, this one loses. For example, null against 30 s gives true, while null against
     * null gives false.
     */
    public boolean lastsLongerThan(Permission other) {
        if (expirationDate == null) {
            return other.expirationDate != null;
        }
        return other.expirationDate != null && expirationDate.isAfter(other.expirationDate);
    }
}
