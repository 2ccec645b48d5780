package se.ixvotia.ida.tdde46;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import org.apache.commons.lang3.RandomStringUtils;
import org.testng.annotations.Test;

public class PrincipalsTest {

	/**
	 * The trailing slash means the paths below are appended without a leading one.
	 */
	static final String HOST_NAME = "http://127.0.0.1:8080/";

	@Test
	public void testGetNonExistingPrincipal(){
		// A fixed name, so this test passes only while no one has created a principal with this
		// name on the server.
		final String principalName = "unknownuser";
		final Response r = RestAssured.get(HOST_NAME + "principals/" + principalName);
		r.then().statusCode(404);
	}

	@Test
	public void testPutPrincipal(){
		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		
		RequestSpecification rs = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON);
		
		System.out.println(HOST_NAME + "principals/" + principalName);
		
		final Response r = rs.put(HOST_NAME + "principals/" + principalName);
		r.then().statusCode(201);
		
		// The same request spec is reused, and a PUT of a name that already exists is expected to
		// answer 204 rather than 201.
		final Response r2 = rs.put(HOST_NAME + "principals/" + principalName);
		r2.then().statusCode(204);
	}
}
