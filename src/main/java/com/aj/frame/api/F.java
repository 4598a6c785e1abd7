package com.aj.frame.api;

/**
 * 框架静态环境数据的简称
 */
public class F extends Frame {

}
