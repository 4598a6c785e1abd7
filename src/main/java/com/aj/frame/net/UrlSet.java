package com.aj.frame.net;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * URL集合，可轮换选择当前URL
 */
public class UrlSet extends ArrayList<String> {
	private static final long serialVersionUID = 7468319617252567877L;
	private int selectedUrlIndex = -1;
	
	/**
	 * 返回url列表，返回的列表可进行修改操作
	 * @return 返回url列表
	 */
	public List<String> getList(){
		return this;
	}
	
	/**
	 * 设置url列表，设置的列表将会被拷贝
	 * @param list 待拷贝的列表
	 */
	public void setList(List<String> list){
		synchronized(this){
			this.clear();
			this.addAll(list);
		}
	}
	
	/**
	 * 取得当前URL
	 * @return 当前URL，集合为空时返回null
	 */
	public String current(){
		synchronized(this){
			if(this.size() < 1) return null;
			// The first pick is derived from the clock, so instances built from the same list
			// start at different entries. For example, with time 1000007 and 3 URLs the index is
			// 1000007 % 3 = 1. A pick beyond a list that has since shrunk is made again.
			if(selectedUrlIndex < 0 || selectedUrlIndex >= this.size()) selectedUrlIndex = (int)(System.currentTimeMillis() % this.size());
			return this.get(selectedUrlIndex);
		}
	}
	
	
	/**
	 * 取得下一个URL
	 * @return 下一个URL，集合为空时返回null
	 */
	public String next(){
		synchronized(this){
			if(this.size() < 1) return null;
			// Before any selection, next() only makes the first pick and does not advance.
			if(selectedUrlIndex < 0) return current();
			selectedUrlIndex++;
			// Wraps around, so with 3 URLs the order from index 1 is 2, 0, 1.
			if(selectedUrlIndex >= this.size()) selectedUrlIndex = 0;
			return this.get(selectedUrlIndex);
		}
	}
	
	/**
	 * 转化为套接字地址
	 * @param urlString URL字符串
	 * @return 套接字地址
	 * @throws MalformedURLException URL格式异常
	 */
	public static InetSocketAddress toInetSocketAddress(String urlString) throws MalformedURLException {
		URL url = toURL(urlString);
		// Without an explicit port, getPort() returns -1, so the scheme's default port is used.
		return new InetSocketAddress(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
	}
	
	/**
	 * 转化为URL地址对象
	 * @param urlString URL字符串
	 * @return URL地址对象
	 * @throws MalformedURLException URL格式异常
	 */
	public static URL toURL(String urlString) throws MalformedURLException {
		return new URL(urlString.indexOf("://") > 0 ? urlString : "http://"+urlString);
	}
}
