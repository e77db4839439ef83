/*
 * Runs validation of uploaded filings through the core API and supports revalidating edited facts
 * from an earlier run. The first endpoint stores the upload and opens a tracking request. It then
 * builds a multipart body from the file, a relative source path, company-specific arguments and
 * optional flags, and relays the core API's output zip together with its error and warning counts.
 * The second endpoint unpacks an earlier run's stored output and sends the edited facts, with the
 * location of its OIM.json, to a transformation service. It then validates the resulting XBRL zip
 * as a new request linked to the original chain.
 */
package com.valrotra.authentication.controller.validationController;

import com.google.common.io.Files;
import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.service.DataGridService;
import com.valrotra.authentication.service.entittyConfig.EntityConfigService;
import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;
import com.valrotra.authentication.util.ValidationReqUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import net.lingala.zip4j.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/ibs/{companyId}/")
public class BushchatValidationController extends AbstractValidationController {

	private static Logger LOGGER = LogManager.getLogger(BushchatValidationController.class);
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private EntityConfigService entityConfigService;
	@Autowired
	private HttpServletRequest request;
	@Autowired
	private DataGridService dataGridService;
	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;
	
	/**
	 * Flag values are lowercased before being compared with this, so on, ON and On all enable a
	 * flag.
	 */
	private static final String ON = "on";

	/**
	 * Keeps only the final path segment after the last slash or backslash, for example a/b\c.zip
	 * gives c.zip; . and .. become empty, and null stays null.
	 */
	private static String fileNameOf(String originalFilename) {
		if (originalFilename == null) {
			return null;
		}
		String name = originalFilename.substring(Math.max(originalFilename.lastIndexOf('/'), originalFilename.lastIndexOf('\\')) + 1);
		return (".".equals(name) || "..".equals(name)) ? "" : name;
	}
	
	@RequestMapping(value = "/ws1000/ws1001", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@Override
	public ResponseEntity<?> validateWithPrettyHTML(
			@PathVariable("companyId") String companyId,
			@RequestParam("file") MultipartFile mpFile,
			@RequestParam("relativeSrc") Optional<String> relativeSource,
			@RequestParam("pretty") Optional<String> pretty,
			@RequestParam("excludeZeroKbFiles") Optional<String> excludeZeroKbFiles) throws IOException {

		String requestId = ValidationReqUtil.generateReqID();
		File uploadedInput = getFileFromInputStream(mpFile.getInputStream(), requestId + File.separator + fileNameOf(mpFile.getOriginalFilename()));

		openRequest(requestId, null, uploadedInput.getAbsolutePath(), (String)request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId, request.getRequestURL()
				.toString(), new Date());

		// The validator arguments come from the company's stored entity configuration, looked up
		// by the company ID in the path.
		String args = entityConfigService.findById(companyId)
				.getArguments();
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("input", new FileSystemResource(uploadedInput));
		
		if(relativeSource.isPresent()) {
			body.add("relativeSource", relativeSource.get());
		}
		else {
			// Without relativeSrc, the entry to validate is inferred from the uploaded zip's
			// contents by identifyInputFromUploadedZip.
			String inferedRelSrc = identifyInputFromUploadedZip(uploadedInput);
			body.add("relativeSource", inferedRelSrc);
		}
		
		body.add("arguments", args);
		body.add("requestId", requestId);
		
		// An absent flag defaults to off, and any value other than on in some letter case, such as
		// true, leaves the flag out of the body entirely.
		String prettyVal = pretty.orElse("off");
		if(ON.equals(prettyVal.toLowerCase())) {
			body.add("generatePrettyHtmls", "true");
		}
		
		String excludeZeroKbVal = excludeZeroKbFiles.orElse("off");
		if(ON.equals(excludeZeroKbVal.toLowerCase())) {
			body.add("excludeZeroKbFiles", "true");
		}

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,
				headers);
		
		updateInprocessRequest();

		String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws1000/ws1001";
		byte[] outputFileAsByteArr = null;
		int errors = 0;
		int warnings = 0;

		try {
			ResponseEntity<byte[]> response = restTemplate.exchange(serverUrl, HttpMethod.POST, requestEntity, byte[].class);
			outputFileAsByteArr = response.getBody();
			// The core API reports the counts in response headers; only the first value of each
			// header is parsed and then echoed back to the client as text.
			errors = Integer.valueOf(response.getHeaders().get(ERROR_COUNT_HEADER).get(0));
			warnings = Integer.valueOf(response.getHeaders().get(WARNING_COUNT_HEADER).get(0));

			File outputFile = File.createTempFile("output", ".zip");
			convertBytesToFile(outputFileAsByteArr, outputFile);
			updateSuccessfulRequest(outputFile.getAbsolutePath());
		} 
		catch (RestClientException rce) {
			LOGGER.error("Error during validation ", rce);
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), REQUEST_ID_HEADER, requestId);
		}

		return ResponseEntity.ok()
				.header(REQUEST_ID_HEADER, requestId)
				.header(ERROR_COUNT_HEADER, errors+"")
				.header(WARNING_COUNT_HEADER, warnings+"")
				.body(outputFileAsByteArr);
	}

	@RequestMapping(value = "/datagrid/validateJson", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@Override
	public ResponseEntity<?> validateJson(
			@PathVariable("companyId") String companyId,
			@RequestParam("dirtyFactsjson") String dirtyFactsjson,
			@RequestParam("requestId") String requestId) throws Exception {

		// requestId names an earlier validation run whose output zip path the data grid service
		// resolves; that zip is unpacked into a fresh temporary directory.
		File outputFolderZip = new File(dataGridService.getOutputPathForReqID(requestId));
		File extractedZip = Files.createTempDir();

		ZipFile zf = new ZipFile(outputFolderZip);
		zf.extractAll(extractedZip.getAbsolutePath());

		File OIMJSONFile = null;
		// Only the top level of the extracted directory is searched, and the first entry named
		// exactly OIM.json is used.
		for(File f : extractedZip.listFiles()) {
			if("OIM.json".equals(f.getName())) {
				OIMJSONFile = f;
				break;
			}
		}
		
		String requestIdNew = ValidationReqUtil.generateReqID();
		// The edited facts are written to a file for the new request record, while the
		// transformation call receives the same JSON as a plain form field.
		File dirtyJsonFile = storeJsonStringTofile(dirtyFactsjson);
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("dirtyFactsjson", dirtyFactsjson);
		// The transformation service receives OIM.json's location as a file URI rather than its
		// contents, so the extracted directory must survive until that call returns.
		body.add("jsonFileURI", OIMJSONFile.toURI()
				.toString());

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,
				headers);

		String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws4000/ws4005";
		// This call is outside any try block, so a REST client failure here propagates to the
		// caller before the new request is opened.
		byte[] outputFileAsByteArr = restTemplate.postForObject(serverUrl, requestEntity, byte[].class);
		FileSystemUtils.deleteRecursively(extractedZip);
		File xbrlZipFile = File.createTempFile("XBRL", ".zip");
		convertBytesToFile(outputFileAsByteArr, xbrlZipFile);

		Optional<FileValidationRequest> oldRecord = apiRequestService.findById(requestId);
		// Chains of revalidation all point at the first run: if the earlier record has its own
		// parent, that parent is reused, otherwise the earlier ID becomes the parent. For example,
		// revalidating B, whose parent is A, gives parent A, and revalidating A itself also gives
		// parent A.
		String parentRequestId = (oldRecord.isPresent() && oldRecord.get().getParentRequestId() != null) ? oldRecord.get().getParentRequestId() : requestId;
		openRequest(requestIdNew, parentRequestId, dirtyJsonFile.getAbsolutePath(), (String)request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId, request.getRequestURL()
				.toString(), new Date());

		headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		body = new LinkedMultiValueMap<>();
		body.add("input", new FileSystemResource(xbrlZipFile));
		// The transformation output is validated under the fixed entry name TRANSFORMED_XBRL.xbrl,
		// using the company's revalidation arguments, and pretty HTML is always requested.
		body.add("relativeSource", "TRANSFORMED_XBRL.xbrl");
		body.add("arguments", entityConfigService.findById(companyId)
				.getReValidationArgs());
		body.add("requestId", requestIdNew);
		body.add("generatePrettyHtmls", "true");

		requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body, headers);
		updateInprocessRequest();
		serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws1000/ws1001";
		byte[] validationOutputFileAsByteArr = null;
		int errors = 0;
		int warnings = 0;

		try {
			ResponseEntity<byte[]> response = restTemplate.exchange(serverUrl, HttpMethod.POST, requestEntity, byte[].class);
			validationOutputFileAsByteArr = response.getBody();
			errors = Integer.valueOf(response.getHeaders().get(ERROR_COUNT_HEADER).get(0));
			warnings = Integer.valueOf(response.getHeaders().get(WARNING_COUNT_HEADER).get(0));

			
			File outputFile = File.createTempFile("output", ".zip");
			convertBytesToFile(validationOutputFileAsByteArr, outputFile);
			updateSuccessfulRequest(outputFile.getAbsolutePath());
		} 
		catch (RestClientException rce) {
			LOGGER.error("Error during json validation ", rce);
			updateFailedRequest();
			// Both the error response and the success response carry the new request ID, not the
			// one the client sent.
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), REQUEST_ID_HEADER, requestIdNew);
		}

		return ResponseEntity.ok()
				.header(REQUEST_ID_HEADER, requestIdNew)
				.header(ERROR_COUNT_HEADER, errors+"")
				.header(WARNING_COUNT_HEADER, warnings+"")
				.body(validationOutputFileAsByteArr);
	}
	
}
