/*
 * Declares a JDBC DAO contract over entity type T with key type K. Reads come in layered
 * overloads: the fullest takes a target Class E and a Map<String,String> fieldMap, the same shape
 * FieldUtil.getFieldMaping builds. A shorter form drops fieldMap, and the shortest also drops the
 * class and returns T. Rows are selected by one property, by a conditions map, or by raw SQL with
 * an optional List<Object> of params, and the SQL forms can also page into a PageResult.
 */
package com.dorlevo.framework.db.dao;

import com.dorlevo.framework.db.OperatorType;
import com.dorlevo.framework.db.PageResult;

import java.util.List;
import java.util.Map;

public abstract interface IJdbcBaseDao<T,K>
{
	public abstract int save(T entity);

	/**
	 * Returns a boxed Long, unlike the int results of the other writes.
	 */
	public abstract Long saveWithIncrementId(T entity);
	
	public abstract int saveOrUpdate(T entity);
	
	/**
	 * Takes the whole list in one call and returns one int for the batch.
	 */
	public abstract int saveBatch(List<T> entities);
	
	public abstract int update(T entity);

	/**
	 * fields lists the properties to update; the others are left out of the update.
	 */
	public abstract int update(T entity, List<String> fields);

	/**
	 * conditions and values are both maps of property name to value. operatorType joins the
	 * conditions.
	 */
	public abstract int updateBatch(Map<String,Object> conditions, OperatorType operatorType, Map<String,Object> values);

	public abstract int deleteById(K id);

	public abstract int delete(T entity);

	/**
	 * Fullest getById form; the next two drop fieldMap and then the target class, and the last
	 * returns T.
	 */
	public abstract <E> E getById(K id, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> E getById(K id, Class<E> clazz);
	
	public abstract T getById(K id);

	/**
	 * findAll follows the same ladder, and every level has forms with and without sortName and
	 * sortOrder.
	 */
	public abstract <E> List<E> findAll(String sortName, String sortOrder,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> List<E> findAll(Class<E> clazz);
	
	public abstract <E> List<E> findAll(String sortName, String sortOrder,Class<E> clazz);
	
	public abstract List<T> findAll();

	public abstract List<T> findAll(String sortName,String sortOrder);

	/**
	 * Takes the property name and value first, with the sort pair after them.
	 */
	public abstract <E> List<E> findByProperty(String propertyName, Object propertyValue, String sortName, String sortOrder,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> List<E> findByProperty(String propertyName, Object propertyValue, Class<E> clazz);

	public abstract List<T> findByProperty(String propertyName, Object propertyValue);

	public abstract <E> List<E> findByProperty(String propertyName, Object propertyValue, String sortName, String sortOrder,Class<E> clazz);

	public abstract List<T> findByProperty(String propertyName, Object propertyValue, String sortName, String sortOrder);

	public abstract <E> E findUniqueByProperty(String propertyName,Object propertyValue,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> E findUniqueByProperty(String propertyName,Object propertyValue,Class<E> clazz);
	
	public abstract T findUniqueByProperty(String propertyName,Object propertyValue);
	
	/**
	 * conditions has the same property-to-value shape as in updateBatch, but these finds take no
	 * OperatorType.
	 */
	public abstract <E> List<E> findByProperties(Map<String, Object> conditions, String sortName, String sortOrder, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> List<E> findByProperties(Map<String, Object> conditions, String sortName, String sortOrder, Class<E> clazz);

	public abstract List<T> findByProperties(Map<String, Object> conditions, String sortName, String sortOrder);

	public abstract <E> List<E> findByProperties(Map<String, Object> conditions, Class<E> clazz);
	
	public abstract List<T> findByProperties(Map<String, Object> conditions);

	public abstract <E> E findUniqueByProperties(Map<String, Object> conditions,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> E findUniqueByProperties(Map<String, Object> conditions,Class<E> clazz);
	
	public abstract T findUniqueByProperties(Map<String, Object> conditions);

	public abstract <E> List<E> findBySql(String sql, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> List<E> findBySql(String sql, Class<E> clazz);
	
	public abstract List<T> findBySql(String sql);

	/**
	 * Here params is an ordered List<Object>, not the name-keyed map that BaseDao uses.
	 */
	public abstract <E> List<E> findBySql(String sql, List<Object> params, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> List<E> findBySql(String sql, List<Object> params, Class<E> clazz);
	
	public abstract List<T> findBySql(String sql, List<Object> params);
	
	/**
	 * The paged forms take primitive int pageNo and pageSize, so unlike BaseDao's Integer
	 * arguments they cannot be null.
	 */
	public abstract <E> PageResult<E> findBySql(String sql, int pageNo, int pageSize, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> PageResult<E> findBySql(String sql, int pageNo, int pageSize, Class<E> clazz);
	
	public abstract PageResult<T> findBySql(String sql, int pageNo, int pageSize);

	public abstract <E> PageResult<E> findBySql(String sql, List<Object> params, int pageNo, int pageSize, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> PageResult<E> findBySql(String sql, List<Object> params, int pageNo, int pageSize, Class<E> clazz);
	
	public abstract PageResult<T> findBySql(String sql, List<Object> params, int pageNo, int pageSize);

	/**
	 * In these forms the sort pair comes after the paging numbers.
	 */
	public abstract <E> PageResult<E> findBySql(String sql, int pageNo, int pageSize, String sortName, String sortOrder,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> PageResult<E> findBySql(String sql, int pageNo, int pageSize, String sortName, String sortOrder,Class<E> clazz);
	
	public abstract PageResult<T> findBySql(String sql, int pageNo, int pageSize, String sortName, String sortOrder);

	public abstract <E> PageResult<E> findBySql(String sql, List<Object> params, int pageNo, int pageSize, String sortName, String sortOrder,Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> PageResult<E> findBySql(String sql, List<Object> params, int pageNo, int pageSize, String sortName, String sortOrder,Class<E> clazz);
	
	public abstract PageResult<T> findBySql(String sql, List<Object> params, int pageNo, int pageSize, String sortName, String sortOrder);
	
	/**
	 * Takes the same sql and params pair as the paged findBySql forms and returns a plain int.
	 */
	public abstract int countBySql(String sql, List<Object> params);

	/**
	 * Returns each row as a Map<String,Object>, with no target class or fieldMap.
	 */
	public abstract PageResult<Map<String, Object>> findPageBySql(String sql, List<Object> params, int pageNo, int pageSize);

	/**
	 * findOne has the same overload ladder as findUnique, for one property and for a conditions
	 * map.
	 */
	public abstract <E> E findOneByProperty(String propertyName, Object propertyValue, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> E findOneByProperty(String propertyName, Object propertyValue, Class<E> clazz);
	
	public abstract T findOneByProperty(String propertyName, Object propertyValue);
	
	public abstract <E> E findOneByProperties(Map<String, Object> conditions, Class<E> clazz, Map<String, String> fieldMap);

	public abstract <E> E findOneByProperties(Map<String, Object> conditions, Class<E> clazz);

	public abstract T findOneByProperties(Map<String, Object> conditions);
}
