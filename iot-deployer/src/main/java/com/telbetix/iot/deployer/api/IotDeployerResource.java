/*
 * Exposes the deployer as JSON HTTP endpoints under /api. Two POST endpoints pass a message or a
 * ping straight to IotDeployerService. Four GET endpoints drive creation, deployment and
 * undeployment through IotDeployerManager, turning each boolean result into a text message. Every
 * path that returns builds a 200 OK response, so callers learn about a failure only from the body.
 */
package com.telbetix.iot.deployer.api;

import com.telbetix.iot.deployer.service.IotDeployerManager;
import com.telbetix.iot.deployer.service.IotDeployerService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/api")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class IotDeployerResource {

    @Inject
    IotDeployerService service;
    
    @Inject
    IotDeployerManager manager;

    // Service Methods

    @POST
    @Path("/invoke")
    public Response invoke(IotMessage invokeInput) {
        // An InvokeException is logged through the service rather than returned, so the reply is
        // 200 OK with an empty body whether or not the invocation succeeded.
        try {
            service.invoke(invokeInput);
        } catch (InvokeException e) {
            service.logError(e);
        }
        return Response.ok().build();
    }

    @POST
    @Path("/pingservice")
    public Response ping(String serviceUUID) {
        boolean pngResponse = false;
        long start = System.currentTimeMillis();
        // The service is pinged four times in a row and only the last result is kept, so the reply
        // is true when the fourth ping succeeds even if earlier ones failed.
        for (int i=0;i<4;i++)
        pngResponse = service.pingService(serviceUUID);
        long stop = System.currentTimeMillis();
        // The logged duration covers all four pings.
        service.logDebug("Time: "+(stop-start));
        
        return Response.ok(pngResponse).build();
    }

    // Custom business methods
    @GET
    @Path("/create/{id}")
    public Response create(@PathParam("id") String configurationId) {
        boolean response = false;
        // A false result still produces 200 OK; only the message text differs.
        response = manager.create(configurationId);

        Response.ResponseBuilder builder = null;
        if (response)
            builder = Response.ok("Microservice " + configurationId  + " created");
        else
            builder = Response.ok("Microservice " + configurationId  + " not created");
        return builder.build();
    }
    
    @GET
    @Path("/createAll")
    public Response createAll() {
        boolean response = false;
        // True only if every listed configuration was both created and deployed.
        response = manager.createAll();

        Response.ResponseBuilder builder = null;
        if (response)
            builder = Response.ok("Creation microservices succesfully");
        else
            builder = Response.ok("Creation microservices errors");
        return builder.build();
    }
    
    @GET
    @Path("/deploy/{id}")
    public Response deploy(@PathParam("id") String configurationId) {
        boolean response = false;
        // Deploy expects create to have run first, since it starts or copies the artifact that
        // create built.
        response = manager.deploy(configurationId);

        Response.ResponseBuilder builder = null;
        if (response)
            builder = Response.ok("Microservice " + configurationId  + " deployed");
        else
            builder = Response.ok("Microservice " + configurationId  + " not deployed");
        return builder.build();
    }


    @GET
    @Path("/undeploy/{id}")
    public Response undeploy(@PathParam("id") String configurationId) {
        boolean response = false;
        // False covers a missing configuration, a missing autodeployed WAR, or a failed delete.
        response = manager.undeploy(configurationId);

        Response.ResponseBuilder builder = null;
        if (response)
            builder = Response.ok("Microservice " + configurationId  + " undeployed");
        else
            builder = Response.ok("Microservice " + configurationId  + " not undeployed");
        return builder.build();
    }

    
}
