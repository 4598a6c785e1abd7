/*
 * A plain list of class names; AJDataEncoder writes a listed class's position in place of its full
 * name.
 */
package com.aj.frame.encoder;

import java.util.ArrayList;

/**
 * 类名称-索引表，编码时以类名称在表中的下标代替类名称
 */
public class ClassNameIndexTable extends ArrayList<String> {
	private static final long serialVersionUID = 8810248364210937405L;

}
