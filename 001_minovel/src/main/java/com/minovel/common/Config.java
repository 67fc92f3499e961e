/*
 * Loads every key of the "sysinfo" resource bundle into a static table when the class is first
 * used, and get reads values from that table. If the load fails, the error is logged and the table
 * stays empty, so every get returns null.
 */
package com.minovel.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * 从sysinfo资源文件读取配置
 */
public class Config {

    private static Logger logger = Logger.getLogger(Config.class);

    private static String fileName = "sysinfo";

    /**
     * Filled once by the static block and only read after that.
     */
    private static Hashtable hashtable = new Hashtable(50);

    static {
        try {
            PropertyResourceBundle prop =
                (PropertyResourceBundle)ResourceBundle.getBundle(fileName);
            Enumeration keys = prop.getKeys();
            String key = null;

            while (keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                // getObject returns the bundle's value; get casts it to String.
                hashtable.put(key, prop.getObject(key));
            }
        } catch (Exception e) {
            logger.error("Read sysinfo error. " + e.getMessage());
        }
    }

    /**
     * 获得指定key的配置信息
     * @param key key值
     * @return 指定key的配置信息
     */
    public static String get(String key) {
        // Returns null for a key that is missing from the bundle.
        return (String)hashtable.get(key);
    }

    public Config() {
        super();
    }

}
