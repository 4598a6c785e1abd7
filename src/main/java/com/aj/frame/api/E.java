package com.aj.frame.api;

/**
 * 错误号常量定义类的简称
 */
public class E extends Errors {

}
