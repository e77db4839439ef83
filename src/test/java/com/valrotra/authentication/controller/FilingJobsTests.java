/*
 * Drives every filing job end to end: each test sets the core calls it expects on a
 * MockRestServiceServer, sends the gateway call through call() with a fresh token for USERNAME,
 * then checks the answer and the row found through the requestid header. storedRequest writes a
 * finished row with real temp files, whose output zip holds chosen entries, for the jobs that work
 * on earlier results. After each test, verify fails it if any expected core call was not made, and
 * an unexpected core call fails it when that call happens.
 */
package com.valrotra.authentication.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withRawStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.service.DataGridService;
import com.valrotra.authentication.service.FileValidationRequestService;
import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;
import com.valrotra.authentication.util.JwtTokenUtil;
import com.valrotra.authentication.util.ValidationReqUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.RequestMatcher;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

/**
 * Each filing job through MockMvc with a real token; the core API is answered by a
 * MockRestServiceServer bound to the restTemplate bean.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class FilingJobsTests {

	/**
	 * Every token carries this subject, and the tests expect it as the row's requesting user.
	 */
	private static final String USERNAME = "filer";
	/**
	 * A minimal OIM JSON with one fact f1; the jsonPath checks read $.facts.f1.concept from it.
	 */
	private static final String OIM_JSON = "{\"facts\": {\"f1\": {\"concept\": \"Revenue\"}}}";
	/**
	 * Arbitrary three-byte core body; the tests compare only its length, 3, with the gateway's
	 * content length.
	 */
	private static final byte[] RESULT = { 80, 75, 1 };

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private JwtTokenUtil jwtTokenUtil;
	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;
	@Autowired
	private FileValidationRequestService fileValidationRequestService;
	@Autowired
	private DataGridService dataGridService;

	private MockRestServiceServer core;

	/**
	 * A new server per test binds the shared restTemplate afresh, so expectations from one test do
	 * not carry over into the next.
	 */
	@BeforeEach
	void bindCore() {
		core = MockRestServiceServer.bindTo(restTemplate).build();
	}

	@AfterEach
	void coreGotEveryCall() {
		core.verify();
	}

	private String coreUrl(String path) {
		return bapiGatewayConfig.getCoreAPIHostAddress() + path;
	}

	/**
	 * A token is generated for each call, so it is always valid and passes JwtRequestFilter.
	 */
	private ResultActions call(MockHttpServletRequestBuilder builder) throws Exception {
		return mockMvc.perform(builder.header(Constants.AUTHENTICATION_HEADER_KEY,
				"Bearer " + jwtTokenUtil.generateToken(USERNAME)));
	}

	/**
	 * Arguments alternate entry name and content, so zip("a.xbrl", "<x/>") gives one entry; an odd
	 * count throws on the last name.
	 */
	private static byte[] zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray, because closing writes the zip's central
		// directory; bytes read earlier would form an incomplete archive.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** A finished request row whose output zip holds the given entries. */
	private FileValidationRequest storedRequest(String requestId, String... outputEntries) throws IOException {
		// The input file is left empty; only the output zip matters to the jobs. The parent
		// REQparent and the success status let tests tell the stored row apart from the new rows
		// that the calls create.
		File input = File.createTempFile("input", ".json");
		File output = File.createTempFile("output", ".zip");
		Files.write(output.toPath(), zip(outputEntries));
		FileValidationRequest request = new FileValidationRequest();
		request.setRequestId(requestId);
		request.setParentRequestId("REQparent");
		request.setInputFile(input.getAbsolutePath());
		request.setOutputFile(output.getAbsolutePath());
		request.setStatus(Constants.STATUS_SUCCESS);
		return fileValidationRequestService.save(request);
	}

	/**
	 * The gateway returns each request's ID in the requestid header; without the header or the
	 * row, get() throws and the test fails.
	 */
	private FileValidationRequest rowOf(ResultActions result) {
		String requestId = result.andReturn().getResponse().getHeader("requestid");
		return fileValidationRequestService.findById(requestId).get();
	}

	/** Checks that the core is sent the extracted OIM.json and keeps its URI. */
	private static RequestMatcher sendsOimJson(AtomicReference<String> uri) {
		// The matcher pulls a file: URI ending in OIM.json out of the multipart body and keeps it
		// in the holder so the test can check, after the call, that its directory was removed.
		return request -> {
			Matcher sent = Pattern.compile("file:\\S*OIM\\.json").matcher(((MockClientHttpRequest) request).getBodyAsString());
			assertTrue(sent.find());
			uri.set(sent.group());
		};
	}

	/**
	 * The part must be named "file" to reach the controller's upload parameter; the content type
	 * is left null.
	 */
	private static MockMultipartFile upload(byte[] content) {
		return new MockMultipartFile("file", "filing.zip", null, content);
	}

	/**
	 * The upload's entry name goes to the core as relativeSource, together with the default
	 * arguments of a company with no stored config, and pretty=on becomes
	 * generatePrettyHtmls=true; the core's count headers are copied onto the gateway's answer.
	 */
	@Test
	void validateSendsTheFilingAndPassesTheCountsOn() throws Exception {
		HttpHeaders counts = new HttpHeaders();
		counts.set("errorCount", "2");
		counts.set("warningCount", "1");
		core.expect(requestTo(coreUrl("/ws1000/ws1001")))
				.andExpect(content().multipartDataContains(Map.of("relativeSource", "a.xbrl", "arguments",
						"-sp IXBRL,XBRL,DIMENSION,FORMULA -X", "generatePrettyHtmls", "true")))
				.andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM).headers(counts));

		ResultActions result = call(multipart("/ibs/acme/ws1000/ws1001").file(upload(zip("a.xbrl", "<x/>")))
				.param("pretty", "on")).andExpect(status().isOk()).andExpect(header().string("errorCount", "2"))
				.andExpect(header().string("warningCount", "1"));

		assertEquals(RESULT.length, result.andReturn().getResponse().getContentLength());
		FileValidationRequest row = rowOf(result);
		assertEquals(Constants.STATUS_SUCCESS, row.getStatus());
		assertEquals(USERNAME, row.getRequestingUserUsername());
	}

	@Test
	void failingCoreCallAnswers500JsonAndFailsTheRow() throws Exception {
		// A 500 from the core must turn into a 500 JSON body and a failed row, not an exception.
		core.expect(requestTo(coreUrl("/ws1000/ws1001"))).andRespond(withServerError());

		ResultActions result = call(multipart("/ibs/acme/ws1000/ws1001").file(upload(zip("a.xbrl", "<x/>"))))
				.andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value("ERR500"));

		assertEquals(Constants.STATUS_FAILED, rowOf(result).getStatus());
	}

	/**
	 * No core call is expected, so the grid JSON is served straight from the OIM.json in the
	 * stored output zip; any call to the core would fail the test.
	 */
	@Test
	void gridJsonAnswersTheOimJsonOfTheResult() throws Exception {
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON).getRequestId();

		call(post("/ibs/acme/datagrid/gridJson").param("requestId", requestId)).andExpect(status().isOk())
				.andExpect(jsonPath("$.facts.f1.concept").value("Revenue"));
	}

	/**
	 * For each of the five jobs, a result without OIM.json fails before any core call; the failed
	 * row is the new one named by the response header, not the stored one.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "/datagrid/gridJson|pageNumber|1", "/datagrid/transformedXbrl|dirtyFactsjson|{}",
			"/ws4000/ws4002|pageNumber|1", "/ws4000/ws4003|filterJson|{}", "/ws4000/ws4004|linkedFactsJson|[]" })
	void resultWithoutOimJsonAnswers500JsonAndFailsTheRow(String path, String field, String value) throws Exception {
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "other.txt", "x").getRequestId();

		ResultActions result = call(post("/ibs/acme" + path).param("requestId", requestId).param(field, value))
				.andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value("ERR500"));

		assertEquals(Constants.STATUS_FAILED, rowOf(result).getStatus());
	}

	/**
	 * Each fact query sends the extracted OIM.json with its own field, and the answer is passed
	 * back as-is.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "/ws4000/ws4002|pageNumber|2", "/ws4000/ws4003|filterJson|{\"concept\": \"Revenue\"}",
			"/ws4000/ws4004|linkedFactsJson|[\"f1\"]" })
	void factQueriesSendTheOimJsonToTheCore(String path, String field, String value) throws Exception {
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON).getRequestId();
		AtomicReference<String> oimJson = new AtomicReference<>();
		core.expect(requestTo(coreUrl(path))).andExpect(content().multipartDataContains(Map.of(field, value)))
				.andExpect(sendsOimJson(oimJson)).andRespond(withSuccess(OIM_JSON, MediaType.APPLICATION_JSON));

		ResultActions result = call(post("/ibs/acme" + path).param("requestId", requestId).param(field, value))
				.andExpect(status().isOk()).andExpect(jsonPath("$.facts.f1.concept").value("Revenue"));

		FileValidationRequest row = rowOf(result);
		assertEquals(Constants.STATUS_SUCCESS, row.getStatus());
		// The new row's parent is the queried request's own ID, not that request's parent
		// REQparent.
		assertEquals(requestId, row.getParentRequestId());
		// Shows that the temp directory the OIM.json was extracted into is removed once the call
		// ends.
		assertFalse(new File(URI.create(oimJson.get())).getParentFile().exists());
	}

	/** 444 means that no fact matched; any other unknown status is a failure. */
	@ParameterizedTest
	@CsvSource({ "444,444", "555,500" })
	void filterPasses444OnAndFailsOnOtherUnknownStatus(int coreStatus, int gatewayStatus) throws Exception {
		// A core status of 444 is passed through as 444, while 555 becomes 500.
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON).getRequestId();
		core.expect(requestTo(coreUrl("/ws4000/ws4003"))).andRespond(withRawStatus(coreStatus));

		call(post("/ibs/acme/ws4000/ws4003").param("requestId", requestId).param("filterJson", "{}"))
				.andExpect(status().is(gatewayStatus));
	}

	/**
	 * The edited facts go to /ws4000/ws4005 beside the extracted OIM.json, and the core's zip is
	 * answered byte for byte.
	 */
	@Test
	void transformedXbrlAnswersTheCoresZip() throws Exception {
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON).getRequestId();
		AtomicReference<String> oimJson = new AtomicReference<>();
		core.expect(requestTo(coreUrl("/ws4000/ws4005")))
				.andExpect(content().multipartDataContains(Map.of("dirtyFactsjson", "{\"f1\": {}}")))
				.andExpect(sendsOimJson(oimJson)).andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM));

		call(post("/ibs/acme/datagrid/transformedXbrl").param("requestId", requestId).param("dirtyFactsjson",
				"{\"f1\": {}}")).andExpect(status().isOk())
				.andExpect(result -> assertEquals(RESULT.length, result.getResponse().getContentLength()));
		assertFalse(new File(URI.create(oimJson.get())).getParentFile().exists());
	}

	/** The new row names the first request of the chain: the original's parent, or the original itself. */
	@ParameterizedTest
	@NullSource
	@ValueSource(strings = "REQparent")
	void validateJsonRevalidatesTheTransformedInstance(String parentOfTheResult) throws Exception {
		// Run twice: with a null parent the new row's parent is the stored request's ID, and with
		// REQparent it stays REQparent.
		FileValidationRequest stored = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON);
		stored.setParentRequestId(parentOfTheResult);
		String requestId = fileValidationRequestService.save(stored).getRequestId();
		HttpHeaders counts = new HttpHeaders();
		counts.set("errorCount", "0");
		counts.set("warningCount", "3");
		// The expectations are met in order: first ws4005 returns a zip holding
		// TRANSFORMED_XBRL.xbrl, then ws1001 validates that entry with the revalidation arguments,
		// and its warning count of 3 is passed on.
		core.expect(requestTo(coreUrl("/ws4000/ws4005")))
				.andRespond(withSuccess(zip("TRANSFORMED_XBRL.xbrl", "<x/>"), MediaType.APPLICATION_OCTET_STREAM));
		core.expect(requestTo(coreUrl("/ws1000/ws1001")))
				.andExpect(content().multipartDataContains(Map.of("relativeSource", "TRANSFORMED_XBRL.xbrl",
						"arguments", "-sp XBRL,DIMENSION,FORMULA -x")))
				.andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM).headers(counts));

		ResultActions result = call(post("/ibs/acme/datagrid/validateJson").param("requestId", requestId)
				.param("dirtyFactsjson", "{}")).andExpect(status().isOk())
				.andExpect(header().string("warningCount", "3"));

		FileValidationRequest row = rowOf(result);
		assertEquals(Constants.STATUS_SUCCESS, row.getStatus());
		assertEquals(parentOfTheResult == null ? requestId : parentOfTheResult, row.getParentRequestId());
	}

	@Test
	void submitSendsTheResultToTheSubmissionServer() throws Exception {
		// Submit goes to the submission URL, not the core host, and sends the stored row's parent
		// REQparent instead of its own ID; the server's text answer is passed through.
		String requestId = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", OIM_JSON).getRequestId();
		core.expect(requestTo(BapiGatewayConfig.getSubmissionURL()))
				.andExpect(content().multipartDataContains(Map.of("requestId", "REQparent")))
				.andRespond(withSuccess("received", MediaType.TEXT_PLAIN));

		call(post("/ibs/acme/datagrid/submit").param("requestId", requestId)).andExpect(status().isOk())
				.andExpect(result -> assertEquals("received", result.getResponse().getContentAsString()));
	}

	/**
	 * An earlier report-viewer call leaves a successful row; the unknown ID makes submit throw out
	 * of MockMvc, and the earlier row must still read success, because the reused request bean
	 * must not be saved over it.
	 */
	@Test
	void submitOfAnUnknownRequestLeavesTheLastRowAlone() throws Exception {
		core.expect(requestTo(coreUrl("/wsrv1000/wsrv1001"))).andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM));
		ResultActions earlier = call(multipart("/ibs/acme/reportViewer/htmls").file(upload(zip("OIM.json", OIM_JSON))));

		assertThrows(Exception.class, () -> call(post("/ibs/acme/datagrid/submit").param("requestId", "REQunknown")));
		assertEquals(Constants.STATUS_SUCCESS, rowOf(earlier).getStatus());
	}

	/**
	 * The htmls job goes to /wsrv1000/wsrv1001 and the json job to /ws3000/ws3002; both rows get
	 * IDs with the report-viewer prefix.
	 */
	@ParameterizedTest
	@CsvSource({ "htmls,/wsrv1000/wsrv1001", "json,/ws3000/ws3002" })
	void reportViewerSendsTheUploadToTheCore(String job, String corePath) throws Exception {
		core.expect(requestTo(coreUrl(corePath))).andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM));

		ResultActions result = call(multipart("/ibs/acme/reportViewer/" + job).file(upload(zip("OIM.json", OIM_JSON))))
				.andExpect(status().isOk());

		FileValidationRequest row = rowOf(result);
		assertTrue(row.getRequestId().startsWith(Constants.RV_REQUEST_ID_PREFIX));
		assertEquals(Constants.STATUS_SUCCESS, row.getStatus());
	}

	/**
	 * The relativeSrc parameter reaches the core as relativeSource, still holding both entry names
	 * separated by a comma.
	 */
	@Test
	void deltaJsonSendsBothInstancesToTheCore() throws Exception {
		core.expect(requestTo(coreUrl("/ws1000/OIMDELTA")))
				.andExpect(content().multipartDataContains(Map.of("relativeSource", "a.xbrl,b.xbrl")))
				.andRespond(withSuccess(RESULT, MediaType.APPLICATION_OCTET_STREAM));

		call(multipart("/ibs/acme/utility/deltaJson").file(upload(zip("a.xbrl", "<x/>", "b.xbrl", "<y/>")))
				.param("relativeSrc", "a.xbrl,b.xbrl")).andExpect(status().isOk())
				.andExpect(result -> assertEquals(RESULT.length, result.getResponse().getContentLength()));
	}

	/**
	 * For the ID that starts with the report-viewer prefix, getOutputPathForReqID returns the
	 * input path; for a generated ID it returns the output path.
	 */
	@Test
	void reportViewerIdsReadTheInputAndOthersTheOutput() throws Exception {
		FileValidationRequest reportViewer = storedRequest(Constants.RV_REQUEST_ID_PREFIX + System.nanoTime(), "OIM.json", "{}");
		FileValidationRequest validation = storedRequest(ValidationReqUtil.generateReqID(), "OIM.json", "{}");

		assertEquals(reportViewer.getInputFile(), dataGridService.getOutputPathForReqID(reportViewer.getRequestId()));
		assertEquals(validation.getOutputFile(), dataGridService.getOutputPathForReqID(validation.getRequestId()));
	}

}
