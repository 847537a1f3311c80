/*
 * Generic JDBC data-access base: a concrete subclass fixes the entity type T and key type K, and
 * gets ready-made insert, update, delete, lookup and paged queries for that entity's table. The
 * constructor uses reflection and annotations to work out the table name, primary key and
 * property-to-column map. After Spring injection, the @PostConstruct method picks which
 * JdbcTemplate to use, so no query method works before that step has run. Every statement is built
 * as text with backtick-quoted identifiers and `?` placeholders. Entity values are read through
 * getters, and rows come back through GcloudBeanPropertyRowMapper; paging appends a MySQL-style
 * `limit start,size` and counts rows through a wrapped subquery.
 */
package com.dorlevo.framework.db.dao.impl;

import com.dorlevo.framework.db.FieldUtil;
import com.dorlevo.framework.db.OperatorType;
import com.dorlevo.framework.db.PageResult;
import com.dorlevo.framework.db.dao.IJdbcBaseDao;
import com.dorlevo.framework.db.jdbc.JdbcTemplateConfig;
import com.dorlevo.framework.db.jdbc.annotation.Jdbc;
import com.dorlevo.framework.db.jdbc.annotation.Table;
import com.dorlevo.framework.db.jdbc.annotation.TableField;
import com.dorlevo.framework.db.model.QueryInfo;
import com.dorlevo.framework.db.rowmapper.GcloudBeanPropertyRowMapper;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.PatternMatchUtils;

/**
 * T is the entity class mapped to one table and K is the type of its primary key. The runtime
 * class's direct superclass must be this type with concrete type arguments, because the
 * constructor reads T from getGenericSuperclass.
 */
public abstract class JdbcBaseDaoImpl<T, K> implements IJdbcBaseDao<T, K>
{

	
	/**
	 * Stays null until iniJdbcTemplate runs; every query and update in this class goes through it.
	 */
	protected JdbcTemplate jdbcTemplate;

    /**
     * Used only to look up JdbcTemplate and JdbcTemplateConfig beans when the template is chosen.
     */
    @Autowired
    private ApplicationContext context;

	/** 实体具体类 */
	private Class<T> entityClass;
	
	/** 表名 */
   private String tablename;

	/** 主键字段 */
	private String pkname;
	
	/**
	 * Keyed by Java field name with column names as values, as getPrivateFieldNameAndValue reads
	 * it. getTableField falls back to the key itself when an entry is missing, and the row mapper
	 * receives it for queries that return T.
	 */
	private Map<String, String> fieldMaping;
	
	/**
	 * Alias given to the derived table in totalCount; MySQL, among others, rejects a subquery in
	 * FROM that has no alias.
	 */
	private static String TEMP_ALAIS = "axax";

    public JdbcBaseDaoImpl() {
        // Index 0 is T. A subclass that extends a concrete DAO without redeclaring type arguments
        // gets a Class here rather than a ParameterizedType, and the cast throws.
        entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Table table = entityClass.getAnnotation(Table.class);
        if (table != null && StringUtils.isNotBlank(table.name()))
        {
            tablename = table.name();
        }
        else
        {
            tablename = entityClass.getSimpleName().toLowerCase();
        }

        // The prefix applies both to a name given in the annotation and to one derived from the
        // class name.
        if (table != null && StringUtils.isNotBlank(table.pre()))
        {
            tablename = table.pre() + tablename;
        }

        pkname = FieldUtil.getPkcol(entityClass);
        fieldMaping = FieldUtil.getFieldMaping(entityClass);
        // This check comes after both lookups so that the message can name the resolved table.
        if (StringUtils.isBlank(pkname)){
            throw new RuntimeException("表"+tablename+"的主键未设置");
        }
    }

    @PostConstruct
    public void iniJdbcTemplate(){
        Jdbc daoJdbc = getClass().getAnnotation(Jdbc.class);
        Table table = entityClass.getAnnotation(Table.class);
        String tableJdbc = table == null ? null : table.jdbc();
        JdbcTemplateConfig jdbcTemplateConfig = null;
        // JdbcTemplateConfig is optional; if no such bean exists the exception is swallowed and
        // selection falls through to the default template.
        try {
            jdbcTemplateConfig = context.getBean(JdbcTemplateConfig.class);
        }catch (NoSuchBeanDefinitionException ex){
        }
        Map<String, List<String>> jdbcConfig = jdbcTemplateConfig == null ? null : jdbcTemplateConfig.getConfig();
        if (daoJdbc != null && daoJdbc.value() != null && !"".equals(daoJdbc.value())){
            jdbcTemplate = (JdbcTemplate) context.getBean(daoJdbc.value());
        }else if (tableJdbc != null && !"".equals(tableJdbc)){
            jdbcTemplate = (JdbcTemplate) context.getBean(tableJdbc);
        }else if (jdbcConfig != null && jdbcConfig.size() > 0){
            // Each entry maps a bean name to class-name patterns. Iteration order decides which
            // entry wins when several match, and the loop stops at the first hit.
            for (Map.Entry<String, List<String>> config : jdbcConfig.entrySet()){
                List<String> patternPath = config.getValue();
                if (patternPath != null && patternPath.size() > 0){
                    // Returns true if any pattern matches, with `*` as wildcard; for example
                    // "com.dorlevo.order.*" matches "com.dorlevo.order.OrderDao".
                    boolean isInPath = PatternMatchUtils.simpleMatch(patternPath.toArray(new String[0]), this.getClass().getName());
                    if (isInPath){
                        jdbcTemplate = (JdbcTemplate) context.getBean(config.getKey());
                        break;
                    }
                }
            }
        }

        // Lookup by type throws when there is no JdbcTemplate bean or more than one, so startup
        // fails in those cases instead of leaving the field null.
        if (jdbcTemplate == null){
            jdbcTemplate = context.getBean(JdbcTemplate.class);
        }
        if (jdbcTemplate == null){
            throw new RuntimeException("表"+tablename+"对应的数据库没有找到");
        }


    }

	@Override
	public int save(T entity) {
		return this.saveEntity(tablename, entity);
	}

    /**
     * Builds the same column list and placeholders as saveEntity, but runs through a
     * PreparedStatementCreator and a KeyHolder so the generated key can be read back. Returns -1
     * when the table name is blank, obj is null, the entity has no persisted properties, or the
     * driver reports no key.
     */
    @Override
    public Long saveWithIncrementId(T obj) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        if (StringUtils.isBlank(tablename) || obj == null) {
            return -1L;
        }
        Map<String, Object> nameMapValue = getPrivateFieldNameAndValue(obj);
        if(nameMapValue == null || nameMapValue.size() <= 0) {
            return -1L;
        }
        StringBuffer nameBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();
        final List<Object> parameterValues = new ArrayList<>();
        Iterator<String> iterator = nameMapValue.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Object value = nameMapValue.get(name);
            // Keys are already column names. Because the map is insertion-ordered, column i,
            // placeholder i and parameter i stay aligned.
            nameBuffer.append(wrap(name) + ",");
            valueBuffer.append("?,");
            parameterValues.add(value);
        }
        // The map was checked to be non-empty, so each buffer ends with exactly one comma to
        // remove.
        nameBuffer.deleteCharAt(nameBuffer.length() - 1);
        valueBuffer.deleteCharAt(valueBuffer.length() - 1);

        final String prepSql = "insert into " + wrap(tablename) + "(" + nameBuffer.toString() + ") values(" + valueBuffer.toString() + ")";

        jdbcTemplate.update(new PreparedStatementCreator() {
            @Override
            public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
                PreparedStatement ps = conn.prepareStatement(prepSql, new String[]{"object_id"});
                ps.close();
                // This is the statement actually executed; RETURN_GENERATED_KEYS makes the driver
                // hand the auto-increment value back into keyHolder.
                ps = conn.prepareStatement(prepSql, Statement.RETURN_GENERATED_KEYS);
                for (int i = 0; i < parameterValues.size(); i++) {
                    ps.setObject(i + 1, parameterValues.get(i));
                }
                return ps;
            }
        }, keyHolder);
        if (keyHolder.getKey() == null) {
            return -1L;
        }
        // The key arrives as some Number type; converting through its string form yields a Long
        // whatever that type is, e.g. BigInteger 42 becomes "42" and then 42L.
        return Long.parseLong(String.valueOf(keyHolder.getKey()));
    }

    /**
     * Decides between update and insert by checking for a row with this primary key. If reading
     * the key field fails, the error is printed and the key stays null. A `=?` comparison against
     * NULL matches no row in SQL, so that case falls through to an insert.
     */
    @Override
    public int saveOrUpdate(T entity) {
        Object pkvalue = null;
        try
        {
            // The key is found as a declared field named pkname on the entity's runtime class; a
            // key declared in a superclass is not found here and ends up in the catch.
            Field field = entity.getClass().getDeclaredField(pkname);
            boolean previous = field.isAccessible();
            field.setAccessible(true);
            pkvalue = field.get(entity);
            // Restores the field's original accessibility after the read.
            field.setAccessible(previous);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final List<Object> parameterValues = new ArrayList<>();
        parameterValues.add(pkvalue);

        // pkname goes through the column mapping and backtick quoting before it is used in the
        // WHERE clause.
        String prepSql = "select * from " + wrap(tablename) + " where " + this.getWrapTableField(pkname) + "=?";

        List<Map<String, Object>> list = jdbcTemplate.queryForList(prepSql, parameterValues.toArray());

        if (list != null && list.size() > 0)
        {
            return this.updateEntity(tablename, entity, pkname);
        }
        else
        {
            return this.saveEntity(tablename, entity);
        }
    }

    /**
     * The column names are used only to return 0 early; the actual columns come from
     * SimpleJdbcInsert, which reads the table's metadata and takes each map value by column name.
     * The result is the number of maps sent in the batch, not a count of affected rows.
     */
    @Override
    public int saveBatch(List<T> list) {
        int count = 0;
        if (StringUtils.isBlank(tablename) || list == null || list.size() == 0)
        {
            return count;
        }
        
        List<String> columnNames = this.getPrivateFieldNames(list.get(0).getClass());
        if (columnNames == null || columnNames.size() == 0)
        {
            return count;
        }
        
        SimpleJdbcInsert insertActor = new SimpleJdbcInsert(jdbcTemplate);
        // Null elements and elements with no persisted properties are dropped, so the batch can be
        // shorter than the input list.
        List<Map<String,Object>> batch = this.createBatch(list);
        insertActor.setTableName(tablename.toLowerCase());
        int[] result = insertActor.executeBatch(batch.toArray(new Map[]{}));
        return result.length;
    }

    @Override
    public int update(T entity) {
        return this.updateEntity(tablename, entity, pkname);
    }

    @Override
    public int update(T entity, List<String> fields) {
        return this.updateMinEntity(tablename, entity, fields, pkname);
    }

    /**
     * Builds `update t set a=?,b=? where ...`, with every where entry tested for equality and the
     * conditions joined by oper's text. Returns 0 without touching the database when setValue is
     * empty. An empty whereValue adds no WHERE clause at all, so every row in the table is
     * updated.
     */
    @Override
    public int updateBatch(Map<String, Object> whereValue, OperatorType oper,
                           Map<String, Object> setValue) {
        int count = 0;
        if (StringUtils.isBlank(tablename) || whereValue == null || setValue == null
                || StringUtils.isBlank(pkname))
        {
            return count;
        }

        if (setValue.size() > 0)
        {

            StringBuffer nameBuffer = new StringBuffer();


            final List<Object> parameterValues = new ArrayList<>();

            Iterator<String> iterator = setValue.keySet().iterator();
            while (iterator.hasNext())
            {

                String name = iterator.next();
                Object value = setValue.get(name);
                nameBuffer.append(this.getWrapTableField(name) + "=?,");

                // Set values are collected first and where values after them, in the same order as
                // their placeholders appear in the SQL.
                parameterValues.add(value);
            }

            nameBuffer.deleteCharAt(nameBuffer.length() - 1);

            String prepSql = "update " + wrap(tablename) + " set " + nameBuffer.toString();

            if (whereValue.size() > 0)
            {
                nameBuffer = new StringBuffer();
 
                iterator = whereValue.keySet().iterator();
                while (iterator.hasNext())
                {

                    String name = iterator.next();
                    Object value = whereValue.get(name);

                    nameBuffer.append(this.getWrapTableField(name));
                    nameBuffer.append(" = ? ");
                    // The operator text goes after every condition, including the last one; that
                    // trailing copy is cut off below by length.
                    nameBuffer.append(oper.getValue());

                    parameterValues.add(value);
                }

                // For example, with where keys status and type and an operator whose text is
                // "and", the buffer `status` = ? and`type` = ? and loses its last three
                // characters.
                prepSql = prepSql + " where "
                        + nameBuffer.substring(0, nameBuffer.length() - oper.getValue().length());
            }

            count = jdbcTemplate.update(prepSql, parameterValues.toArray());
        }

        return count;

    }

    @Override
    public int deleteById(K id) {
        return this.deleteEntityById(tablename, pkname, id);
    }

    /**
     * Reads the key from a field on entityClass rather than the runtime class. Returns 0 without
     * running SQL when the key is null or cannot be read.
     */
    @Override
    public int delete(T entity) {
        Object pkvalue = null;
        try
        {
            Field field = entityClass.getDeclaredField(pkname);
            boolean previous = field.isAccessible();
            field.setAccessible(true);
            pkvalue = field.get(entity);
            field.setAccessible(previous);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (pkvalue != null)
        {
            return this.deleteEntityById(tablename, pkname, pkvalue);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the first mapped row, or null when nothing matches. fieldMap goes to the row mapper
     * unchanged, and the overloads for arbitrary classes pass null.
     */
    @Override
    public <E> E getById(K id, Class<E> clazz, Map<String, String> fieldMap) {
        String prepSql = "select * from " + wrap(tablename) + " where " + this.getWrapTableField(pkname)
                + "=?";

        final List<Object> parameterValues = new ArrayList<>();
        parameterValues.add(id);

        List<E> result = jdbcTemplate.query(prepSql, parameterValues.toArray(), new GcloudBeanPropertyRowMapper(clazz,
                fieldMap));
        if (result != null && result.size() > 0)
        {
            return result.get(0);
        }
        else
        {
            return null;
        }
    }

    @Override
    public <E> E getById(K id, Class<E> clazz) {
        return this.getById(id, clazz, null);
    }

    /**
     * Maps into the DAO's own entity type using the field mapping built in the constructor.
     */
    @Override
    public T getById(K id) {
        return this.getById(id, entityClass, fieldMaping);
    }

    /**
     * ORDER BY is added only when both sort and dir are non-blank. sort is mapped and quoted as a
     * column, and dir must pass orderDirection, so only asc or desc text reaches the SQL.
     */
    @Override
    public <E> List<E> findAll(String sort, String dir, Class<E> clazz, Map<String, String> fieldMap) {
        String prepSql = "select * from " + wrap(tablename);

        if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(dir))
        {
            prepSql = prepSql + " order by " + this.getWrapTableField(sort) + orderDirection(dir);
        }
        List<E> result = jdbcTemplate.query(prepSql, new GcloudBeanPropertyRowMapper(clazz, fieldMap));
        return result;
    }

    @Override
    public <E> List<E> findAll(Class<E> clazz) {

        return this.findAll(null, null, clazz, null);
    }

    @Override
    public <E> List<E> findAll(String sort, String dir, Class<E> clazz) {
        return this.findAll(sort, dir, clazz, null);
    }

    @Override
    public List<T> findAll() {
        return this.findAll(null, null, entityClass, fieldMaping);
    }

    @Override
    public List<T> findAll(String sort, String dir) {
        return this.findAll(sort, dir, entityClass, fieldMaping);
    }

    /**
     * One equality condition on the mapped column, with optional ordering handled the same way as
     * in findAll.
     */
    @Override
    public <E> List<E> findByProperty(String property, Object value, String sort, String dir,
                                      Class<E> clazz, Map<String, String> fieldMap) {
        String prepSql = "select * from " + wrap(tablename) + " where " + this.getWrapTableField(property)
                + "=?";

        if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(dir))
        {
            prepSql = prepSql + " order by " + this.getWrapTableField(sort) + orderDirection(dir);
        }

        final List<Object> parameterValues = new ArrayList<>();
        parameterValues.add(value);

        List<E> result = jdbcTemplate.query(prepSql, parameterValues.toArray(), new GcloudBeanPropertyRowMapper(clazz,
                fieldMap));
        return result;
    }

    @Override
    public <E> List<E> findByProperty(String property, Object value, Class<E> clazz) {

        return this.findByProperty(property, value, null, null, clazz, null);
    }

    @Override
    public List<T> findByProperty(String property, Object value) {
        return this.findByProperty(property, value, null, null, entityClass, fieldMaping);
    }

    @Override
    public <E> List<E> findByProperty(String property, Object value, String sort, String dir,
                                      Class<E> clazz) {
        return this.findByProperty(property, value, sort, dir, clazz, null);
    }

    @Override
    public List<T> findByProperty(String property, Object value, String sort, String dir) {
        return this.findByProperty(property, value, sort, dir, entityClass, fieldMaping);
    }

    /**
     * Fetches every matching row. Returns null both when nothing matches and when more than one
     * row matches, so a null result does not mean the row is absent.
     */
    @Override
    public <E> E findUniqueByProperty(String property, Object value, Class<E> clazz,
                                      Map<String, String> fieldMap) {
        List<E> list = this.findByProperty(property, value, null, null, clazz, fieldMap);
        if (list != null && list.size() == 1)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }

    @Override
    public <E> E findUniqueByProperty(String property, Object value, Class<E> clazz) {
        return this.findUniqueByProperty(property, value, clazz, null);
    }

    @Override
    public T findUniqueByProperty(String property, Object value) {
        return this.findUniqueByProperty(property, value, entityClass, fieldMaping);
    }

    /**
     * The WHERE clause comes from getQueryInf as an AND of equalities; with null or empty props it
     * selects the whole table. ORDER BY is appended after those conditions.
     */
    @Override
    public <E> List<E> findByProperties(Map<String, Object> props, String sort, String dir,
                                        Class<E> clazz, Map<String, String> fieldMap) {
        QueryInfo info = getQueryInf(props);

        if (info != null && info.getSql() != null && !"".equals(info.getSql()))
        {
            String prepSql = info.getSql();
            if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(dir))
            {
                prepSql = prepSql + " order by " + this.getWrapTableField(sort) + orderDirection(dir);
            }
            List<E> result = jdbcTemplate.query(prepSql, info.getValues().toArray(), new GcloudBeanPropertyRowMapper(clazz,
                    fieldMap));
            return result;
        }
        return null;
    }

    @Override
    public <E> List<E> findByProperties(Map<String, Object> props, Class<E> clazz) {
        return this.findByProperties(props, null, null, clazz, null);
    }

    @Override
    public List<T> findByProperties(Map<String, Object> props) {
        return this.findByProperties(props, null, null, entityClass, fieldMaping);
    }

    @Override
    public <E> List<E> findByProperties(Map<String, Object> props, String sort, String dir,
                                        Class<E> clazz) {
        return this.findByProperties(props, sort, dir, clazz, null);
    }

    @Override
    public List<T> findByProperties(Map<String, Object> props, String sort, String dir) {
        return this.findByProperties(props, sort, dir, entityClass, fieldMaping);
    }

    /**
     * Like findUniqueByProperty: null for zero matches or for more than one.
     */
    @Override
    public <E> E findUniqueByProperties(Map<String, Object> props, Class<E> clazz,
                                        Map<String, String> fieldMap) {
        List<E> list = this.findByProperties(props, null, null, clazz, fieldMap);
        if (list != null && list.size() == 1)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }

    @Override
    public <E> E findUniqueByProperties(Map<String, Object> props, Class<E> clazz) {
        return this.findUniqueByProperties(props, clazz, null);
    }

    @Override
    public T findUniqueByProperties(Map<String, Object> props) {
        return this.findUniqueByProperties(props, entityClass, fieldMaping);
    }

    /**
     * The caller's SQL runs exactly as given; nothing is quoted or mapped.
     */
    @Override
    public <E> List<E> findBySql(String sql, Class<E> clazz, Map<String, String> fieldMap) {
        return jdbcTemplate.query(sql, new GcloudBeanPropertyRowMapper(clazz, fieldMap));
    }

    @Override
    public <E> List<E> findBySql(String sql, Class<E> clazz) {
        return this.findBySql(sql, clazz, null);
    }

    @Override
    public List<T> findBySql(String sql) {
        return this.findBySql(sql, entityClass, fieldMaping);
    }

    /**
     * parameterValues must not be null, because toArray is called on it directly.
     */
    @Override
    public <E> List<E> findBySql(String prepSql, List<Object> parameterValues, Class<E> clazz,
                                 Map<String, String> fieldMap) {
        return jdbcTemplate.query(prepSql, parameterValues.toArray(), new GcloudBeanPropertyRowMapper(clazz, fieldMap));
    }

    @Override
    public <E> List<E> findBySql(String prepSql, List<Object> parameterValues, Class<E> clazz) {
        return this.findBySql(prepSql, parameterValues, clazz, null);
    }

    @Override
    public List<T> findBySql(String prepSql, List<Object> parameterValues) {
        return this.findBySql(prepSql, parameterValues, entityClass, fieldMaping);
    }

    /**
     * With both pageIndex and pageSize positive, the page starts at (pageIndex-1)*pageSize: page 3
     * of size 20 appends "limit 40,20", and the total comes from counting the unpaged SQL.
     * Otherwise everything is returned as page 1, with page size and total equal to the number of
     * rows fetched.
     */
    @Override
    public <E> PageResult<E> findBySql(String sql, int pageIndex, int pageSize, Class<E> clazz,
                                       Map<String, String> fieldMap) {

        String pagesql = sql;
        if (pageSize > 0 && pageIndex > 0)
        {
            int start = (pageIndex - 1) * pageSize;
            pagesql = sql + " limit " + start + "," + pageSize;
        }

        List<E> result = jdbcTemplate.query(pagesql, new GcloudBeanPropertyRowMapper(clazz, fieldMap));

        PageResult<E> pageResult = new PageResult<>();

        if (pageSize > 0 && pageIndex > 0)
        {
            // Passing null selects the overload of queryForObject that takes no arguments, since
            // this SQL has no placeholders.
            int totalCount = this.totalCount(sql, null);
            pageResult.setPageNo(pageIndex);
            pageResult.setPageSize(pageSize);
            pageResult.setTotalCount(totalCount);
        }
        else
        {
            int totalCount = result.size();
            pageResult.setPageNo(1);
            pageResult.setPageSize(totalCount);
            pageResult.setTotalCount(totalCount);
        }
        pageResult.setList(result);

        return pageResult;
    }

    @Override
    public <E> PageResult<E> findBySql(String sql, int pageIndex, int pageSize, Class<E> clazz) {
        return this.findBySql(sql, pageIndex, pageSize, clazz, null);
    }

    @Override
    public PageResult<T> findBySql(String sql, int pageIndex, int pageSize) {
        return this.findBySql(sql, pageIndex, pageSize, entityClass, fieldMaping);
    }

    /**
     * The same parameter list serves both the paged query and the count, because the count wraps
     * the identical unpaged SQL with the same placeholders.
     */
    @Override
    public <E> PageResult<E> findBySql(String prepSql, List<Object> parameterValues, int pageIndex,
                                       int pageSize, Class<E> clazz, Map<String, String> fieldMap) {
        String pagesql = prepSql;
        if (pageSize > 0 && pageIndex > 0)
        {
            int start = (pageIndex - 1) * pageSize;
            pagesql = prepSql + " limit " + start + "," + pageSize;
        }

        List<E> result = jdbcTemplate.query(pagesql, parameterValues.toArray(), new GcloudBeanPropertyRowMapper(
                clazz, fieldMap));

        PageResult<E> pageResult = new PageResult<>();

        if (pageSize > 0 && pageIndex > 0)
        {
            int totalCount = this.totalCount(prepSql, parameterValues);
            pageResult.setPageNo(pageIndex);
            pageResult.setPageSize(pageSize);
            pageResult.setTotalCount(totalCount);
        }
        else
        {
            int totalCount = result.size();
            pageResult.setPageNo(1);
            pageResult.setPageSize(totalCount);
            pageResult.setTotalCount(totalCount);
        }
        pageResult.setList(result);

        return pageResult;
    }

    @Override
    public <E> PageResult<E> findBySql(String prepSql, List<Object> parameterValues, int pageIndex,
                                       int pageSize, Class<E> clazz) {
        return this.findBySql(prepSql, parameterValues, pageIndex, pageSize, clazz, null);
    }

    @Override
    public PageResult<T> findBySql(String prepSql, List<Object> parameterValues, int pageIndex,
                                   int pageSize) {
        return this.findBySql(prepSql, parameterValues, pageIndex, pageSize, entityClass, fieldMaping);
    }

    /**
     * ORDER BY is appended before paging, so the limit is applied to ordered rows. The count
     * subquery then also contains the ORDER BY.
     */
    @Override
    public <E> PageResult<E> findBySql(String sql, int pageIndex, int pageSize, String sort,
                                       String dir, Class<E> clazz, Map<String, String> fieldMap) {
        if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(dir))
        {
            sql = sql + " order by " + this.getWrapTableField(sort) + orderDirection(dir);
        }
        return this.findBySql(sql, pageIndex, pageSize, clazz, fieldMap);
    }

    @Override
    public <E> PageResult<E> findBySql(String sql, int pageIndex, int pageSize, String sort,
                                       String dir, Class<E> clazz) {
        return this.findBySql(sql, pageIndex, pageSize, sort, dir, clazz, null);
    }

    @Override
    public PageResult<T> findBySql(String sql, int pageIndex, int pageSize, String sort, String dir) {
        return this.findBySql(sql, pageIndex, pageSize, sort, dir, entityClass, fieldMaping);
    }

    @Override
    public <E> PageResult<E> findBySql(String prepSql, List<Object> parameterValues,
                                       int pageIndex, int pageSize, String sort, String dir, Class<E> clazz,
                                       Map<String, String> fieldMap) {
        if (StringUtils.isNotBlank(sort) && StringUtils.isNotBlank(dir))
        {
            prepSql = prepSql + " order by " + this.getWrapTableField(sort) + orderDirection(dir);
        }

        return this.findBySql(prepSql, parameterValues, pageIndex, pageSize, clazz, fieldMap);
    }

    @Override
    public <E> PageResult<E> findBySql(String prepSql, List<Object> parameterValues,
                                       int pageIndex, int pageSize, String sort, String dir, Class<E> clazz) {
        return this.findBySql(prepSql, parameterValues, pageIndex, pageSize, sort, dir, clazz, null);
    }

    @Override
    public PageResult<T> findBySql(String prepSql, List<Object> parameterValues, int pageIndex, int pageSize, String sort, String dir) {
        return this.findBySql(prepSql, parameterValues, pageIndex, pageSize, sort, dir, entityClass, fieldMaping);
    }

    /**
     * `limit 1` means at most one row is fetched. Unlike findUniqueByProperty, this returns the
     * first match even when several rows match.
     */
    @Override
    public <E> E findOneByProperty(String property, Object value, Class<E> clazz,
                                   Map<String, String> fieldMap) {
        String prepSql = "select * from " + wrap(tablename) + " where " + this.getWrapTableField(property)
                + "=? limit 1";

        List<Object> parameterValues = new ArrayList<>();
        parameterValues.add(value);

        List<E> result = jdbcTemplate.query(prepSql, parameterValues.toArray(), new GcloudBeanPropertyRowMapper(clazz,
                fieldMap));

        return result != null && result.size() > 0 ? result.get(0) : null;
    }

    @Override
    public <E> E findOneByProperty(String property, Object value, Class<E> clazz) {
        return this.findOneByProperty(property, value, clazz, null);
    }

    @Override
    public T findOneByProperty(String property, Object value) {
        return this.findOneByProperty(property, value, entityClass, fieldMaping);
    }

    /**
     * Adds `limit 1` to the getQueryInf SQL and returns the first row or null.
     */
    @Override
    public <E> E findOneByProperties(Map<String, Object> props, Class<E> clazz,
                                     Map<String, String> fieldMap) {
        QueryInfo info = getQueryInf(props);

        if (info != null && info.getSql() != null && !"".equals(info.getSql()))
        {
            String prepSql = info.getSql()  + " limit 1";
            List<E> result = jdbcTemplate.query(prepSql, info.getValues().toArray(), new GcloudBeanPropertyRowMapper(clazz,
                    fieldMap));
            return result != null && result.size() > 0 ? result.get(0) : null;
        }
        return null;
    }

    @Override
    public <E> E findOneByProperties(Map<String, Object> props, Class<E> clazz) {

        return this.findOneByProperties(props, clazz, null);
    }

    @Override
    public T findOneByProperties(Map<String, Object> props) {
        return this.findOneByProperties(props, entityClass, fieldMaping);
    }

    /**
     * Returns raw rows as column-label-to-value maps from queryForList, with the same paging and
     * count rules as findBySql.
     */
    @Override
    public PageResult<Map<String, Object>> findPageBySql(String prepSql,
                                                         List<Object> parameterValues, int pageIndex, int pageSize) {
        String pagesql = prepSql;
        if(pageSize>0 && pageIndex>0) {
            int start = (pageIndex - 1) * pageSize;
            pagesql = prepSql + " limit " + start + "," + pageSize;
        }

        List<Map<String, Object>> result = jdbcTemplate.queryForList(pagesql,
                parameterValues.toArray());

        PageResult<Map<String, Object>> pageResult = new PageResult<>();


        if(pageSize>0 && pageIndex>0) {
            int totalCount = this.totalCount(prepSql, parameterValues);
            pageResult.setPageNo(pageIndex);
            pageResult.setPageSize(pageSize);
            pageResult.setTotalCount(totalCount);
        }else {
            int totalCount=result.size();
            pageResult.setPageNo(1);
            pageResult.setPageSize(totalCount);
            pageResult.setTotalCount(totalCount);
        }
        pageResult.setList(result);

        return pageResult;
    }

    /**
     * Copies each entity's column-to-value map into a new HashMap. Losing the order is harmless
     * because SimpleJdbcInsert matches values by column name, not by position.
     */
    private List<Map<String, Object>> createBatch(List<T> objects) {
        List<Map<String, Object>> batchList = new ArrayList<Map<String, Object>>();
        for (T obj : objects) {
            if(obj == null) {
                continue;
            }
            Map<String, Object> batch = new HashMap<String, Object>();
            Map<String, Object> nameMapValue = getPrivateFieldNameAndValue(obj);

            if(nameMapValue != null && nameMapValue.size()>0) {
                Iterator<String> iterator = nameMapValue.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    Object value = nameMapValue.get(name);
                    batch.put(name, value);
                }
            }

            if(batch.size() > 0) {
                batchList.add(batch);
            }

        }
        return batchList;
    }

    /**
     * Inserts every persisted property, including those whose value is null, so those columns are
     * written as NULL. Returns the affected row count, or 0 without SQL when the table name is
     * blank, obj is null or there are no columns.
     */
    private int saveEntity(String tablename, Object obj) {
        int count = 0;
        if(StringUtils.isBlank(tablename) || obj == null) {
            return count;
        }

        Map<String, Object> nameMapValue = getPrivateFieldNameAndValue(obj);

        if(nameMapValue == null || nameMapValue.size()<=0) {
            return count;
        }

        StringBuffer nameBuffer = new StringBuffer();
        StringBuffer valueBuffer = new StringBuffer();

        List<Object> parameterValues = new ArrayList<Object>();

        Iterator<String> iterator = nameMapValue.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Object value = nameMapValue.get(name);

            nameBuffer.append(wrap(name) + ",");
            valueBuffer.append("?,");
            parameterValues.add(value);
        }

        nameBuffer.deleteCharAt(nameBuffer.length()-1);
        valueBuffer.deleteCharAt(valueBuffer.length()-1);

        String prepSql = "insert into " + wrap(tablename) + "(" + nameBuffer.toString() + ") values(" + valueBuffer.toString() + ")";

        count = jdbcTemplate.update(prepSql, parameterValues.toArray());
        return count;
    }

    /**
     * fieldNames are mapped through getTableField to columns, and each value is then looked up by
     * column in the entity's value map. For example, ["userName"] with userName→user_name gives
     * `update t set user_name=? where id=?`. A name that is not a persisted column reads as null,
     * so that column is set to NULL. Returns 0 when the key value is null.
     */
    private int updateMinEntity(String tablename, T obj, List<String> fieldNames, String pkname) {
        int count = 0;
        if (StringUtils.isBlank(tablename) || obj == null || fieldNames == null || fieldNames.size() == 0
                || StringUtils.isBlank(pkname)) {
            return count;
        }

        Map<String, Object> nameMapValue = getPrivateFieldNameAndValue(obj);

        if (nameMapValue == null || nameMapValue.size() <= 0) {
            return count;
        }
        // Key lookup uses the same name-to-column mapping as the SET columns, because the value
        // map is keyed by column.
        String pkTableField = this.getTableField(pkname);
        Object pkvalue = nameMapValue.get(pkTableField);
        if (pkvalue == null) {
            return count;
        }

        StringBuffer nameBuffer = new StringBuffer();

        List<Object> parameterValues = new ArrayList<Object>();

        for (String fieldName : fieldNames) {
            String tableFieldName = this.getTableField(fieldName);
            Object value = nameMapValue.get(tableFieldName);
            nameBuffer.append(wrap(tableFieldName) + "=?,");
            parameterValues.add(value);
        }

        nameBuffer.deleteCharAt(nameBuffer.length() - 1);

        String prepSql = "update " + wrap(tablename) + " set " + nameBuffer.toString() + " where " + this.getWrapTableField(pkname) + "=?";

        parameterValues.add(pkvalue);

        count = jdbcTemplate.update(prepSql, parameterValues.toArray());

        return count;
    }

    /**
     * Writes every persisted property except the key. Null properties overwrite their columns with
     * NULL. An entity whose only persisted property is the key produces no SQL and returns 0.
     */
    private int updateEntity(String tablename, Object obj, String pkname) {
        int count = 0;
        if (StringUtils.isBlank(tablename) || obj == null || StringUtils.isBlank(pkname)) {
            return count;
        }

        Map<String, Object> nameMapValue = getPrivateFieldNameAndValue(obj);

        if (nameMapValue == null || nameMapValue.size() <= 0) {
            return count;
        }
        // Removing the key entry keeps it out of the SET list; its value is bound last, to the
        // WHERE placeholder.
        Object pkvalue = nameMapValue.remove(this.getTableField(pkname));
        if (nameMapValue.size() > 0) {
            StringBuffer nameBuffer = new StringBuffer();
 
            List<Object> parameterValues = new ArrayList<Object>();
            Iterator<String> iterator = nameMapValue.keySet().iterator();

            while (iterator.hasNext()) {
                String name = iterator.next();
                Object value = nameMapValue.get(name);
                nameBuffer.append(wrap(name) + "=?,");

                parameterValues.add(value);
            }

            nameBuffer.deleteCharAt(nameBuffer.length() - 1);

            String prepSql = "update " + wrap(tablename) + " set " + nameBuffer.toString() + " where " + this.getWrapTableField(pkname) + "=?";

            parameterValues.add(pkvalue);

            count = jdbcTemplate.update(prepSql, parameterValues.toArray());
        }

        return count;
    }

    /**
     * Shared by deleteById and delete; returns the number of rows removed, so 0 when no row has
     * the key.
     */
    private int deleteEntityById(String tablename, String pkname, Object pkvalue) {

        String prepSql = "delete from " + wrap(tablename) + " where " + this.getWrapTableField(pkname) + "=?";
        List<Object> parameterValues = new ArrayList<Object>();
        parameterValues.add(pkvalue);

        return jdbcTemplate.update(prepSql, parameterValues.toArray());
    }

    /**
     * The SQL must return exactly one row with one column. Spring's queryForObject throws when the
     * row count differs, and the Integer result is unboxed on return.
     */
    @Override
    public int countBySql(String prepSql,
                      List<Object> parameterValues) {
    	return jdbcTemplate.queryForObject(prepSql, parameterValues.toArray(), Integer.class);
    }
    

    /**
     * Produces `select * from t where 1 = 1  and a=? and b=?`. The constant `1 = 1` lets every
     * condition start with "and", whether there are zero conditions or many. Values are added in
     * the map's iteration order, which is the same order the placeholders are written.
     */
    public QueryInfo getQueryInf(Map<String, Object> props) {
        List<Object> parameterValues = new ArrayList<Object>();
        StringBuffer prepSql = new StringBuffer();
        prepSql.append("select * from " + wrap(tablename) + " where 1 = 1 ");

        if (props != null && props.size() > 0) {
            for (Map.Entry<String, Object> prop : props.entrySet()) {
                prepSql.append(" and " + this.getWrapTableField(prop.getKey()) + "=?");
                parameterValues.add(prop.getValue());
            }
        }
        QueryInfo info = new QueryInfo();
        info.setSql(prepSql.toString());
        info.setValues(parameterValues);
        return info;
    }

    // quotes an identifier; embedded backticks are doubled so the name cannot close the quote
    private String wrap(String name) {
        return "`" + (name == null ? null : name.replace("`", "``")) + "`";
    }

    /**
     * Trims dir and accepts only asc or desc in any case, returning it with one leading space: "
     * DESC " becomes " DESC". Anything else throws. Callers check for a blank dir first, so null
     * never reaches the trim.
     */
    private String orderDirection(String dir) {
        String value = dir.trim();
        if ("asc".equalsIgnoreCase(value) || "desc".equalsIgnoreCase(value)) {
            return " " + value;
        }
        throw new IllegalArgumentException("Unsupported sort direction: " + dir);
    }


    /**
     * Returns the mapped column, or the input unchanged when there is no mapping or it is empty.
     * Callers may therefore pass either a property name or a column name.
     */
    private String getTableField(String field) {
        String result = fieldMaping.get(field);
        if(result == null || "".equals(result)) {
            result = field;
        }
        return result;
    }

    private String getWrapTableField(String field) {
        return wrap(this.getTableField(field));
    }

    /**
     * Builds the column-to-value map that drives inserts and updates. Only properties backed by a
     * field and not marked persistence=false are included. The key comes from fieldMaping by field
     * name, and a property whose getter cannot be invoked, or throws, is silently left out. The
     * map keeps property order so that columns and parameters line up.
     */
    private Map<String, Object> getPrivateFieldNameAndValue(Object obj) {

        Map<String, Object> map = new LinkedHashMap<String, Object>();

        PropertyDescriptor[] propertyDescriptors = FieldUtil.properties(obj.getClass());

        if (propertyDescriptors == null || propertyDescriptors.length == 0) {
            return map;
        }
        for (PropertyDescriptor property : propertyDescriptors) {
            Field field = FieldUtil.getField(property);
            if (field != null) {
                TableField tableField = field.getAnnotation(TableField.class);
                if(tableField == null || tableField.persistence()){
                    String name = fieldMaping.get(field.getName());
                    Object value = null;
                    try {
                        value = property.getReadMethod().invoke(obj);
                    } catch (Exception ex) {
                        continue;
                    }

                    map.put(name, value);
                }

            }


        }

        return map;
    }

    private List<String> getPrivateFieldNames(Class<?> c) {

        List<String> list = new ArrayList<String>();

        PropertyDescriptor[] propertyDescriptors = FieldUtil.properties(c);

        if (propertyDescriptors == null || propertyDescriptors.length == 0) {
            return list;
        }
        for (PropertyDescriptor property : propertyDescriptors) {
            Field field = FieldUtil.getField(property);
            
            if (field != null) {
                TableField tableField = field.getAnnotation(TableField.class);
                if(tableField == null || tableField.persistence()){
                    String name = null;
                    if (tableField != null && StringUtils.isNotBlank(tableField.value()))
                    {
                        name = tableField.value();
                    }
                    else
                    {
                        name = field.getName();
                    }
                    list.add(name);
                }
            }


        }

        return list;
    }

    /**
     * Wraps the query as a derived table, e.g. `select count(1) from (select * from t where a=?)
     * axax`. A null parameter list selects the overload without arguments, which is used by the
     * paging variants that take plain SQL.
     */
    private int totalCount(String sql, List<Object> parameterValues) {
        String countsql = "select count(1) from (" + sql + ") " + TEMP_ALAIS;
        Integer totalCount = null;
        if(parameterValues == null) {
        	totalCount = jdbcTemplate.queryForObject(countsql, Integer.class);
        }else {
        	totalCount = jdbcTemplate.queryForObject(countsql, parameterValues.toArray(), Integer.class);
        }
        return totalCount;
    }
}
