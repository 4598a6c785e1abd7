/*
 * Holds a whole query result as column names plus rows, each row a list of values in column order;
 * for select ID, NAME row 4 reads [5, "e"].
 */
package com.aj.frame.db.util;

import java.util.List;

/**
 * 查询结果的全部行数据
 */
public class TabRows {

	/**
	 * 列名称
	 */
	private List<String> columnNames;

	/**
	 * 行数据
	 */
	private List<List<Object>> datas;

	public List<String> getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	public List<List<Object>> getDatas() {
		return datas;
	}

	public void setDatas(List<List<Object>> datas) {
		this.datas = datas;
	}
}
