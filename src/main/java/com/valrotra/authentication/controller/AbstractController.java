/*
 * Keeps one tracking record per handled call in a FileValidationRequest bean shared by subclasses,
 * and offers helpers that write files and unpack archives. openRequest fills every field and saves
 * the record. updateInprocessRequest, updateSuccessfulRequest and updateFailedRequest then change
 * the status and end time on that same instance and pass it to update, so openRequest must run
 * first in each call.
 */
package com.valrotra.authentication.controller;

import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.response.error.BushchatErrorResponseGenerator;
import com.valrotra.authentication.service.FileValidationRequestService;
import com.valrotra.authentication.util.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractController {

	private static Logger LOGGER = LogManager.getLogger(AbstractController.class);

	protected static final String REQUEST_ID_HEADER = "requestid";

	/**
	 * One record instance reused by every open and update call below; its fields carry over
	 * between calls unless openRequest resets them.
	 */
	@Autowired
	private FileValidationRequest apiRequest;

	@Autowired
	protected FileValidationRequestService apiRequestService;

	@Autowired
	protected BushchatErrorResponseGenerator bushchatErrorResponseGenerator;

	protected void openRequest(String requestId, String parentRequestId, String inputFile, String userName,
			String companyId, String requestURL, Date startTime) {

		apiRequest.setInputFile(inputFile);
		apiRequest.setRequestId(requestId);
		apiRequest.setParentRequestId(parentRequestId);
		apiRequest.setStatus(Constants.STATUS_SUBMITED);
		apiRequest.setRequestingUserUsername(userName);
		apiRequest.setCompanyId(companyId);
		apiRequest.setRequestURL(requestURL);
		apiRequest.setStartTime(startTime);
		// Output path and end time are cleared so values left from an earlier use of the shared
		// instance are not saved with the new request.
		apiRequest.setOutputFile(null);
		apiRequest.setEndTime(null);

		apiRequestService.save(apiRequest);

	}

	protected void updateInprocessRequest() {

		apiRequest.setStatus(Constants.STATUS_IN_PROCESS);
		apiRequestService.update(apiRequest);

	}

	protected void updateSuccessfulRequest(String outputFilePath) {

		apiRequest.setOutputFile(outputFilePath);
		apiRequest.setStatus(Constants.STATUS_SUCCESS);
		apiRequest.setEndTime(new Date());
		apiRequestService.update(apiRequest);

	}

	protected void updateFailedRequest() {

		apiRequest.setStatus(Constants.STATUS_FAILED);
		apiRequest.setEndTime(new Date());
		apiRequestService.update(apiRequest);

	}

	/**
	 * Failures while writing or closing are logged and not rethrown, so the method returns
	 * normally even if the file is empty or partial.
	 */
	protected void convertBytesToFile(byte[] bytes, File filePath) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			out.write(bytes);

		} catch (Exception e) {
			LOGGER.error(e, e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LOGGER.error(e, e);
			}
		}

	}

	protected File storeJsonStringTofile(String jsonString) throws IOException {
		// Creates a new, uniquely named file in the default temp directory; FileWriter encodes
		// with the platform default charset.
		File jsonFile = File.createTempFile("UPLOADEDJSON", ".json");
		BufferedWriter bw = new BufferedWriter(new FileWriter(jsonFile));
		bw.write(jsonString);
		bw.close();
		return jsonFile;

	}

	protected File getFileFromInputStream(InputStream inputStream, String name) throws IOException {

		// name is appended as a relative path, so it may contain subfolders, which the next step
		// creates when missing.
		File targetFile = new File(System.getProperty("java.io.tmpdir") + File.separator + name);
		try {
			if (targetFile.getParentFile().isDirectory() || targetFile.getParentFile().mkdirs()) {
				Files.copy(inputStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return targetFile;
			} else {
				throw new IOException("couldn't create file " + targetFile.getAbsolutePath());
			}
		} finally {
			// The stream is closed whether the copy succeeds or fails, so callers must not reuse
			// it.
			inputStream.close();
		}

	}

	protected String extractZip(File source, String name, final String password) throws IOException {
		String dest = System.getProperty("java.io.tmpdir") + File.separator + name;
		try {
			final ZipFile zipFile = new ZipFile(source);
			// A password is set only when the archive is encrypted and one was given.
			if (zipFile.isEncrypted() && password != null) {
				zipFile.setPassword(password.toCharArray());
			}
			zipFile.extractAll(dest);
		} catch (final ZipException e) {
			// Zip errors are rethrown as IOException so callers handle a single checked type.
			throw new IOException("Unzipping failed.", e);

		}
		return dest;
	}


}
