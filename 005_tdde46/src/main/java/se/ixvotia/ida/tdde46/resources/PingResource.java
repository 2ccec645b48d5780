/*
 * Answers GET /ping with a Pong that carries a running request count and the fixed text "Pong!".
 */
package se.ixvotia.ida.tdde46.resources;

import com.codahale.metrics.annotation.Timed;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.concurrent.atomic.AtomicLong;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import se.ixvotia.ida.tdde46.types.Pong;

@Api("/ping")
@Path("/ping")
@Produces(MediaType.APPLICATION_JSON)
public class PingResource {

    /**
     * One counter is shared by all requests this instance serves, and AtomicLong keeps concurrent
     * pings from losing or repeating counts.
     */
    private final AtomicLong counter;

    public PingResource() {
        this.counter = new AtomicLong();
    }

    @GET
    @ApiOperation(
            value = "Send a ping, receive a pong.",
            notes = "Provide name for personal greeting.",
            code = 200,
            response = Pong.class
    )
    @Timed
    public Response respondToPing() {
        // incrementAndGet yields 1 for the first ping, 2 for the second, and so on.
        return Response.ok(new Pong(counter.incrementAndGet(), "Pong!")).build();
    }

}
