/*
 * Supplies the EntityConfig for an entity name and falls back to built-in argument strings when no
 * row is stored.
 */
package com.valrotra.authentication.service.entittyConfig;

import com.valrotra.authentication.model.entittyConfig.EntityConfig;
import com.valrotra.authentication.repository.entittyConfig.EntityConfigRepo;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityConfigService {
	
	@Autowired
	private EntityConfigRepo entityConfigRepo;
	
	/**
	 * Never returns null. A missing row gives a new EntityConfig that is not saved and whose
	 * entityName stays null.
	 */
	public EntityConfig findById(String id) {
		EntityConfig ec = null;
		Optional<EntityConfig> optEntityConfig = entityConfigRepo.findById(id);
		if (optEntityConfig.isPresent()) {
			ec = optEntityConfig.get();
		} else {
			ec = new EntityConfig();
			ec.setArguments("-sp IXBRL,XBRL,DIMENSION,FORMULA -X");
			ec.setReValidationArgs("-sp XBRL,DIMENSION,FORMULA -x");
		}
		return ec;
	}
}
