/*
 * Produces a delta result for an uploaded input by forwarding it, with a caller-supplied relative
 * source path, to the core API and returning the bytes the core API sends back. A tracking request
 * is opened before the parameters are checked and marked in process before the remote call. It
 * then ends as successful, with a saved copy of the output, or as failed on a missing parameter or
 * a REST client error.
 */
package com.valrotra.authentication.controller.utilityController;

import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.Constants;
import com.valrotra.authentication.util.ValidationReqUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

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
public class BushchatUtilityController extends AbstractUtilityController {

	private static Logger LOGGER = LogManager.getLogger(BushchatUtilityController.class);
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private HttpServletRequest request;
	

	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;

	/**
	 * Strips any directory part after the last slash or backslash and maps . and .. to an empty
	 * name; for example x\y/in.zip gives in.zip.
	 */
	private static String fileNameOf(String originalFilename) {
		if (originalFilename == null) {
			return null;
		}
		String name = originalFilename.substring(Math.max(originalFilename.lastIndexOf('/'), originalFilename.lastIndexOf('\\')) + 1);
		return (".".equals(name) || "..".equals(name)) ? "" : name;
	}
	
	@RequestMapping(value = "/utility/deltaJson", method = RequestMethod.POST, produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
	@Override
	public ResponseEntity<?> getDeltaJson(
			@PathVariable("companyId") String companyId,
			@RequestParam("file") MultipartFile mpFile,
			@RequestParam("relativeSrc") Optional<String> relativeSource) throws IOException {

		String requestId = ValidationReqUtil.generateReqID();
		// The upload is stored under a subdirectory named by the request ID, such as the generated
		// ID followed by a separator and in.zip, which keeps same-named uploads from different
		// requests apart.
		File uploadedInput = getFileFromInputStream(mpFile.getInputStream(), requestId + File.separator + fileNameOf(mpFile.getOriginalFilename()));

		openRequest(requestId, null, uploadedInput.getAbsolutePath(), (String)request.getAttribute(Constants.USERNAME_REQ_ATTR_KEY), companyId, request.getRequestURL()
				.toString(), new Date());

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("input", new FileSystemResource(uploadedInput));
		
		// Because the request is opened before this check, an absent relativeSrc still leaves a
		// tracked request, which is marked failed before the exception propagates.
		if(relativeSource.isPresent()) {
			body.add("relativeSource", relativeSource.get());
		}
		else {
			updateFailedRequest();
			throw new IllegalArgumentException("invalid relativeSrc...");
		}

		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(body,
				headers);

		String serverUrl = bapiGatewayConfig.getCoreAPIHostAddress() + "/ws1000/OIMDELTA";
		byte[] outputFileAsByteArr = null;
		updateInprocessRequest();

		try {
			// exchange is used here rather than postForObject, which gives access to the full
			// response, though only the body is read.
			ResponseEntity<byte[]> response = restTemplate.exchange(serverUrl, HttpMethod.POST, requestEntity, byte[].class);
			outputFileAsByteArr = response.getBody();

			File outputFile = File.createTempFile("output", ".zip");
			convertBytesToFile(outputFileAsByteArr, outputFile);
			updateSuccessfulRequest(outputFile.getAbsolutePath());
			// Unlike the error path, the success response carries no request ID header.
			return ResponseEntity.ok().body(outputFileAsByteArr);
		} 
		catch (RestClientException rce) {
			LOGGER.error("Error during instance comparison ", rce);
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.INTERNAL_SERVER_ERROR.value(), REQUEST_ID_HEADER, requestId);
		}
	}

}
