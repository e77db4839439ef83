/*
 * Turns an uploaded zip into generated report output by relaying it to the core API and returning
 * the bytes the core API sends back. Both endpoints follow the same sequence: store the upload
 * under a unique file name, open a tracking request and mark it in process, then post the stored
 * file as a multipart part. On success the reply is saved to a temporary zip and the request is
 * marked successful; on a REST client error the request is marked failed. The HTML and JSON
 * endpoints differ only in the multipart part name and the core API path.
 */
package com.valrotra.authentication.controller.reportViewerController;

import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;

import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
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
@RequestMapping("/ibs/{companyId}/reportViewer")
public class BushchatReportViewerController extends AbsReportViewerController {

	private static Logger LOGGER = LogManager.getLogger(BushchatReportViewerController.class);
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private HttpServletRequest request;
	

	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;

	/**
	 * Keeps only the text after the last forward or back slash, so client-supplied directories
	 * never reach the stored path; for example a/b\c.zip gives c.zip, and a name of . or ..
	 * becomes empty. A null name returns null, which the callers' string concatenation renders as
	 * the text null.
	 */
	private static String fileNameOf(String originalFilename) {
		if (originalFilename == null) {
			return null;
		}
		String name = originalFilename.substring(Math.max(originalFilename.lastIndexOf('/'), originalFilename.lastIndexOf('\\')) + 1);
		return (".".equals(name) || "..".equals(name)) ? "" : name;
	}

	@RequestMapping(value = "/htmls", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@Override
	public ResponseEntity<?> generateHtml(
			@PathVariable("companyId") String companyId,
			@RequestParam("file") MultipartFile mpFile) throws Exception {

		// The request ID and the stored file's numeric prefix come from separate nanoTime calls,
		// so they usually differ; the prefix keeps repeated uploads of the same name from sharing
		// a file.
		String requestId = Constants.RV_REQUEST_ID_PREFIX + System.nanoTime();
		File storedZipFile = getFileFromInputStream(mpFile.getInputStream(), System.nanoTime() + fileNameOf(mpFile.getOriginalFilename()));

		// The request ID is passed in both ID positions of openRequest, and the user name is read
		// from a servlet request attribute rather than a request parameter.
		openRequest(requestId, requestId, storedZipFile.getAbsolutePath(), (String)request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId, request.getRequestURL()
				.toString(), new Date());

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("outputZip", new FileSystemResource(storedZipFile));

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,
				headers);

		updateInprocessRequest();
		byte[] outputFileAsByteArr = null;
		String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/wsrv1000/wsrv1001";

		try {
			// The core API answers with the generated zip as raw bytes; the same array is saved to
			// a temporary file for the request record and also returned to the client.
			outputFileAsByteArr = restTemplate.postForObject(serverUrl, requestEntity, byte[].class);
			File outputFile = File.createTempFile("output", ".zip");
			convertBytesToFile(outputFileAsByteArr, outputFile);
			updateSuccessfulRequest(outputFile.getAbsolutePath());
		} 
		catch (RestClientException rce) {
			// Only RestClientException is caught here, and the client receives an error response
			// that carries the request ID header, so it still learns the request ID.
			LOGGER.error("Error generating report htmls", rce);
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), REQUEST_ID_HEADER, requestId);
		}

		return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestId).body(outputFileAsByteArr);
	}

	@RequestMapping(value = "/json", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@Override
	public ResponseEntity<?> generateJSON(
			@PathVariable("companyId") String companyId,
			@RequestParam("file") MultipartFile mpFile) throws Exception {
		
		String requestId = Constants.RV_REQUEST_ID_PREFIX + System.nanoTime();
		File storedZipFile = getFileFromInputStream(mpFile.getInputStream(), System.nanoTime() + fileNameOf(mpFile.getOriginalFilename()));

		openRequest(requestId, requestId, storedZipFile.getAbsolutePath(), (String)request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId, request.getRequestURL()
				.toString(), new Date());
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		// The JSON path of the core API expects the upload under the part name csvZip rather than
		// outputZip.
		body.add("csvZip", new FileSystemResource(storedZipFile)); 

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body, headers);
		
		updateInprocessRequest();
		
		byte[] outputFileAsByteArr = null;
		String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws3000/ws3002";
		try {
			outputFileAsByteArr = restTemplate.postForObject(serverUrl,
					requestEntity, byte[].class);

			File outputFile = File.createTempFile("output", ".zip");
			convertBytesToFile(outputFileAsByteArr, outputFile);
			updateSuccessfulRequest(outputFile.getAbsolutePath());
		} 
		catch (RestClientException rce) {
			LOGGER.error("Error generating report htmls", rce);
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), REQUEST_ID_HEADER, requestId);
		}

		return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestId).body(outputFileAsByteArr);
	}

}
