/*
 * Loads java.util.Properties either from a classpath resource or from an in-memory string, and
 * main parses a sample Redis configuration through the string form. Each loader returns a fresh
 * Properties object. When a key appears twice, the later line wins, since load stores each pair in
 * turn.
 */
package com.jallavia.hollyhock.redis.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtils {

    public static Properties getProperty(String file) throws IOException {
        Properties prop = new Properties();
        // The name resolves relative to this class's package unless it starts with '/', which
        // takes it from the classpath root. A null result means the resource was not found.
        InputStream in = PropertyUtils.class.getResourceAsStream(file);
        if (in == null) {
            throw new IOException("no resource " + file);
        }
        try {
            prop.load(in);
        } finally {
            in.close();
        }

        return prop;
    }

    public static Properties getProperty(String content, String charset) throws IOException {
        Properties prop = new Properties();
        // getBytes throws UnsupportedEncodingException, a subclass of IOException, for an unknown
        // charset name, which is why this overload declares IOException.
        InputStream in = new ByteArrayInputStream(content.getBytes(charset));

        prop.load(in);

        return prop;
    }



    public static void main(String[] args) throws IOException {
        // load skips lines starting with # and blank lines, so only the key=value lines become
        // entries.
        String text = "#redis center\n" +
                "#redis address\n" +
                "redis.host=172.20.1.8\n" +
                "#redis port\n" +
                "redis.port=8000\n" +
                "#password\n" +
                "redis.password=<redis-password>\n" +
                "#最大空闲数\n" +
                "redis.maxIdle=100\n" +
                "#max connect num\n" +
                "redis.maxActive=300\n" +
                "#max wait connect time\n" +
                "redis.maxWait=1000\n" +
                "#test before get from redis connect pool\n" +
                "redis.testOnBorrow=true\n" +
                "#client time out (ms)\n" +
                "redis.timeout=100000\n" +
                "redis.maxtotal=1000\n" +
                "redis.minIdle=8\n" +
                "redis.maxConnect=100\n" +
                "#max connect timeout time\n" +
                "redis.connectionTimeout=10000\n" +
                "redis.soTimeout=10000\n" +
                "redis.maxAttempts=10\n" +
                "#sentinel\n" +
                "\n" +
                "#sentinel\n" +
                "\n" +
                "#cluster\n" +
                "cluster1.host.port=172.20.1.8:6379\n" +
                "cluster2.host.port=172.20.1.8:6380\n" +
                "cluster3.host.port=172.20.1.8:6381\n" +
                "cluster4.host.port=172.20.1.9:7000\n" +
                "cluster5.host.port=172.20.1.9:7001\n" +
                "cluster6.host.port=172.20.1.9:7002\n" +
                "cluster.password=<cluster-password>\n" +
                "#cluster";

        Properties prop = getProperty(text, "UTF-8");

        // Values come back as strings, so this prints 10000 without any conversion to a number.
        System.out.println(prop.getProperty("redis.connectionTimeout"));
        System.out.println(prop.getProperty("redis.password"));
        // The key ends at the first '=', so the later colon stays in the value and the whole
        // host:port string is printed.
        System.out.println(prop.getProperty("cluster2.host.port"));
    }
}
