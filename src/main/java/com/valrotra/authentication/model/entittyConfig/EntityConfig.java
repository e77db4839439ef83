/*
 * JPA entity for table entity_config, one row per entityName, with two argument strings stored as
 * plain columns and exposed through getters and setters.
 */
package com.valrotra.authentication.model.entittyConfig;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "entity_config")
public class EntityConfig {

	/**
	 * Primary key; EntityConfigRepo finds rows by this string.
	 */
	@Id
	@Column
	private String entityName;
	
	/**
	 * Returned unchanged by EntityConfigService when a row exists; without a row the service puts
	 * in its own default strings.
	 */
	@Column
	private String arguments;
	
	@Column
	private String reValidationArgs;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getReValidationArgs() {
		return reValidationArgs;
	}

	public void setReValidationArgs(String reValidationArgs) {
		this.reValidationArgs = reValidationArgs;
	}

}
