package com.aj.frame;

import java.util.List;
import java.util.Map;

/**
 * 数字统计表处理接口
 * 
 */
public interface StatisticsTable {

	/**
	 * 设置统计表名称
	 * 
	 * @param name
	 * @return
	 */
	public StatisticsTable setStatisticsTableName(String name);

	/**
	 * 取出当前统计表的命名
	 * 
	 * @return 统计表的名称
	 */
	public String getStatisticsTableName();

	/**
	 * 给指定名称的统计项设置指定的数量
	 * 
	 * @param name  统计项名称
	 * @param count 统计数量
	 * @return
	 */
	public long setCount(String name, long count);

	/**
	 * 给指定名称的统计项增加指定的数量
	 * 
	 * @param name
	 * @param count
	 * @return
	 */
	public long addCount(String name, long count);

	/**
	 * 取出指定统计项目的统计数量
	 * 
	 * @param name
	 * @return
	 */
	public long getCount(String name);

	/**
	 * 取出所有统计项目的名称
	 * 
	 * @return
	 */
	public List<String> getNames();

	/**
	 * 取出所有统计项目集合
	 * 
	 * @return
	 */
	public Map<String, Long> getItems();

}
