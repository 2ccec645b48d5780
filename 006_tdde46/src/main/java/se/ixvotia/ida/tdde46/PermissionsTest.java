/*
 * Tests the /permissions listing and the validation done by /permissions/create on the server at
 * localhost:8080. The success-path tests create a principal before the permission, because a
 * permission for an unknown principal is expected to be rejected with 400. They then find the
 * created entry in the full list with getPermissionObject and inspect its expirationDate. The
 * failure tests send bodies that lack a field, name an unknown principal or are not valid JSON,
 * and each expects 400.
 */
package se.ixvotia.ida.tdde46;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.hamcrest.Matchers;
import org.joda.time.DateTime;
import org.testng.Assert;
import org.testng.annotations.Test;

public class PermissionsTest {

	static final String HOST_NAME = "http://localhost:8080";

	@Test
	public void testGetPermissions() {
		final Response r = RestAssured.get(HOST_NAME + "/permissions");
		// The empty path addresses the JSON root, so this only checks that the listing is an
		// array, whatever it contains.
		r.then().body("", Matchers.isA(ArrayList.class));
	}

	@Test
	public void testAddedPermissionExistsInPermissionsList() {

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

		//check if permission exists in permission list
		final Response allPermissionsResponse = RestAssured.get(HOST_NAME + "/permissions");
		// The whole list is scanned for the random pair; a null result means the new permission
		// was not listed.
		Map<?, ?> permissionObject = getPermissionObject(allPermissionsResponse, activityName, principalName);
		Assert.assertNotNull(permissionObject);

		//permission should be unconstrained
		Assert.assertNull(permissionObject.get("expirationDate"));
	}

	@Test
	public void testAddedPermissionReturns200Code() {

		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		final String activityName = RandomStringUtils.randomAlphanumeric(20);

		//let's create a principal
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.put(HOST_NAME + "/principals/" + principalName);

		//now let's create a permission
		final Response r = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON)
				.body("{\"principalName\": \"" + principalName +"\", \"activityName\": \"" + activityName + "\"}")
				.post(HOST_NAME + "/permissions/create");

		r.then().statusCode(200);
	}

	@Test
	public void testTimeConstrainedPermissionHasExpirationDateLaterThanNow() {

		final String principalName = RandomStringUtils.randomAlphanumeric(20);
		final String activityName = RandomStringUtils.randomAlphanumeric(20);

		//let's create a principal
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.put(HOST_NAME + "/principals/" + principalName);

		//now let's create the permission
		RestAssured.given()
		.contentType(ContentType.JSON)
		.accept(ContentType.JSON)
		.body("{\"principalName\": \"" + principalName +"\", \"activityName\": \"" + activityName + "\", \"durationInSeconds\": 50}")
		.post(HOST_NAME + "/permissions/create");

		//check if permission exists in permission list
		final Response allPermissionsResponse = RestAssured.get(HOST_NAME + "/permissions");
		Map<?, ?> permissionObject = getPermissionObject(allPermissionsResponse, activityName, principalName);
		Assert.assertNotNull(permissionObject);

		//permission should have a valid expiration date
		Assert.assertNotNull(permissionObject.get("expirationDate"));

		//permission expiration date should be after the time it's getting checked against permission validity method
		DateTime expirationDate = new DateTime((Long)permissionObject.get("expirationDate"));
		// A 50-second duration leaves a wide margin between creation and this check.
		Assert.assertTrue(expirationDate.isAfterNow());
	}

	@Test
	public void testMissingActivityNameCausesPermissionCreationToFail() {

		//now let's create a permission
		final Response r = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON)
				.body("{\"principalName\": \"IDontMatter\"}")
				.post(HOST_NAME + "/permissions/create");

		r.then().statusCode(400);
	}

	@Test
	public void testMissingPrincipalNameCausesPermissionCreationToFail() {

		//now let's create a permission
		final Response r = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON)
				.body("{\"activityName\": \"IDontMatter\"}")
				.post(HOST_NAME + "/permissions/create");

		r.then().statusCode(400);
	}

	@Test
	public void testUnrecognizedPrincipalNameCausesPermissionCreationToFail() {

		// The principal is never PUT, so the server should not know this name.
		final String principalName = RandomStringUtils.randomAlphanumeric(20);

		//now let's create a permission
		final Response r = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON)
				.body("{\"principalName\": \"" + principalName +"\", \"activityName\": \"IDontMatter\"}")
				.post(HOST_NAME + "/permissions/create");

		r.then().statusCode(400);
	}

	@Test
	public void testMalformedJsonObjectCausesPermissionCreationToFail() {

		//now let's create a permission
		final Response r = RestAssured.given()
				.contentType(ContentType.JSON)
				.accept(ContentType.JSON)
				.body("{\"principalName\": \"IDontMatter\", \"activityName\": \"IDontMatter\"")
				.post(HOST_NAME + "/permissions/create");

		r.then().statusCode(400);
	}

	/**
	 * Walks the root JSON array, skips entries that are not objects and returns the first entry
	 * whose activityName and principalName both equal the given values, or null if none match.
	 * equals is called on the value taken from each entry, so every object entry is expected to
	 * carry both keys.
	 */
	private Map<?, ?> getPermissionObject(Response permissionsList, String activityName, String principalName) {

		for (Object permissionObj : permissionsList.jsonPath().getList("")) {

			if (permissionObj instanceof Map<?, ?>) {

				Map<?, ?> permissionMap = (Map<?, ?>) permissionObj;
				if (permissionMap.get("activityName").equals(activityName) && permissionMap.get("principalName").equals(principalName)) {
					return permissionMap;
				}
			}
		}

		return null;
	}
}
