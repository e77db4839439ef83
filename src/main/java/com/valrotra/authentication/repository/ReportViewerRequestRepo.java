/*
 * Spring Data JPA repository for ReportViewerRequest rows keyed by String, used by
 * ReportViewerService.
 */
package com.valrotra.authentication.repository;

import com.valrotra.authentication.model.reportViewer.ReportViewerRequest;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReportViewerRequestRepo extends JpaRepository<ReportViewerRequest, String> {

}
