/*
 * Serves permissions as JSON over HTTP. A POST to /permissions/create hands the request body to a
 * shared PermissionsCollection, and a GET lists what that collection holds. The collection comes
 * in through the constructor, and every request works on that same instance. Each of the three
 * failures the collection reports while building a permission becomes a 400 response with its own
 * plain text message.
 */
package se.ixvotia.ida.tdde46.resources;

import com.codahale.metrics.annotation.Timed;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import se.ixvotia.ida.tdde46.types.Permission;
import se.ixvotia.ida.tdde46.types.PermissionsCollection;

@Api("/permissions")
@Path("/permissions")
@Produces(MediaType.APPLICATION_JSON)
public class PermissionsResource {

    private final PermissionsCollection permissions;

    public PermissionsResource(PermissionsCollection permissions) {
        this.permissions = permissions;
    }

    @POST
    @Path("/create")
    @ApiOperation(
            value = "Create a new permission.",
            notes = "Creates a new permission for a specified action and a specified principal, with an optional duration."
    )
    @ApiResponses(value = {
            @ApiResponse(code=200, message="Permission created."),
            @ApiResponse(code=400, message="Failed to create permission.")
    })
    @Timed
    public Response postPermission(Permission.JsonRepresentation o) {
        try {
            // On success, the body is whatever addFromJsonRepresentation returns, serialized as
            // JSON with status 200.
            return Response.ok(permissions.addFromJsonRepresentation(o)).build();
        } catch (PermissionsCollection.UnrecognizedPrincipalException e) {
            // Only these three exception types are mapped to responses here; any other exception
            // thrown by the collection propagates out of the method.
            return Response.status(400).entity("Unrecognized principalName.").build();
        } catch (PermissionsCollection.MissingPrincipalNameInJsonRepresentationException e) {
            return Response.status(400).entity("Missing principalName in request body.").build();
        } catch (PermissionsCollection.MissingActivityNameInJsonRepresentationException e) {
            return Response.status(400).entity("Missing activityName in request body.").build();
        }
    }

    @GET
    @Path("/")
    @ApiOperation(
            value = "List existing permissions.",
            notes = "Lists all existing permissions."
    )
    @ApiResponses(value = {
            @ApiResponse(code=200, message="List of all existing permissions.")
    })
    @Timed
    public Response getPermissions() {
        // This endpoint has no error branch, so it responds 200 with the result of getAll().
        return Response.ok(permissions.getAll()).build();
    }

}
