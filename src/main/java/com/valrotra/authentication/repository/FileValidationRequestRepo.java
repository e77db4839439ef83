/*
 * Spring Data JPA repository for FileValidationRequest rows keyed by String, used by
 * DataGridService and FileValidationRequestService for lookups and saves.
 */
package com.valrotra.authentication.repository;

import com.valrotra.authentication.model.validation.FileValidationRequest;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FileValidationRequestRepo extends JpaRepository<FileValidationRequest, String> {

}
