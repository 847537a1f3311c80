/*
 * Declares a DAO contract over one Serializable entity type: writes, deletes, single, list and
 * paged reads, locking, copying, counting and reset, plus methods that build SQL text. Many
 * operations take a varargs list of field names. Overloads add sortName and sortOrder, and the
 * pageNo and pageSize overloads return a PageResult. Every builder returns a StringBuffer, so its
 * pieces can be appended to one another.
 */
package com.dorlevo.framework.db.dao;

import com.dorlevo.framework.db.PageResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public abstract interface BaseDao<T extends Serializable>
{
  /**
   * save returns an int, while saveReturnIncrementId returns a long.
   */
  public abstract int save(T entity, String... fields);

  public abstract long saveReturnIncrementId(T entity, String... fields);

  public abstract int update(T entity, String... fields);

  /**
   * The params overloads take a map keyed by String name, not a positional list.
   */
  public abstract int updateBySql(String sql);

  public abstract int updateBySql(String sql, Map<String, Object> params);

  public abstract int deleteAll();

  public abstract int deleteByProperty(String propertyName, Object propertyValue);

  public abstract int deleteByIds(Object... ids);

  public abstract int delete(T entity, String... fields);

  public abstract int deleteBySql(String sql);

  public abstract int deleteBySql(String sql, Map<String, Object> params);

  /**
   * getById takes an untyped Object id, and deleteByIds takes any number of such ids.
   */
  public abstract T getById(Object id);

  public abstract T getByProperty(String propertyName, Object propertyValue);

  public abstract T get(T entity, String... fields);

  public abstract T getBySql(String sql, Map<String, Object> params);

  public abstract List<T> listAll();

  /**
   * The sortName and sortOrder pair comes before the other arguments in every sorted overload
   * here.
   */
  public abstract List<T> listAll(String sortName, String sortOrder);

  public abstract List<T> listByProperty(String propertyName, Object propertyValue);

  public abstract List<T> listByProperty(String sortName, String sortOrder, String propertyName, Object propertyValue);

  public abstract List<T> list(T entity, String... fields);

  public abstract List<T> list(String sortName, String sortOrder, T entity, String... fields);

  public abstract List<T> listBySql(String sql, Map<String, Object> params);

  public abstract List<T> listBySql(String sortName, String sortOrder, String sql, Map<String, Object> params);

  /**
   * pageNo and pageSize are boxed Integer, so a caller can pass null.
   */
  public abstract PageResult<T> page(Integer pageNo, Integer pageSize);

  public abstract PageResult<T> page(String sortName, String sortOrder, Integer pageNo, Integer pageSize);

  public abstract PageResult<T> pageByProperty(Integer pageNo, Integer pageSize, String propertyName, Object propertyValue);

  public abstract PageResult<T> pageByProperty(String sortName, String sortOrder, Integer pageNo, Integer pageSize, String propertyName, Object propertyValue);

  public abstract PageResult<T> page(Integer pageNo, Integer pageSize, T entity, String... fields);

  public abstract PageResult<T> page(String sortName, String sortOrder, Integer pageNo, Integer pageSize, T entity, String... fields);

  public abstract PageResult<T> pageBySql(Integer pageNo, Integer pageSize, String sql, Map<String, Object> params);

  public abstract PageResult<T> pageBySql(String sortName, String sortOrder, Integer pageNo, Integer pageSize, String sql, Map<String, Object> params);

  /**
   * lock has a no-argument form and a varargs form taking extra table names; it returns nothing,
   * while unlock returns an int.
   */
  public abstract void lock();

  public abstract void lock(String... extraTableNames);

  public abstract int unlock();

  /**
   * The suffix overloads and copyData take a suffix, whereas parseCopySql and parseCopyDataSql
   * take whole table names.
   */
  public abstract int copy(boolean onlyStructure);

  public abstract int copy(boolean onlyStructure, String suffix);

  public abstract int copyData(String suffix);

  public abstract int count();

  public abstract int reset();

  /**
   * The builders from here on return StringBuffer rather than executing anything or returning a
   * count.
   */
  public abstract StringBuffer parseInsertSql(T entity, String... fields);

  public abstract StringBuffer parseUpdateSql(T entity, String... fields);

  public abstract StringBuffer parseDeleteSql(Object... ids);

  public abstract StringBuffer parseDeleteSql(T entity, String... fields);

  /**
   * parseResultSql takes the entity Class rather than an instance, unlike the other parse methods.
   */
  public abstract StringBuffer parseResultSql(Class<T> entityClass, String... fields);

  public abstract StringBuffer parseListSql(T entity, String... fields);

  public abstract StringBuffer parseOrderbySql(String sortName, String sortOrder);

  public abstract StringBuffer parseLimitSql(Integer pageNo, Integer pageSize);

  /**
   * The built SQL is passed in as a StringBuffer; the second form adds bound values as a Spring
   * SqlParameterSource.
   */
  public abstract Integer parseTotal(StringBuffer sql);

  public abstract Integer parseTotal(StringBuffer sql, SqlParameterSource paramSource);

  /**
   * Takes a list that has already been fetched, together with the paging numbers and a total, and
   * returns the PageResult that the page methods hand back.
   */
  public abstract PageResult<T> parsePageResult(List<T> list, Integer pageNo, Integer pageSize, Integer total);

  public abstract StringBuffer getSelectPreSql();

  /**
   * Takes the main table name first and then any extra names, the same varargs shape that lock
   * accepts.
   */
  public abstract StringBuffer parseLockSql(String tableName, String... extraTableNames);

  public abstract StringBuffer getUnlockSql();

  public abstract StringBuffer parseCopySql(boolean onlyStructure, String newTableName);

  public abstract StringBuffer parseCopyDataSql(String targetTableName);

  public abstract StringBuffer getResetSql();

  /**
   * parseLikeSql and parseEqualSql each take a single name and return a StringBuffer piece.
   */
  public abstract StringBuffer parseLikeSql(String name);

  public abstract StringBuffer parseEqualSql(String name);

  /**
   * With isNohump set, camelCase is turned into snake_case before wrapping.
   */
  public abstract String wrap(String name);

  /**
   * The one-argument wrap does not let the caller choose isNohump.
   */
  public abstract String wrap(String name, boolean isNohump);

  public abstract String nohump(String name);
}
