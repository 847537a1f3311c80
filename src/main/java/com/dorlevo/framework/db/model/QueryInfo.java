package com.dorlevo.framework.db.model;

import java.util.List;

/**
 * A prepared SQL string with its positional parameter values, in placeholder order.
 */
public class QueryInfo {

	private String sql;

	private List<Object> values;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object> getValues() {
		return values;
	}

	public void setValues(List<Object> values) {
		this.values = values;
	}
}
