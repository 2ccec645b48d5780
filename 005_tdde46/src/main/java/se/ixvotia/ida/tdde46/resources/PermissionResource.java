/*
 * Answers GET /permission/{activityName}/{principalName} with a JSON boolean telling whether a
 * stored permission for that pair is currently valid. It only reads the shared
 * PermissionsCollection; nothing here adds or removes permissions.
 */
package se.ixvotia.ida.tdde46.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Optional;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import se.ixvotia.ida.tdde46.types.Permission;
import se.ixvotia.ida.tdde46.types.PermissionsCollection;

@Api("/permission")
@Path("/permission")
@Produces(MediaType.APPLICATION_JSON)
public class PermissionResource {
    private final PermissionsCollection permissions;

    public PermissionResource(PermissionsCollection permissions) {
        this.permissions = permissions;
    }

    @GET
    @Path("/{activityName}/{principalName}")
    @ApiOperation(
            value = "Evaluate permission.",
            notes = "Evaluate whether the named principal is permitted to perform the named activity."
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "True if permitted, false is not permitted."),
        @ApiResponse(code = 400, message = "Malformed request.")
    })
    @Timed
    public Response evaluatePermission(@PathParam("activityName") Optional<String> activityName, @PathParam("principalName") Optional<String> principalName) {
        // The request thread blocks for two seconds before any lookup. An interrupt during the
        // wait ends the request with 500 and no answer.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            return Response.status(500).entity("Thread interrupted.").build();
        }

        if (!activityName.isPresent()) {
            return Response.status(400).entity("Missing activityName in request.").build();
        } else if (!principalName.isPresent()) {
            return Response.status(400).entity("Missing principalName in request.").build();
        } else {
            // Both names must match a stored permission exactly, using case-sensitive
            // String.equals in the collection's linear search.
            Optional<Permission> p = permissions.get(activityName.get(), principalName.get());
            if (!p.isPresent()) {
                return Response.ok(false).build();
            } else if (p.get().getExpirationDate() == null) {
                return Response.ok(true).build();
            } else {
                return Response.ok(p.get().getExpirationDate().isAfterNow()).build();
            }
        }
    }
}
