/*
 * JPA entity for one report-viewer request, holding its ID, a numeric status, the requesting
 * username, and start and end times.
 */
package com.valrotra.authentication.model.reportViewer;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class ReportViewerRequest {

	/**
	 * No generation strategy is declared, so the ID has to be assigned before the row is
	 * persisted.
	 */
	@Id
	private String requestId;

	private Integer status;

	private String requestingUserUsername;

	/**
	 * Start and end are kept apart, so a row that has started but not finished can have a null end
	 * time.
	 */
	private Date startTime;

	private Date endTime;

	public String getRequestId() {
		return requestId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getRequestingUserUsername() {
		return requestingUserUsername;
	}

	public void setRequestingUserUsername(String requestingUserUsername) {
		this.requestingUserUsername = requestingUserUsername;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}
