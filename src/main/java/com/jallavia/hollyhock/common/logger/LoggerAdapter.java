/*
 * Dubbo extension point that hands out Logger instances by class or by name, and exposes a level
 * and a log file through getters and setters.
 */
package com.jallavia.hollyhock.common.logger;

import com.alibaba.dubbo.common.extension.SPI;

import java.io.File;

/**
 * LoggerAdapter
 *
 */
@SPI
public interface LoggerAdapter {

    Logger getLogger(Class<?> key);

    Logger getLogger(String key);

    void setLevel(Level level);

    Level getLevel();

    File getFile();

    void setFile(File file);

}
