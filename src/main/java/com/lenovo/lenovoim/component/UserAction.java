package com.lenovo.lenovoim.component;

/**
 * 用户行为基类
 */
public interface UserAction {
}
