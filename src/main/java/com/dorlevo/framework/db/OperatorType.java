package com.dorlevo.framework.db;

/**
 * The SQL word that joins the where conditions of updateBatch.
 */
public enum OperatorType {
	AND("and"),
	OR("or");

	private String value;

	OperatorType(String value){
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
