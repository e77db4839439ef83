/*
 * Turns a request ID into a file path stored on its FileValidationRequest record and picks which
 * stored field to read from the ID's prefix.
 */
package com.valrotra.authentication.service;

import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.repository.FileValidationRequestRepo;
import com.valrotra.authentication.repository.ReportViewerRequestRepo;
import com.valrotra.authentication.util.Constants;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataGridService {

	@Autowired
	private FileValidationRequestRepo fileValidationRequestRepo;
	@Autowired
	private ReportViewerRequestRepo reportViewerRequestRepo;

	/**
	 * True when the ID begins with RVREQ. A null ID throws NullPointerException from startsWith.
	 */
	private boolean isRVReqID(String reqId) {

		if (reqId.startsWith(Constants.RV_REQUEST_ID_PREFIX)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null when no record matches the ID, so callers must handle a missing path.
	 */
	public String getOutputPathForReqID(String requestId) {

		String zipPath = null;

		if (isRVReqID(requestId)) {

			Optional<FileValidationRequest> req = fileValidationRequestRepo.findById(requestId);

			if (req.isPresent()) {
				zipPath = req.get().getInputFile();
			}

		} else {
			// generate for validation request:
			Optional<FileValidationRequest> req = fileValidationRequestRepo.findById(requestId);

			// IDs from ValidationReqUtil begin with REQ, not RVREQ, so they take this branch and
			// return the record's output file.
			if (req.isPresent()) {
				zipPath = req.get().getOutputFile();
			}
		}

		return zipPath;

	}
}
