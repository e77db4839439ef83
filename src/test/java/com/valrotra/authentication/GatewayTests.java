/*
 * Integration tests that start the full application context and call it in-process through
 * MockMvc, covering the heartbeat, the JSON answers for unknown and error paths, project constants
 * read from the seeded table, entity-config defaults, the merging update of request rows and the
 * error-response generator. Every test except the last works on the shared context and its
 * database, so rows saved here stay visible to later tests in the same context.
 */
package com.valrotra.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valrotra.authentication.model.entittyConfig.EntityConfig;
import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.repository.entittyConfig.EntityConfigRepo;
import com.valrotra.authentication.response.error.BushchatErrorResponseGenerator;
import com.valrotra.authentication.service.FileValidationRequestService;
import com.valrotra.authentication.service.entittyConfig.EntityConfigService;
import com.valrotra.authentication.service.projectConstants.BushchatDBProjectConstantLoader;
import com.valrotra.authentication.util.Constants;
import com.valrotra.authentication.util.ValidationReqUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.servlet.MockMvc;

/**
 * RANDOM_PORT starts a real server on a free port, while MockMvc still dispatches calls
 * in-process.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class GatewayTests {

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private BushchatDBProjectConstantLoader bushchatDBProjectConstantLoader;
	@Autowired
	private EntityConfigRepo entityConfigRepo;
	@Autowired
	private EntityConfigService entityConfigService;
	@Autowired
	private FileValidationRequestService fileValidationRequestService;

	@Test
	void heartbeatAnswers() throws Exception {
		// The body is compared exactly, so any change to the heartbeat text breaks this test.
		mockMvc.perform(get("/heartbeat")).andExpect(status().isOk()).andExpect(content().string("I am up!"));
	}

	@Test
	void unknownUrlAndJsonErrorPathAnswerErrorJson() throws Exception {
		// An unmapped path is answered with the 404 JSON body instead of the default error page.
		mockMvc.perform(get("/no/such/path")).andExpect(status().isNotFound())
				.andExpect(jsonPath("$.code").value("ERR404"));
		// The last segment of the error path is arbitrary here; the status and body depend only on
		// the 401.
		mockMvc.perform(get("/jsonError/401/x/")).andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.code").value("ERR401")).andExpect(jsonPath("$.desc").value("Unauthorized"));
	}

	@Test
	void projectConstantsComeFromTheSeededTable() {
		// These values come from the seeded table, so a change to the seed data must be matched
		// here; an absent key yields null rather than an exception.
		assertEquals("http://localhost:8090", bushchatDBProjectConstantLoader.getValueFor("core.api.host.address"));
		assertEquals("18000", bushchatDBProjectConstantLoader.getValueFor("jwt.validity.sec"));
		assertNull(bushchatDBProjectConstantLoader.getValueFor("no.such.key"));
	}

	@Test
	void entityConfigUsesTheStoredRowElseDefaults() {
		// The stored row has only its arguments set, and findById still returns them unchanged.
		EntityConfig stored = new EntityConfig();
		stored.setEntityName("storedCompany");
		stored.setArguments("-sp XBRL");
		entityConfigRepo.save(stored);

		assertEquals("-sp XBRL", entityConfigService.findById("storedCompany").getArguments());
		// An entity with no row gets a defaults object rather than null; FilingJobsTests expect
		// these same argument strings to be sent to the core.
		EntityConfig defaults = entityConfigService.findById("unknownCompany");
		assertEquals("-sp IXBRL,XBRL,DIMENSION,FORMULA -X", defaults.getArguments());
		assertEquals("-sp XBRL,DIMENSION,FORMULA -x", defaults.getReValidationArgs());
	}

	@Test
	void updateInsertsANewRowAndKeepsTheInputOfAnExistingOne() {
		// Two separate objects share one ID; the second leaves inputFile null.
		String requestId = ValidationReqUtil.generateReqID();
		FileValidationRequest opened = new FileValidationRequest();
		opened.setRequestId(requestId);
		opened.setInputFile("input.zip");
		opened.setStatus(Constants.STATUS_SUBMITED);
		fileValidationRequestService.update(opened);

		FileValidationRequest finished = new FileValidationRequest();
		finished.setRequestId(requestId);
		finished.setOutputFile("output.zip");
		finished.setStatus(Constants.STATUS_SUCCESS);
		// Because the stored row still holds input.zip afterwards, update copies the non-null
		// fields onto the existing row rather than replacing it.
		fileValidationRequestService.update(finished);

		FileValidationRequest stored = fileValidationRequestService.findById(requestId).get();
		assertEquals("input.zip", stored.getInputFile());
		assertEquals("output.zip", stored.getOutputFile());
		assertEquals(Constants.STATUS_SUCCESS, stored.getStatus());
	}

	@Test
	void errorResponseNamesItsStatus() {
		BushchatErrorResponseGenerator generator = new BushchatErrorResponseGenerator();
		// The JSON is compared character for character, with CRLF line ends and exact spacing, so
		// any format change breaks these assertions.
		assertEquals("{\r\n\"code\": \"ERR401\",\r\n\"desc\": \"Unauthorized\"\r\n}\r\n", generator.generateResponseJson(401));
		assertEquals("{\r\n\"code\": \"ERR404\",\r\n\"desc\": \"Not Found\"\r\n}\r\n", generator.generateResponseJson(404));
		assertEquals("{\r\n\"code\": \"ERR503\",\r\n\"desc\": \"Internal Server Error\"\r\n}\r\n", generator.generateResponseJson(503));

		// The arguments are the status, then the header name and value; the header carries the
		// request ID back to the caller.
		ResponseEntity<?> response = generator.prepareErrorResponse(500, "requestid", "REQ1");
		assertEquals(500, response.getStatusCodeValue());
		assertEquals("REQ1", response.getHeaders().getFirst("requestid"));
	}

}
