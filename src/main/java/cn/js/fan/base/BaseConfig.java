package cn.js.fan.base;

/**
 * The base of the classes that read a configuration file.
 */
public class BaseConfig {
}
