/*
 * JPA entity for one gateway request, listing the files it read and wrote, its status, who made
 * it, for which company and URL, and when it started and ended. The tests build rows by hand with
 * setters and read them back by ID, and they show that a later row can point to an earlier one
 * through the parent ID.
 */
package com.valrotra.authentication.model.validation;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.springframework.stereotype.Component;

/**
 * One row per gateway request; AbstractController keeps one instance as a bean and saves it at
 * every step of a request.
 */
@Entity
@Component
public class FileValidationRequest {

	/**
	 * The ID is assigned by the caller, not generated; the tests use
	 * ValidationReqUtil.generateReqID or Constants.RV_REQUEST_ID_PREFIX plus a number.
	 */
	@Id
	private String requestId;

	/**
	 * Links a derived request to an earlier one; FilingJobsTests expect a fact query's row to
	 * carry the queried request's ID here, and a revalidation's row to carry the first request of
	 * the chain.
	 */
	private String parentRequestId;

	/**
	 * Absolute file paths on disk; FilingJobsTests show that DataGridService reads the input path
	 * for report-viewer IDs and the output path for the others.
	 */
	private String inputFile;

	private String outputFile;

	/**
	 * Holds one of the Constants.STATUS_ values, such as STATUS_SUBMITED, STATUS_SUCCESS or
	 * STATUS_FAILED.
	 */
	private Integer status;

	private String requestingUserUsername;

	private String companyId;

	private String requestURL;

	private Date startTime;

	private Date endTime;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getParentRequestId() {
		return parentRequestId;
	}

	public void setParentRequestId(String parentRequestId) {
		this.parentRequestId = parentRequestId;
	}

	public String getInputFile() {
		return inputFile;
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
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

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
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
