/*
 * Spring Data JPA repository for ProjectConstant rows keyed by String, offering only the inherited
 * CRUD, paging and sorting methods.
 */
package com.valrotra.authentication.repository.projectConstants;

import com.valrotra.authentication.model.projectConstants.ProjectConstant;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjectConstantRepo extends JpaRepository<ProjectConstant, String> {
		
}
