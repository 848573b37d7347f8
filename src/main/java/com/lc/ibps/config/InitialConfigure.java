/*
 * Registers the platform's initial configuration under the bean name platformInitialConfigure and
 * adds component scanning of com.fw.
 */
package com.lc.ibps.config;

import com.lc.ibps.cloud.config.AbstractInitialConfigure;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@ComponentScan(basePackages={"com.fw"})
@Configuration("platformInitialConfigure")
public class InitialConfigure extends AbstractInitialConfigure {

}
