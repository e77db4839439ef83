/*
 * Drives the authentication endpoints end to end in a Spring Boot context on a random port: each
 * test registers a fresh user through postCredentials, then logs in or calls a protected endpoint.
 * MockMvc sends most requests in-process, while TestRestTemplate sends real HTTP to the running
 * server for the token checks. The upload test binds a MockRestServiceServer to the shared
 * RestTemplate bean so the controller's outbound core call is answered locally. It then reads the
 * stored request record back through FileValidationRequestService.
 */
package com.valrotra.authentication.controller.accessController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.valrotra.authentication.service.FileValidationRequestService;
import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class BushchatAccessControllerTests {

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private TestRestTemplate testRestTemplate;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;
	@Autowired
	private FileValidationRequestService fileValidationRequestService;

	/**
	 * The JSON body is built by concatenation with the values inserted as-is, which suits the
	 * plain alphanumeric names and passwords the tests pass; path is appended to /ibs/acme/, so
	 * register gives /ibs/acme/register.
	 */
	private ResultActions postCredentials(String path, String username, String password) throws Exception {
		return mockMvc.perform(post("/ibs/acme/" + path).contentType(MediaType.APPLICATION_JSON)
				.content("{\"username\": \"" + username + "\", \"password\": \"" + password + "\"}"));
	}

	@Test
	void registeredUserGetsATokenAndIsNamedInTheRequestLog() throws Exception {
		// The nanosecond suffix gives each test a username not used before, since registering a
		// taken name is refused.
		String username = "user" + System.nanoTime();
		postCredentials("register", username, "secret").andExpect(status().isOk());
		String body = postCredentials("authenticate", username, "secret").andExpect(status().isOk()).andReturn()
				.getResponse().getContentAsString();
		// The token comes back in the btoken field and is sent below as a Bearer value.
		String token = JsonPath.read(body, "$.btoken");

		// Binding routes the RestTemplate bean's requests to this mock, so the upload's call to
		// /wsrv1000/wsrv1001 on the core host gets one byte back without leaving the process; a
		// request to any other URL fails the expectation.
		MockRestServiceServer core = MockRestServiceServer.bindTo(restTemplate).build();
		core.expect(requestTo(bapiGatewayConfig.getCoreAPIHostAddress() + "/wsrv1000/wsrv1001"))
				.andRespond(withSuccess(new byte[] { 1 }, MediaType.APPLICATION_OCTET_STREAM));
		// The requestid response header is the key for the stored record checked below, which must
		// name the user from the token.
		String requestId = mockMvc
				.perform(multipart("/ibs/acme/reportViewer/htmls")
						.file(new MockMultipartFile("file", "output.zip", null, new byte[] { 1 }))
						.header(Constants.AUTHENTICATION_HEADER_KEY, "Bearer " + token))
				.andExpect(status().isOk()).andReturn().getResponse().getHeader("requestid");

		assertEquals(username, fileValidationRequestService.findById(requestId).get().getRequestingUserUsername());
	}

	@Test
	void wrongPasswordGets401Json() throws Exception {
		String username = "user" + System.nanoTime();
		postCredentials("register", username, "secret").andExpect(status().isOk());
		// A wrong password must give 401 with a JSON body whose code is ERR401, not just a bare
		// status.
		postCredentials("authenticate", username, "wrong").andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.code").value("ERR401"));
	}

	@Test
	void takenUsernameIsRefusedAndItsUserStillLogsIn() throws Exception {
		String username = "user" + System.nanoTime();
		postCredentials("register", username, "first").andExpect(status().isOk());
		// The second registration gets 401, and the login with the first password shows the
		// original account was kept.
		postCredentials("register", username, "second").andExpect(status().isUnauthorized());
		postCredentials("authenticate", username, "first").andExpect(status().isOk());
	}

	@Test
	void callsWithoutAValidTokenGet401Json() {
		// Signed with the application's own secret but expired one second ago, so only the expiry
		// can cause rejection, unlike the garbage value, which cannot be parsed.
		String expired = Jwts.builder().setSubject("someone").setExpiration(new Date(System.currentTimeMillis() - 1000))
				.signWith(Keys.hmacShaKeyFor(bapiGatewayConfig.getJWTSecretKey().getBytes(StandardCharsets.UTF_8)))
				.compact();
		// Covers a missing header (null), an unparseable token and an expired one, and each must
		// give 401 with code ERR401.
		for (String authorization : Arrays.asList(null, "Bearer garbage", "Bearer " + expired)) {
			HttpHeaders headers = new HttpHeaders();
			headers.set(Constants.AUTHENTICATION_HEADER_KEY, authorization);
			ResponseEntity<String> response = testRestTemplate.exchange("/ibs/acme/ws4000/ws4002", HttpMethod.GET,
					new HttpEntity<>(headers), String.class);

			// String.valueOf turns the null case into the text null, so the failure message shows
			// which header value failed.
			assertEquals(401, response.getStatusCodeValue(), String.valueOf(authorization));
			assertEquals("ERR401", JsonPath.read(response.getBody(), "$.code"));
		}
	}

}
