/*
 * Dropwizard configuration for the service, with a "swagger" section that Jackson binds into the
 * Swagger bundle settings.
 */
package se.ixvotia.ida.tdde46;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.Configuration;
import io.federecio.dropwizard.swagger.SwaggerBundleConfiguration;

public class AuthenticatorConfiguration extends Configuration {
    @JsonProperty("swagger")
    public SwaggerBundleConfiguration swaggerBundleConfiguration;
}
