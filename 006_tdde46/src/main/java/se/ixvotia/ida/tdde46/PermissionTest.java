/*
 * Tests a permission-checking HTTP service on localhost:8080 through RestAssured, judging each
 * check by the plain-text body of GET /permission/{activity}/{principal}. Each test that expects
 * "true" first creates a principal with PUT and then a permission with POST, and only then queries
 * it. The status codes of these setup calls are never checked, so a failed setup shows up only as
 * a wrong "true"/"false" answer.
 */
package se.ixvotia.ida.tdde46;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;

import org.apache.commons.lang3.RandomStringUtils;
import org.testng.Assert;
import org.testng.annotations.Test;

public class PermissionTest {

	static final String HOST_NAME = "http://localhost:8080";


	@Test
	public void testAddedUnconstrainedPermissionIsValid() {

		// Random 20-character names make it unlikely that a pair created in an earlier run against
		// the same server is found again.
		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		final String activityName = RandomStringUtils.randomAlphanumeric(20);

		//let's create a principal
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.put(HOST_NAME + "/principals/" + principalName);

		//now let's create a permission
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.body("{\"principalName\": \"" + principalName +"\", \"activityName\": \"" + activityName + "\"}")
		.post(HOST_NAME + "/permissions/create");

		//check if permission is valid
		final Response r = RestAssured.given()
				.accept(ContentType.ANY)
				.get(HOST_NAME + "/permission/" + activityName + "/" + principalName);
		r.then().statusCode(200);
		// The body must be exactly the text true, so any quoting or surrounding whitespace in the
		// reply fails the test.
		Assert.assertTrue(r.asString().equals("true"));
	}

	@Test
	public void testNonExistingPermissionIsInvalid() {

		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		final String activityName = RandomStringUtils.randomAlphanumeric(20);

		//check if permission is valid
		final Response r = RestAssured.given()
				.accept(ContentType.ANY)
				.get(HOST_NAME + "/permission/" + activityName + "/" + principalName);
		r.then().statusCode(200);
		// Neither the principal nor the permission was created, so an unknown pair must still
		// answer 200 with false rather than an error status.
		Assert.assertTrue(r.asString().equals("false"));
	}

	@Test
	public void testConstrained15sPermissionIsValidUntilAndOnlyUntilExpiration() {

		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		final String activityName = RandomStringUtils.randomAlphanumeric(20);
		// The 15-second life sets both waits below: a check 5 seconds before expiry and one 5
		// seconds after it.
		final Integer durationInSeconds = 15;

		//let's create a principal
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.put(HOST_NAME + "/principals/" + principalName);

		//now let's create the permission
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.body("{\"principalName\": \"" + principalName +"\", \"activityName\": \"" + activityName + "\", \"durationInSeconds\": " + durationInSeconds + "}")
		.post(HOST_NAME + "/permissions/create");

		//check if permission is valid
		try {
			// Waits 1000 * (15 - 5) = 10000 ms, so the permission should still be inside its
			// 15-second window.
			Thread.sleep(1000 * (durationInSeconds-5));
		} catch (InterruptedException e) {
			// An interrupted sleep would make the timing meaningless, so it fails the test instead
			// of carrying on.
			Assert.fail(e.getMessage());
		}
		Response r = RestAssured.given()
				.accept(ContentType.ANY)
				.get(HOST_NAME + "/permission/" + activityName + "/" + principalName);
		r.then().statusCode(200);
		Assert.assertTrue(r.asString().equals("true"));

		//check if permission is invalid
		try {
			// Another 10 seconds brings the total to about 20 seconds, 5 seconds past expiry, so
			// the test takes at least 20 seconds to run.
			Thread.sleep(1000*10);
		} catch (InterruptedException e) {
			Assert.fail(e.getMessage());
		}
		r = RestAssured.given()
				.accept(ContentType.ANY)
				.get(HOST_NAME + "/permission/" + activityName + "/" + principalName);
		r.then().statusCode(200);
		Assert.assertTrue(r.asString().equals("false"));
	}
}
