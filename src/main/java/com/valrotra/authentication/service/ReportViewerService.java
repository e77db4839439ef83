/*
 * Thin service over ReportViewerRequestRepo offering save and a merge-style update.
 */
package com.valrotra.authentication.service;

import com.valrotra.authentication.model.reportViewer.ReportViewerRequest;
import com.valrotra.authentication.repository.ReportViewerRequestRepo;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportViewerService {
	@Autowired
	private ReportViewerRequestRepo reportViewerRequestRepo;

	public ReportViewerRequest save(ReportViewerRequest reportViewerRequest) {
		return reportViewerRequestRepo.save(reportViewerRequest);
	}

	/**
	 * Copies only status, requesting username, start time and end time from rvr onto the stored
	 * record, so its other fields survive. When the ID is not found, rvr itself is saved as a new
	 * row.
	 */
	public ReportViewerRequest update(ReportViewerRequest rvr) {
		Optional<ReportViewerRequest> records = reportViewerRequestRepo.findById(rvr.getRequestId());
		if (records.isPresent()) {
			ReportViewerRequest rvrToUpdated = records.get();
			rvrToUpdated.setStatus(rvr.getStatus());
			rvrToUpdated.setRequestingUserUsername(rvr.getRequestingUserUsername());
			rvrToUpdated.setStartTime(rvr.getStartTime());
			rvrToUpdated.setEndTime(rvr.getEndTime());
			return reportViewerRequestRepo.save(rvrToUpdated);
		} else
			return reportViewerRequestRepo.save(rvr);
	}
}
