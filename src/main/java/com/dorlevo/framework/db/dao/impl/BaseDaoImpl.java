/*
 * Builds and runs SQL for one entity type by reflecting over that entity's private fields,
 * covering insert, update, delete, select, paging and table maintenance through the inherited JDBC
 * template. The constructor reads the entity class from the subclass's generic superclass. It
 * derives the table name and records @ID fields, and every statement builder then reads the shared
 * clazz, tableName and primaryKeys. Field names go through wrap, which turns camelCase into
 * snake_case and quotes them per driver. @Encrypt fields are wrapped in AES_ENCRYPT when written
 * or compared and in AES_DECRYPT in the select list. Paging methods build the select, count it as
 * a subquery, then append limit and offset.
 */
package com.dorlevo.framework.db.dao.impl;

import com.dorlevo.framework.db.PageResult;
import com.dorlevo.framework.db.dao.BaseDao;
import com.dorlevo.framework.db.jdbc.annotation.Encrypt;
import com.dorlevo.framework.db.jdbc.annotation.ID;
import com.dorlevo.framework.db.jdbc.annotation.Table;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * A concrete DAO must extend this class directly with a type argument, as in UserDao extends
 * BaseDaoImpl<User>, because the constructor casts the runtime class's generic superclass to
 * ParameterizedType.
 */
public abstract class BaseDaoImpl<T extends Serializable> extends DaoSupport implements BaseDao<T> {
	/**
	 * Inserted as a quoted SQL literal into every AES_ENCRYPT and AES_DECRYPT expression built
	 * here, so rows encrypted under one key value will not decrypt after it is changed.
	 */
	public static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	
	/**
	 * Resolved once in the constructor; drives the select column list, the order-by field check,
	 * the SQL Server copy column list and BeanPropertyRowMapper result mapping.
	 */
	protected Class<T> clazz;
	/**
	 * Holds the final unquoted name including any prefix; wrap is applied each time it is put into
	 * SQL.
	 */
	protected String tableName;
	protected List<String> primaryKeys = new ArrayList<String>();
	
	@SuppressWarnings("unchecked")
	public BaseDaoImpl() {
		// Passing null leaves the data source as DaoSupport already has it, since the other
		// constructor only sets one when it is non-null.
		this(null);
	}
	
	@SuppressWarnings("unchecked")
	public BaseDaoImpl(DataSource dataSource)
	{
		// 获取泛型的Class对象
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		// If the DAO is a subclass of a subclass, getGenericSuperclass returns a plain Class and
		// the cast above throws ClassCastException.
		this.clazz = (Class<T>) type.getActualTypeArguments()[0];
		// 获取表名
		Table table = clazz.getAnnotation(Table.class);
		// Example: @Table(name = "t_user") gives t_user, while a missing or empty name on class
		// UserInfo gives "userinfo", lowercased with no underscores, unlike column names.
		if (table != null && table.name() != null && !table.name().equals(""))
		{
			tableName = table.name();
		}
		else
		{
			tableName = clazz.getSimpleName().toLowerCase();
		}
		// 获取表前缀
		if (table != null && table.pre() != null && !table.pre().equals(""))
		{
			// The prefix goes in front of whichever name was chosen, e.g. pre "sys_" with name
			// "user" gives "sys_user".
			tableName = table.pre() + tableName;
		}
		for (Field field : clazz.getDeclaredFields()) {
			// 获取主键
			if (field.getModifiers() == Modifier.PRIVATE && field.isAnnotationPresent(ID.class)) {
				primaryKeys.add(field.getName());
			}
		}
		// Only an explicit data source replaces the current one.
		if(dataSource != null) {
			super.setCurrentDataSource(dataSource);
		}
	}
	
	/**
	 * BeanPropertySqlParameterSource resolves each :name placeholder from the model's bean
	 * property of that name, so each included field needs a readable property.
	 */
	@Override
	public int save(T model, String... fields) {
		// 1. 生成SQL语句
		StringBuffer sql = parseInsertSql(model, fields);
		// 2. 命名参数处理
		SqlParameterSource values = new BeanPropertySqlParameterSource(model);
		// 3. 执行
		return super.getJdbcTemplate().update(sql.toString(), values);
	}
	
	@Override
	public long saveReturnIncrementId(T model, String... fields) {
        // 1. 生成SQL语句
        StringBuffer sql = parseInsertSql(model, fields);
        // 2. 命名参数处理
        SqlParameterSource values = new BeanPropertySqlParameterSource(model);
        // 3. 执行
        KeyHolder keyHolder = new GeneratedKeyHolder();  
        // The key holder collects whatever keys the driver reports for the insert.
        super.getJdbcTemplate().update(sql.toString(), values, keyHolder);
        // Returns -1 when no generated key comes back, for example when the table has no
        // auto-increment column.
        if (keyHolder.getKey() == null) {  
            return -1; 
        } else {  
            return keyHolder.getKey().longValue();  
        }
    }
	
	@Override
	public int update(T model, String... fields) {
		// 1. 生成SQL语句
		StringBuffer sql = parseUpdateSql(model, fields);
		// 2. 命名参数处理
		SqlParameterSource values = new BeanPropertySqlParameterSource(model);
		// 3. 执行
		return super.getJdbcTemplate().update(sql.toString(), values);
	}
	
	/**
	 * An empty map is passed, so the statement runs exactly as written with no named parameters
	 * bound.
	 */
	@Override
	public int updateBySql(String sql) {
		// 1. 命名参数处理
		Map<String, Object> values = new HashMap<String, Object>();
		// 2. 执行
		return super.getJdbcTemplate().update(sql, values);
	}
	
	@Override
	public int updateBySql(String sql, Map<String, Object> values) {
		// 1. 执行
		return super.getJdbcTemplate().update(sql, values);
	}

	@Override
    public int deleteAll() {
        // 1. 生成SQL语句
        StringBuffer sql = new StringBuffer();
        // Removes every row through a plain delete, unlike reset, which truncates.
        sql.append("delete from ").append(wrap(tableName));
        // 2. 执行
        return super.getJdbcTemplate().getJdbcOperations().update(sql.toString());
    }

	@Override
	public int deleteByProperty(String field, Object value) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(wrap(tableName));
		// 2. 添加where(可结构性修改)
		sql.append(" where ").append(wrap(field)).append("=:").append(field);
		// 3. 命名参数处理(可结构性修改)
		SqlParameterSource values = new MapSqlParameterSource().addValue(field, value);
		// 4. 执行
		return super.getJdbcTemplate().update(sql.toString(), values);
	}

	@Override
	public int deleteByIds(Object... ids) {
		// Null or empty ids return 0 without touching the database.
		if (ids != null && ids.length > 0) {
			// 1. 生成SQL语句
			StringBuffer sql = parseDeleteSql(ids);
			// 2. 执行
			return super.getJdbcTemplate().getJdbcOperations().update(sql.toString(), ids);
		}
		return 0;
	}

	/**
	 * With no fields every private field becomes an equality condition, and one with a null value
	 * compares as = NULL, which matches no row.
	 */
	@Override
	public int delete(T model, String... fields) {
		// 1. 生成SQL语句
		StringBuffer sql = parseDeleteSql(model, fields);
		// 2. 命名参数处理
		SqlParameterSource values = new BeanPropertySqlParameterSource(model);
		// 3. 执行
		return super.getJdbcTemplate().update(sql.toString(), values);
	}
	
	@Override
	public int deleteBySql(String sql) {
		// 1. 命名参数处理
		Map<String, Object> values = new HashMap<String, Object>();
		// 2. 执行
		return super.getJdbcTemplate().update(sql, values);
	}

	@Override
	public int deleteBySql(String sql, Map<String, Object> values) {
		// 1. 执行
		return super.getJdbcTemplate().update(sql, values);
	}
	
	@Override
	public T getById(Object id) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append(getSelectPreSql());
		// 2. 添加where(可结构性修改)
		sql.append(" where ").append(wrap(primaryKeys.get(0))).append("=:id");
		// 3. 命名参数处理(可结构性修改)
		SqlParameterSource values = new MapSqlParameterSource().addValue("id", id);
		// 4. 执行
		List<T> list = super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
		// Zero rows give null, and more than one row throws, so callers get at most one entity.
		if (list == null || list.size() == 0)
			return null;
		if (list.size() > 1)
			throw new RuntimeException("数据库查询返回多个结果");
		return list.get(0);
	}
	
	@Override
	public T getByProperty(String field, Object value) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append(getSelectPreSql());
		// 2. 添加where(可结构性修改)
		sql.append(" where ").append(wrap(field)).append("=:").append(field);
		// 3. 命名参数处理(可结构性修改)
		SqlParameterSource values = new MapSqlParameterSource().addValue(field, value);
		// 4. 执行
		List<T> list = super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
		if (list == null || list.size() == 0)
			return null;
		if (list.size() > 1)
			throw new RuntimeException("数据库查询返回多个结果");
		return list.get(0);
	}
	
	@Override
	public T get(T model, String... fields) {
		// 1. 执行
		List<T> list = list(model, fields);
		if (list == null || list.size() == 0)
			return null;
		if (list.size() > 1)
			throw new RuntimeException("数据库查询返回多个结果");
		return list.get(0);
	}
	
	@Override
	public T getBySql(String sql, Map<String, Object> values) {
		// 1. 执行
		List<T> list = listBySql(sql, values);
		if (list == null || list.size() == 0)
			return null;
		if (list.size() > 1)
			throw new RuntimeException("数据库查询返回多个结果");
		return list.get(0);
	}
	
	@Override
	public List<T> listAll() {
		// Null ordering arguments make parseOrderbySql return an empty buffer, so no order by
		// clause is added.
		return listAll(null, null);
	}

	@Override
	public List<T> listAll(String orderby_key, String orderby_type) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append(getSelectPreSql());
		// 2. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 3.执行
		return super.getJdbcTemplate().query(sql.toString(), new BeanPropertyRowMapper<T>(clazz));
	}
	
	@Override
	public List<T> listByProperty(String field, Object value) {
		return listByProperty(null, null, field, value);
	}

	@Override
	public List<T> listByProperty(String orderby_key, String orderby_type, String field, Object value) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append(getSelectPreSql());
		// 2. 添加where(可结构性修改)
		sql.append("where ").append(wrap(field)).append("=:").append(field);
		// 3. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 4. 命名参数处理(可结构性修改)
		SqlParameterSource values = new MapSqlParameterSource().addValue(field, value);
		// 5.执行
		return super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
	}

	@Override
	public List<T> list(T model, String... fields) {
		return list(null, null, model, fields);
	}

	@Override
	public List<T> list(String orderby_key, String orderby_type, T model, String... fields) {
		// 1. 生成SQL语句
		StringBuffer sql = parseListSql(model, fields);
		// 2. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 3. 命名参数处理
		SqlParameterSource values = new BeanPropertySqlParameterSource(model);
		// 4.执行
		return super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
	}
	
	@Override
	public List<T> listBySql(String sql, Map<String, Object> values) {
		return listBySql(null, null, sql, values);
	}
	
	@Override
	public List<T> listBySql(String orderby_key, String orderby_type, String sql, Map<String, Object> values) {
		// 1. 添加orderby(可结构性修改)
		sql += parseOrderbySql(orderby_key, orderby_type).toString();
		// 2.执行
		return super.getJdbcTemplate().query(sql, new MapSqlParameterSource(values), new BeanPropertyRowMapper<T>(clazz));
	}
	
	@Override
	public PageResult<T> page(Integer pageNo, Integer pageSize) {
		return page(null, null, pageNo, pageSize);
	}
	
	@Override
	public PageResult<T> page(String orderby_key, String orderby_type, Integer pageNo, Integer pageSize) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append(getSelectPreSql());
		// 2. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 3. 执行total查询
		Integer total = parseTotal(sql);
		// 4. 添加limit(可结构性修改)
		sql.append(parseLimitSql(pageNo, pageSize));
		// 5.执行(可结构性修改)
		List<T> list = super.getJdbcTemplate().query(sql.toString(), new BeanPropertyRowMapper<T>(clazz));
		// 6. 组装PageResult(可结构性修改)
		return parsePageResult(list, pageNo, pageSize, total);
	}
	
	@Override
	public PageResult<T> pageByProperty(Integer pageNo, Integer pageSize, String field, Object value) {
		return pageByProperty(null, null, pageNo, pageSize, field, value);
	}
	
	@Override
	public PageResult<T> pageByProperty(String orderby_key, String orderby_type, Integer pageNo, Integer pageSize, String field, Object value) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		// This paging flow matches page(...) except for the single-property where clause and its
		// bound value.
		sql.append(getSelectPreSql());
		// 2. 添加where(可结构性修改)
		sql.append("where ").append(wrap(field)).append("=:").append(field);
		// 3. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 4. 命名参数处理
		SqlParameterSource values = new MapSqlParameterSource().addValue(field, value);
		// 5. 执行total查询
		Integer total = parseTotal(sql, values);
		// 6. 添加limit(可结构性修改)
		sql.append(parseLimitSql(pageNo, pageSize));
		// 7.执行(可结构性修改)
		List<T> list = super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
		// 8. 组装PageResult(可结构性修改)
		return parsePageResult(list, pageNo, pageSize, total);
	}
	
	@Override
	public PageResult<T> page(Integer pageNo, Integer pageSize, T model, String... fields){
		return page(null, null, pageNo, pageSize, model, fields);
	}
	
	@Override
	public PageResult<T> page(String orderby_key, String orderby_type, Integer pageNo, Integer pageSize, T model, String... fields) {
		// 1. 生成SQL语句
		StringBuffer sql = parseListSql(model, fields);
		// 2. 添加orderby(可结构性修改)
		sql.append(parseOrderbySql(orderby_key, orderby_type));
		// 3. 命名参数处理
		SqlParameterSource values = new BeanPropertySqlParameterSource(model);
		// 4. 执行total查询
		Integer total = parseTotal(sql, values);
		// 5. 添加limit(可结构性修改)
		sql.append(parseLimitSql(pageNo, pageSize));
		// 6.执行(可结构性修改)
		List<T> list = super.getJdbcTemplate().query(sql.toString(), values, new BeanPropertyRowMapper<T>(clazz));
		// 7. 组装PageResult(可结构性修改)
		return parsePageResult(list, pageNo, pageSize, total);
	}
	
	@Override
	public PageResult<T> pageBySql(Integer pageNo, Integer pageSize, String sql, Map<String, Object> values){
		return pageBySql(null, null, pageNo, pageSize, sql, values);
	}
	
	@Override
	public PageResult<T> pageBySql(String orderby_key, String orderby_type, Integer pageNo, Integer pageSize, String sql, Map<String, Object> values) {
		// 1. 生成SQL语句
		StringBuffer sqlBuffer = new StringBuffer(sql);
		// 2. 添加orderby(可结构性修改)
		sqlBuffer.append(parseOrderbySql(orderby_key, orderby_type));
		// 3. 命名参数处理
		SqlParameterSource valueParams = new MapSqlParameterSource(values);
		// 4. 执行total查询
		Integer total = parseTotal(sqlBuffer, valueParams);
		// 5. 添加limit(可结构性修改)
		sqlBuffer.append(parseLimitSql(pageNo, pageSize));
		// 6.执行(可结构性修改)
		List<T> list = super.getJdbcTemplate().query(sqlBuffer.toString(), valueParams, new BeanPropertyRowMapper<T>(clazz));
		// 7. 组装PageResult(可结构性修改)
		return parsePageResult(list, pageNo, pageSize, total);
	}
	
	// 以下为运维功能
	@Override
	public void lock() {
		// 1. 获取SQL语句
		StringBuffer sql = parseLockSql(tableName);
		// 2. 执行
		if (sql.length() > 0) {
			// Runs only when the driver produced a statement; other drivers make lock do nothing.
			super.getJdbcTemplate().getJdbcOperations().execute(sql.toString());
		}
	}
	
	@Override
	public void lock(String... extraTableNames) {
		// 1. 获取SQL语句
		StringBuffer sql = parseLockSql(tableName, extraTableNames);
		// 2. 执行
		if (sql.length() > 0) {
			super.getJdbcTemplate().getJdbcOperations().execute(sql.toString());
		}
	}
	
	@Override
	public int unlock() {
		// 1. 获取SQL语句
		StringBuffer sql = getUnlockSql();
		// 2. 执行
		if (sql.length() > 0) {
			// On SQL Server no statement is built, so 0 is returned without a database call.
			return super.getJdbcTemplate().getJdbcOperations().update(sql.toString());
		}
		return 0;
	}
	
	@Override
	public int copy(boolean onlyStructure) {
		Date date = Calendar.getInstance().getTime();
        // The suffix is 14 digits of local time to the second, so table user is copied to user
        // followed by those digits; two calls within the same second produce the same name.
        String suffix = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        return copy(onlyStructure, suffix);
	}
	
	@Override
	public int copy(boolean onlyStructure, String suffix) {
        // 1. 获取SQL语句
		StringBuffer sql = parseCopySql(onlyStructure, tableName + suffix);
		// 2. 执行
		if (sql.length() > 0) {
			// DDL runs through update, so the returned count is whatever the driver reports for
			// that statement.
			return super.getJdbcTemplate().getJdbcOperations().update(sql.toString());
		}
		return 0;
	}
	
	@Override
	public int copyData(String suffix) {
        // 1. 获取SQL语句
		StringBuffer sql = parseCopyDataSql(tableName + suffix);
		// 2. 执行
		if (sql.length() > 0) {
			return super.getJdbcTemplate().getJdbcOperations().update(sql.toString());
		}
		return 0;
	}
	
	@Override
	public int count() {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		// Counts all rows of the table with no filter.
		sql.append("select count(1) from ").append(wrap(tableName));
		// 2. 执行total查询
		return super.getJdbcTemplate().getJdbcOperations().queryForObject(sql.toString(), Integer.class);
	}
	
	@Override
	public int reset() {
		// 1. 获取SQL语句
		StringBuffer sql = getResetSql();
		// 2. 执行
		return super.getJdbcTemplate().getJdbcOperations().update(sql.toString());
	}
	
	// 以下为可选结构性修改的细节方法
	/**
	 * 生成insert语句
	 *
	 * @param fields 结果为真的指定字段，否则为全部字段
	 */
	public StringBuffer parseInsertSql(T model, String... fields) {
		// A non-empty fields array restricts the statement to those names; null or empty means
		// every exact-private field.
		boolean appointed = fields != null && fields.length > 0;
		List<String> fieldList;
		if (appointed) {
			fieldList = Arrays.asList(fields);
		} else {
			fieldList = new ArrayList<>();
		}
		StringBuffer columnSql = new StringBuffer();
		StringBuffer valueSql = new StringBuffer();
		// 2. 获取表字段
		// 3. 生成columnSql与valueSql
		int count = 0;
		// Reflects over the model's runtime class, which can differ from clazz if a subclass
		// instance is passed.
		for (Field field : model.getClass().getDeclaredFields()) {
			if (field.getModifiers() == Modifier.PRIVATE && ((appointed && fieldList.contains(field.getName())) || !appointed)) {
				// The post-increment puts a separator before every item except the first.
				if (count++ != 0) {
					columnSql.append(", ");
					valueSql.append(", ");
				}
				// 3.1 添加字段
				columnSql.append(wrap(field.getName()));
				// 3.2. 生成value
				if (field.isAnnotationPresent(Encrypt.class)) {
					// Example: an @Encrypt field phone becomes AES_ENCRYPT(:phone, '<key>') in the
					// values list, so the database encrypts the bound value.
					valueSql.append("AES_ENCRYPT(:").append(field.getName()).append(", '").append(AES_KEY).append("')");
				} else {
					valueSql.append(":").append(field.getName());
				}
			}
		}
		// 4. 生成insert的SQL语句
		StringBuffer sql = new StringBuffer();
		// 4.1. 生成insert的SQL语句前半部分
		sql.append("insert into ").append(wrap(tableName));
		// 4.2. 生成insert的SQL语句后半部分
		sql.append(" (").append(columnSql).append(") ");
		sql.append("values ");
		sql.append("(").append(valueSql).append(")");
		return sql;
	}
	
	/**
	 * 生成update语句
	 *
	 * @param fields 结果为真的指定字段，否则为全部字段
	 */
	public StringBuffer parseUpdateSql(T model, String... fields) {
		boolean appointed = fields != null && fields.length > 0;
		List<String> fieldList;
		if (appointed) {
			fieldList = Arrays.asList(fields);
		} else {
			fieldList = new ArrayList<>();
		}
		StringBuffer mainSql = new StringBuffer();
		StringBuffer whereSql = new StringBuffer();
		int mainCount = 0;
		int whereCount = 0;
		// 2. 生成mainSql与whereSql
		for (Field field : model.getClass().getDeclaredFields()) {
			if (field.getModifiers() == Modifier.PRIVATE) {
				// @ID fields always go into the where clause whatever the fields list says, joined
				// with and when the key is composite.
				if (field.isAnnotationPresent(ID.class)) {
					// 2.1 primaryKeys的字段在where语句
					if (whereCount++ != 0) {
						whereSql.append(" and ");
					}
					whereSql.append(wrap(field.getName())).append("=:").append(field.getName());
				} else {
					// 2.2 其他的字段在update语句
					if ((appointed && fieldList.contains(field.getName())) || !appointed) {
						if (mainCount++ != 0) {
							mainSql.append(", ");
						}
						mainSql.append(wrap(field.getName())).append("=");
						// 2.3 生成value
						if (field.isAnnotationPresent(Encrypt.class)) {
							mainSql.append("AES_ENCRYPT(:").append(field.getName()).append(", '").append(AES_KEY).append("')");
						} else {
							mainSql.append(":").append(field.getName());
						}
					}
				}
			}
		}
		// 2. 生成update的SQL语句
		StringBuffer sql = new StringBuffer();
		// 2.1 生成update的SQL语句前半部分
		sql.append("update ").append(wrap(tableName));
		// 2.2. 生成update的SQL语句后半部分
		sql.append(" set ").append(mainSql);
		// 2.3 添加where语句
		sql.append(" where ").append(whereSql);
		return sql;
	}

	/**
	 * 获取delete语句
	 */
	public StringBuffer parseDeleteSql(Object... ids) {
		// 1. 生成SQL语句
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(wrap(tableName));
		// 2. 添加where
		sql.append(" where ").append(wrap(primaryKeys.get(0)));
		// One id gives =?, and three give in (?,?,?), one marker per element for positional
		// binding.
		if (ids.length == 1) {
			sql.append("=?");
		} else {
			sql.append(" in (");
			for (int i = 0; i < ids.length; i++) {
				if(i != 0)
					sql.append(",");
				sql.append("?");
			}
			sql.append(")");
		}
		return sql;
	}
	
	/**
	 * 生成delete语句
	 *
	 * @param fields 结果为真的指定字段，否则为全部字段
	 */
	public StringBuffer parseDeleteSql(T model, String... fields) {
		boolean appointed = fields != null && fields.length > 0;
		List<String> fieldList;
		if (appointed) {
			fieldList = Arrays.asList(fields);
		} else {
			fieldList = new ArrayList<>();
		}
		StringBuffer whereSql = new StringBuffer();
		// 2. 生成whereSql
		int count = 0;
		for (Field field : model.getClass().getDeclaredFields()) {
			if (field.getModifiers() == Modifier.PRIVATE && ((appointed && fieldList.contains(field.getName())) || !appointed)) {
				if (count++ != 0) {
					whereSql.append(" and ");
				}
				// The parameter is passed through AES_ENCRYPT with the same key so it is compared
				// against the stored encrypted column.
				if (field.isAnnotationPresent(Encrypt.class)) {
					whereSql.append(wrap(field.getName())).append("=AES_ENCRYPT(:").append(field.getName()).append(", '").append(AES_KEY).append("')");
				} else {
					whereSql.append(wrap(field.getName())).append("=:").append(field.getName());
				}
			}
		}
		// 3. 生成delete的SQL语句
		StringBuffer sql = new StringBuffer();
		// 3.1. 生成delete的SQL语句前半部分
		sql.append("delete from ").append(wrap(tableName));
		// 3.2 添加where
		sql.append(" where ").append(whereSql);
		return sql;
	}
	
	/**
	 * 生成查询结果的SQL语句
	 *
	 * @param fields 结果为真的指定字段，否则为全部字段
	 */
	public StringBuffer parseResultSql(Class<T> clazz, String... fields) {
		boolean appointed = fields != null && fields.length > 0;
		List<String> fieldList;
		if (appointed) {
			fieldList = Arrays.asList(fields);
		} else {
			fieldList = new ArrayList<>();
		}
		StringBuffer sql = new StringBuffer();
		// 2. 生成sql语句
		int count = 0;
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getModifiers() == Modifier.PRIVATE && ((appointed && fieldList.contains(field.getName())) || !appointed)) {
				if (count++ != 0) {
					sql.append(", ");
				}
				if (field.isAnnotationPresent(Encrypt.class)) {
					// Encrypted columns are decrypted in the select list, so mapped entities
					// receive the decrypted value.
					sql.append("AES_DECRYPT(").append(wrap(field.getName())).append(", '").append(AES_KEY).append("') as ");
				} else {
					sql.append(wrap(field.getName())).append(" as ");
				}
				// The alias keeps the raw camelCase name, e.g. `user_name` as `userName`, so
				// BeanPropertyRowMapper maps the column to the matching property.
				sql.append(wrap(field.getName(), false));
			}
		}
		return sql;
	}

	/**
	 * 生成查询的SQL语句
	 *
	 * @param fields 结果为真的指定字段，否则为全部字段
	 */
	public StringBuffer parseListSql(T model, String... fields) {
		boolean appointed = fields != null && fields.length > 0;
		List<String> fieldList;
		if (appointed) {
			fieldList = Arrays.asList(fields);
		} else {
			fieldList = new ArrayList<>();
		}
		StringBuffer whereSql = new StringBuffer();
		// 2. 生成whereSql
		int count = 0;
		for (Field field : model.getClass().getDeclaredFields()) {
			if (field.getModifiers() == Modifier.PRIVATE && ((appointed && fieldList.contains(field.getName())) || !appointed)) {
				if (count++ != 0) {
					whereSql.append(" and ");
				}
				if (field.isAnnotationPresent(Encrypt.class)) {
					whereSql.append(wrap(field.getName())).append("=AES_ENCRYPT(:").append(field.getName()).append(", '").append(AES_KEY).append("')");
				} else {
					whereSql.append(wrap(field.getName())).append("=:").append(field.getName());
				}
			}
		}
		// 3. 生成查询的SQL语句
		StringBuffer sql = new StringBuffer();
		// 3.1. 生成查询的SQL语句前半部分
		sql.append(getSelectPreSql());
		// 3.2 添加where
		sql.append("where ").append(whereSql);
		return sql;
	}

	/**
	 * 生成排序的SQL语句(orderby)
	 */
	public StringBuffer parseOrderbySql(String orderby_key, String orderby_type) {
		StringBuffer sql = new StringBuffer("");
		if (!StringUtils.isEmpty(orderby_key) && !StringUtils.isEmpty(orderby_type)) {
			try {
				// Only names declared as fields of clazz are accepted; any other name throws
				// NoSuchFieldException, which is caught, leaving the buffer without an order by
				// clause.
				clazz.getDeclaredField(orderby_key);
				sql.append(" order by ").append(wrap(orderby_key));
				// Any type other than desc, compared case-insensitively, sorts ascending.
				if ("desc".equalsIgnoreCase(orderby_type)) {
					sql.append(" desc");
				} else {
					sql.append(" asc");
				}
			} catch (Exception e) {}
		}
		return sql;
	}
	
	/**
	 * 生成分页的字段限制的SQL语句(limit)
	 */
	public StringBuffer parseLimitSql(Integer pageNo, Integer pageSize) {
		StringBuffer sql = new StringBuffer();
		// Null page arguments default to page 1 with 10 rows, the same defaults parsePageResult
		// uses.
		if (pageNo == null) {
			pageNo = 1;
		}
		if (pageSize == null) {
			pageSize = 10;
		}
		sql.append(" limit ");
		sql.append(pageSize);
		sql.append(" offset ");
		// Example: pageNo 3 with pageSize 20 gives limit 20 offset 40.
		sql.append((pageNo - 1) * pageSize);
		return sql;
	}
	
	/**
	 * 生成查询总数的SQL语句(total)
	 */
	public Integer parseTotal(StringBuffer sql){
		// The derived table needs an alias for MySQL and SQL Server to accept it; the wrapped SQL
		// keeps any order by clause.
		StringBuffer totalSql = new StringBuffer().append("select count(1) from (").append(sql).append(") axax");
		// This overload binds no parameters, so the inner SQL must contain no named placeholders.
		return super.getJdbcTemplate().getJdbcOperations().queryForObject(totalSql.toString(), Integer.class);
	}
	
	/**
	 * 生成查询总数的SQL语句(total)
	 */
	public Integer parseTotal(StringBuffer sql, SqlParameterSource values){
		StringBuffer totalSql = new StringBuffer().append("select count(1) from (").append(sql).append(") axax");
		return super.getJdbcTemplate().queryForObject(totalSql.toString(), values, Integer.class);
	}

	/**
	 * 获取分页实体
	 */
	public PageResult<T> parsePageResult(List<T> list, Integer pageNo, Integer pageSize, Integer total) {
		// Applies the same defaults as parseLimitSql so the result reports the page that was
		// actually fetched.
		if (pageNo == null) {
			pageNo = 1;
		}
		if (pageSize == null) {
			pageSize = 10;
		}
		PageResult<T> pageResult = new PageResult<T>();
		pageResult.setList(list);
		pageResult.setPageNo(pageNo);
		pageResult.setPageSize(pageSize);
		// A null total is reported as 0.
		pageResult.setTotalCount(null == total ? 0 : total);
		return pageResult;
	}
	
	/**
	 * 获取查询实体的前半部分SQL语句(select)
	 */
	public StringBuffer getSelectPreSql() {
		StringBuffer sql = new StringBuffer();
		// Selects every exact-private field of clazz; the trailing space lets callers append where
		// or order by directly.
		sql.append("select ").append(parseResultSql(clazz)).append(" from ").append(wrap(tableName)).append(" ");
		return sql;
	}
	
	/**
	 * 生成锁表的语句
	 */
	public StringBuffer parseLockSql(String tableName, String... extraTableNames) {
		StringBuffer sql = new StringBuffer();
		// On MySQL every table gets a write lock in one statement, e.g. lock tables `a` write, `b`
		// write; SQL Server ignores extraTableNames, and other drivers get an empty buffer.
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			sql.append("lock tables ").append(wrap(tableName)).append(" write");
			if(extraTableNames != null){
				for (int i=0; i<extraTableNames.length; i++){
					sql.append(", ").append(wrap(extraTableNames[i])).append(" write");
				}
			}
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			sql.append("select top 1 * from ").append(wrap(tableName)).append(" with (TABLOCKX)");
		}
		return sql;
	}
	
	/**
	 * 生成解锁表的语句
	 */
	public StringBuffer getUnlockSql() {
		StringBuffer sql = new StringBuffer();
		// MySQL releases every table lock with one statement, while other drivers get an empty
		// buffer.
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			sql.append("unlock tables");
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			// SQL Server 无需解锁语句
		}
		return sql;
	}
	
	/**
	 * 生成复制表的语句
	 */
	public StringBuffer parseCopySql(boolean onlyStructure, String newTableName) {
		StringBuffer sql = new StringBuffer();
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			// On MySQL, create table ... select copies structure and rows; with onlyStructure, the
			// always-false 1=2 filter copies no rows.
			sql.append("create table ").append(wrap(newTableName)).append(" select * from ").append(tableName);
			if (onlyStructure) {
				sql.append(" where 1=2");
			}
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			// SQL Server uses select into for the same copy, again filtering out every row with
			// 1=2 when only structure is wanted.
			sql.append("select * into ").append(wrap(newTableName)).append(" from ").append(tableName);
			if (onlyStructure) {
				sql.append(" where 1=2");
			}
		}
		return sql;
	}
	
	/**
	 * 生成复制表数据的语句
	 */
	public StringBuffer parseCopyDataSql(String targetTableName) {
		StringBuffer sql = new StringBuffer();
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			sql.append(" insert into ").append(wrap(targetTableName));
			// Relies on the target having the same columns in the same order as the source.
			sql.append(" select * from ").append(tableName);
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			StringBuffer columnSql = new StringBuffer();
			int count = 0;
			// On SQL Server the column list comes from clazz's exact-private fields and serves
			// both as the insert target list and the select list.
			for (Field field : clazz.getDeclaredFields()) {
				if (field.getModifiers() == Modifier.PRIVATE ) {
					if (count++ != 0) {
						columnSql.append(", ");
					}
					// 添加字段
					columnSql.append(wrap(field.getName()));
				}
			}
			sql.append(" insert into ").append(wrap(targetTableName));
			sql.append(" (").append(columnSql).append(")");
			sql.append(" select ");
			sql.append(columnSql);
			sql.append(" from ").append(tableName);
		}
		return sql;
	}
	
	/**
	 * 生成重置表的语句
	 */
	public StringBuffer getResetSql() {
		StringBuffer sql = new StringBuffer();
		// Truncate removes all rows, unlike deleteAll, which runs a plain delete.
		sql.append("truncate table ").append(wrap(tableName));
		return sql;
	}

	/************************************************ wrap start */
	/**
	 * 生成like的SQL语句
	 */
	public StringBuffer parseLikeSql(String name) {
		StringBuffer sql = new StringBuffer();
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			// MySQL builds the pattern with concat('%', :name, '%'), so the bound value matches
			// anywhere in the column; drivers other than MySQL and SQL Server get an empty buffer.
			sql.append(wrap(name)).append(" like concat('%', :").append(name).append(", '%')");
		} else if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			sql.append(wrap(name)).append(" like '%' :").append(name).append(" '%'");
		}
		return sql;
	}
	
	/**
	 * 生成等于的SQL语句
	 */
	public StringBuffer parseEqualSql(String name) {
		StringBuffer sql = new StringBuffer();
		sql.append(wrap(name)).append("=:").append(name);
		return sql;
	}
	
	/**
	 * 字段(关键字)封装
	 */
	public String wrap(String name) {
		return wrap(name, true);
	}
	
	/**
	 * 字段(关键字)封装
	 */
	public String wrap(String name, boolean isNohump) {
		// Example for userName: MySQL gives `user_name`, SQL Server gives [user_name], and any
		// other driver gives user_name unquoted; isNohump false keeps the name as given.
		if ("com.mysql.jdbc.Driver".equals(super.getDriver())) {
			return "`" + (isNohump ? nohump(name) : name) + "`";
		} else if("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(super.getDriver())) {
			return "[" + (isNohump ? nohump(name) : name) + "]";
		} else{
			return isNohump ? nohump(name) : name;
		}
	}
	
	/**
	 * 字段驼峰转下划线
	 */
	public String nohump(String name) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Each uppercase letter becomes an underscore plus its lowercase form: "userName"
			// gives "user_name", "Name" gives "_name" and "userID" gives "user_i_d".
			if (Character.isUpperCase(c)) {
				result.append("_").append(Character.toLowerCase(c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
	/************************************************ wrap end */
}
