/*
 * Generic service base that passes each entity or key call straight to an IJdbcBaseDao typed by
 * entity T and key K, returning its result unchanged.
 */
package com.dorlevo.framework.db.service;

import com.dorlevo.framework.db.dao.IJdbcBaseDao;

import java.util.List;

public abstract class BaseDbService<T, K> {
	
	private IJdbcBaseDao<T, K> jdbcBaseDao;

	
	/**
	 * The DAO field stays null here, since it is private and only the other constructor assigns
	 * it.
	 */
	public BaseDbService() {}
	
	public BaseDbService(IJdbcBaseDao<T, K> jdbcBaseDao) {
		super();
		this.jdbcBaseDao = jdbcBaseDao;
	}

	public T getById(K id) {
		return jdbcBaseDao.getById(id);
	}
	
	public int save(T entity) {
		return jdbcBaseDao.save(entity);
	}
	
	public int update(T entity) {
		return jdbcBaseDao.update(entity);
	}
	
	public int saveOrUpdate(T entity) {
		return jdbcBaseDao.saveOrUpdate(entity);
	}
	
	public int saveBatch(List<T> list) {
		return jdbcBaseDao.saveBatch(list);
	}
	
	public int deleteById(K id) {
		return jdbcBaseDao.deleteById(id);
	}
	
	public int delete(T entity) {
		return jdbcBaseDao.delete(entity);
	}

}
