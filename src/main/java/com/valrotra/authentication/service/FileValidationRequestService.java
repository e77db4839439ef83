/*
 * Thin service over FileValidationRequestRepo offering lookup, plain save and a merge-style
 * update.
 */
package com.valrotra.authentication.service;

import com.valrotra.authentication.model.validation.FileValidationRequest;
import com.valrotra.authentication.repository.FileValidationRequestRepo;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileValidationRequestService {

	@Autowired
	private FileValidationRequestRepo fileValidationRequestRepo;
	
	public Optional<FileValidationRequest> findById(String requestId) {
		return fileValidationRequestRepo.findById(requestId);
	}

	public FileValidationRequest save(FileValidationRequest fileValidationRequest) {
		return fileValidationRequestRepo.save(fileValidationRequest);
	}

	/**
	 * Looks up the stored record by the request ID and copies status, requesting username, start
	 * time, end time and output file onto it. Every other stored field keeps its value. When no
	 * record exists, the given object is saved as it is, so update also works as an insert.
	 */
	public FileValidationRequest update(FileValidationRequest fvr) {
		Optional<FileValidationRequest> records = fileValidationRequestRepo.findById(fvr.getRequestId());
		if (records.isPresent()) {

			FileValidationRequest fvrToUpdated = records.get();
			fvrToUpdated.setStatus(fvr.getStatus());
			fvrToUpdated.setRequestingUserUsername(fvr.getRequestingUserUsername());
			fvrToUpdated.setStartTime(fvr.getStartTime());
			fvrToUpdated.setEndTime(fvr.getEndTime());
			fvrToUpdated.setOutputFile(fvr.getOutputFile());
			return fileValidationRequestRepo.save(fvrToUpdated);

		} else
			return fileValidationRequestRepo.save(fvr);
	}
}
