package com.valrotra.authentication.model.projectConstants;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * One key/value row of the project_constant table, seeded by data.sql.
 */
@Entity
public class ProjectConstant {

	@Id
	private String id;

	private String constantKey;

	private String value;

	public String getConstantKey() {
		return constantKey;
	}

	public String getValue() {
		return value;
	}

}
