/*
 * Holds two sort directions, each with a lowercase value, an identical name and a Chinese label.
 */
package com.dorlevo.framework.db.enums;

public enum OrderType {
	ASC("asc", "asc", "升序"),
	DESC("desc", "desc", "降序");

	private String value;
	private String name;
	private String cnName;

	OrderType(String value, String name, String cnName){
		this.value = value;
		this.name = name;
		this.cnName = cnName;
	}

	/**
	 * Compares value exactly and case-sensitively, so "ASC" or null yields null rather than a
	 * constant.
	 */
	public static OrderType getByValue(String value){
		OrderType result = null;
		for(OrderType type : OrderType.values()){
			if(type.getValue().equals(value)){
				result = type;
				break;
			}
		}
		return result;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getCnName() {
		return cnName;
	}
}
