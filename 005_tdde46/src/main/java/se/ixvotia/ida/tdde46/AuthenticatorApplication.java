/*
 * Starts a Dropwizard service that serves Swagger documentation and four Jersey resources.
 * Dropwizard calls initialize first, where the Swagger bundle reads its settings from the loaded
 * configuration. It then calls run, which builds one principals collection, passes it into a
 * permissions collection, and hands these same instances to the resources. Because the instances
 * are shared, principals added over HTTP are visible when permissions are added and checked.
 */
package se.ixvotia.ida.tdde46;

import io.dropwizard.Application;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;
import io.federecio.dropwizard.swagger.SwaggerBundle;
import io.federecio.dropwizard.swagger.SwaggerBundleConfiguration;

import se.ixvotia.ida.tdde46.resources.PermissionResource;
import se.ixvotia.ida.tdde46.resources.PermissionsResource;
import se.ixvotia.ida.tdde46.resources.PingResource;
import se.ixvotia.ida.tdde46.resources.PrincipalsResource;
import se.ixvotia.ida.tdde46.types.PermissionsCollection;
import se.ixvotia.ida.tdde46.types.PrincipalsCollection;

public class AuthenticatorApplication extends Application<AuthenticatorConfiguration> {
    public static void main(String[] args) throws Exception {
        new AuthenticatorApplication().run(args);
    }

    @Override
    public String getName() {
        return "TDDE46 Authenticator";
    }

    @Override
    public void initialize(Bootstrap<AuthenticatorConfiguration> bootstrap) {
        bootstrap.addBundle(new SwaggerBundle<AuthenticatorConfiguration>() {
            @Override
            protected SwaggerBundleConfiguration getSwaggerBundleConfiguration(AuthenticatorConfiguration configuration) {
                return configuration.swaggerBundleConfiguration;
            }
        });
    }

    @Override
    public void run(AuthenticatorConfiguration configuration, Environment environment) {

        PrincipalsCollection principals = new PrincipalsCollection();
        // The permissions collection keeps this reference so it can reject permissions for
        // principal names that have not been added yet.
        PermissionsCollection permissions = new PermissionsCollection(principals);

        // Register the jersey resources, sharing the same collections.
        environment.jersey().register(new PingResource());
        environment.jersey().register(new PrincipalsResource(principals));
        environment.jersey().register(new PermissionsResource(permissions));
        environment.jersey().register(new PermissionResource(permissions));
    }
}
