/*
 * Maps the readable properties of an entity class to column names by reflection. getFieldMaping
 * gets the JavaBeans descriptors from properties and turns each into a declared field through
 * getField, which may filter it out. Each remaining field name maps to its underscore form, or to
 * a non-blank TableField value. getPkcol scans declared fields for ID on its own, and nothing is
 * kept between calls.
 */
package com.dorlevo.framework.db;

import com.dorlevo.framework.db.jdbc.annotation.ID;
import com.dorlevo.framework.db.jdbc.annotation.TableField;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

public class FieldUtil {
    /**
     * Lowercases the first character, then puts an underscore before each ASCII uppercase letter
     * and lowercases it, so "userName" and "UserName" both give "user_name" and "URL" gives
     * "u_r_l"; null or empty input gives an empty string.
     */
    public static String toUnderlineName(String name){
        if(name == null || name.isEmpty()){
            return "";
        }

        StringBuffer fsb = new StringBuffer(name);
        // Lowering the first character beforehand keeps a leading capital from producing a leading
        // underscore.
        fsb.setCharAt(0, Character.toLowerCase(fsb.charAt(0)));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fsb.length(); i++) {
            char c = fsb.charAt(i);
            if (CharUtils.isAsciiAlphaUpper(c)) {
                sb.append("_" + Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    public static Map<String, String> getFieldMaping(Class<?> entityClass){
        // isTrans is fixed to true, so every field first gets the underscore form, and a non-blank
        // TableField value then replaces it.
        boolean isTrans = true;

        Map<String, String> fieldMap = new HashMap<String, String>();
        PropertyDescriptor[] propertyDescriptors = properties(entityClass);
        // When introspection fails, properties returns null and the result is an empty map.
        if (propertyDescriptors == null || propertyDescriptors.length == 0) {
            return fieldMap;
        }
        for (PropertyDescriptor property : propertyDescriptors) {
            Field field = getField(property);
            if (field == null) {
                continue;
            }
            TableField tableField = field.getAnnotation(TableField.class);
            String fieldName = field.getName();
            String tableFieldName = field.getName();
            if(isTrans){
                tableFieldName = toUnderlineName(tableFieldName);
            }
            // For example, a field createTime maps to create_time unless its TableField carries a
            // non-blank value.
            if (tableField != null && StringUtils.isNotBlank(tableField.value())) {
                tableFieldName = tableField.value();
            }
            fieldMap.put(fieldName, tableFieldName);
        }
        return fieldMap;
    }

    /**
     * Returns the Java field name, not a column name, of the first field declared directly on
     * entityClass that carries ID, or null if none does; inherited fields are not searched, and
     * the JDK does not fix the order of getDeclaredFields.
     */
    public static String getPkcol(Class<?> entityClass){
        String pkname = null;
        Field[] fields = entityClass.getDeclaredFields();
        for (Field field : fields) {
            ID pkColumn = field.getAnnotation(ID.class);
            if (pkColumn != null) {
                pkname = field.getName();
                break;
            }
        }

        return pkname;
    }

    /**
     * Returns null when there is no getter, when the getter is declared on Object (which drops the
     * class property), when the getter's class has no field of the exact property name, or when
     * TableField has persistence false.
     */
    public static Field getField(PropertyDescriptor property) {
        String fieldName = property.getName();
        if (property.getReadMethod() == null) {
            return null;
        }
        // The field is looked up on the getter's declaring class, so a getter inherited from a
        // superclass finds the superclass field.
        Class<?> fieldClazz = property.getReadMethod().getDeclaringClass();
        if (fieldClazz.equals(Object.class)) {
            return null;
        }
        Field field = null;

        try {
            field = fieldClazz.getDeclaredField(fieldName);
        } catch (Exception ex) {
            return null;
        }

        TableField tableField = field.getAnnotation(TableField.class);
        if ((tableField != null) && (!tableField.persistence())) {
            return null;
        }
        return field;
    }

    public static PropertyDescriptor[] properties(Class<?> clazz) {
        BeanInfo beanInfo = null;
        try {
            // Any introspection exception is swallowed, and callers get null instead.
            beanInfo = Introspector.getBeanInfo(clazz);
        } catch (Exception e) {
        }
        if (beanInfo == null) {
            return null;
        }
        return beanInfo.getPropertyDescriptors();
    }
}
