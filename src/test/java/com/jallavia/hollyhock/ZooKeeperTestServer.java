/*
 * Runs ZooKeeper servers inside the test JVM: address() starts one shared server on first use and
 * keeps its host:port, start() gives an extra server on a free port, and registryFactory() wraps a
 * new client of the shared server in a ZookeeperRegistryFactory.
 */
package com.jallavia.hollyhock;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import com.jallavia.hollyhock.cache.registry.zookeeper.ZookeeperClient;
import com.jallavia.hollyhock.cache.registry.zookeeper.ZookeeperRegistryFactory;

/**
 * The real ZooKeeper server (org.apache.zookeeper), in the tests' JVM on 127.0.0.1, one per JVM.
 */
public final class ZooKeeperTestServer {

	private static String address;

	private ZooKeeperTestServer() {
	}

	/**
	 * Synchronized so that concurrent first callers start only one shared server; later calls
	 * return the kept address.
	 */
	public static synchronized String address() throws Exception {
		if (address == null) {
			address = "127.0.0.1:" + start().getLocalPort();
		}
		return address;
	}

	/** A server of its own, on a free port. */
	public static NIOServerCnxnFactory start() throws Exception {
		File dir = Files.createTempDirectory("zookeeper").toFile();
		ZooKeeperServer server = new ZooKeeperServer(dir, dir, 2000);
		NIOServerCnxnFactory factory = new NIOServerCnxnFactory();
		// Port 0 lets the system choose a free port, which getLocalPort reads back.
		factory.configure(new InetSocketAddress("127.0.0.1", 0), 100);
		factory.startup(server);
		return factory;
	}

	public static ZookeeperRegistryFactory registryFactory() throws Exception {
		ZookeeperRegistryFactory registryFactory = new ZookeeperRegistryFactory();
		registryFactory.setZkClient(new ZookeeperClient(address()));
		return registryFactory;
	}
}
