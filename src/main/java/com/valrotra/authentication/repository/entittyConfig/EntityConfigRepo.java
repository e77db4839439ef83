/*
 * Spring Data JPA repository for EntityConfig rows keyed by entityName, which EntityConfigService
 * reads by ID.
 */
package com.valrotra.authentication.repository.entittyConfig;

import com.valrotra.authentication.model.entittyConfig.EntityConfig;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EntityConfigRepo extends JpaRepository<EntityConfig, String> {
}
