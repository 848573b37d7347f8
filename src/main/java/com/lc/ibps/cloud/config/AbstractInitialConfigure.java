package com.lc.ibps.cloud.config;

/**
 * 模块初始配置基类
 *
 */
public abstract class AbstractInitialConfigure {

}
