package com.dorlevo.framework.db;

import java.util.List;

/**
 * One page of a query: the rows, the 1-based page number, the page size and the total row count.
 */
public class PageResult<T> {

	private List<T> list;

	private int pageNo;

	private int pageSize;

	private int totalCount;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
