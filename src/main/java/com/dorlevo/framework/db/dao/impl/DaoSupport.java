/*
 * Gives DAO subclasses a lazily built NamedParameterJdbcTemplate. It is built on the first
 * getJdbcTemplate call, from currentDataSource if that is set and otherwise from the autowired
 * default, and is then cached. For that reason setCurrentDataSource has effect only before the
 * first call.
 */
package com.dorlevo.framework.db.dao.impl;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public abstract class DaoSupport
{

	@Autowired
	private DataSource defaultDataSource;

	private DataSource currentDataSource;

	private  NamedParameterJdbcTemplate  jdbcTemplate;

	public DaoSupport()
	{

	}

	public void setCurrentDataSource(DataSource currentDataSource) {
		this.currentDataSource = currentDataSource;
	}

	public NamedParameterJdbcTemplate getJdbcTemplate() {

		// Once the template is cached, later calls reuse it even if currentDataSource changes.
		if(jdbcTemplate == null) {
			if (currentDataSource != null) {
				jdbcTemplate = new NamedParameterJdbcTemplate(currentDataSource);
			} else {
				jdbcTemplate = new NamedParameterJdbcTemplate(defaultDataSource);
			}
		}
		return jdbcTemplate;
	}

	public String getDriver()
	{
		// Returns a fixed MySQL driver class name, whichever data source is in use.
		return "com.mysql.jdbc.Driver";
	}
}
