package com.aj.frame.encoder;

/**
 * AJData对象值过滤器，普通数据编码前经过过滤
 */
public interface AJDataEncoderFilter {

	/**
	 * 过滤数据
	 * 
	 * @param data 待编码的数据
	 * @return 代替原数据进行编码的数据
	 */
	public Object filter(Object data);

}
