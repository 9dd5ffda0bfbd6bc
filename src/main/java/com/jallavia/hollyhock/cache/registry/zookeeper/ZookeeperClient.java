/*
 * Thin wrapper over ZkClient for creating, reading, writing, deleting and watching nodes. The
 * create, createPersistent(path), createEphemeral, delete and deleteRecursive methods ignore a
 * node that already exists or is missing. A state listener registered at construction tracks the
 * session state in a volatile field, so isConnected answers without a server call. Only the string
 * constructor sets the Hessian serializer; a ZkClient that is passed in keeps whatever serializer
 * it already has.
 */
package com.jallavia.hollyhock.cache.registry.zookeeper;

import java.util.List;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.IZkStateListener;
import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.exception.ZkNoNodeException;
import org.I0Itec.zkclient.exception.ZkNodeExistsException;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.zookeeper.Watcher;

/**
 * zookeeper 客户端
 *
 */
public class ZookeeperClient {

	private ZkClient client;
	
	/**
	 * Starts as connected, so isConnected is true until the first state event says otherwise.
	 */
	private volatile Watcher.Event.KeeperState state = Watcher.Event.KeeperState.SyncConnected;
	
	private ZkSerializer serializer = new HessianZkSerializer();
	
	// keeps state as the connection to the server comes and goes
	private IZkStateListener stateListener = new IZkStateListener() {
		public void handleStateChanged(Watcher.Event.KeeperState keeperState) {
			// Records every state change. For example, Disconnected makes isConnected false until
			// the next SyncConnected event or new session.
			state = keeperState;
		}
		public void handleNewSession() {
			state = Watcher.Event.KeeperState.SyncConnected;
		}
		public void handleSessionEstablishmentError(Throwable error) {
		}
	};
	
	public ZookeeperClient() {}
	public ZookeeperClient(ZkClient client) {
		this.client = client;
		this.client.subscribeStateChanges(stateListener);
	}
	public ZookeeperClient(String serverstring){
		this.client = new ZkClient(serverstring);
		this.client.setZkSerializer(serializer);
		this.client.subscribeStateChanges(stateListener);
	}
	
	public boolean exists(String path) {
		return client.exists(path);
	}
	
	public void create(String path, boolean ephemeral) {
		if (ephemeral) {
			createEphemeral(path);
		}else {
			createPersistent(path);
		}
	}
	
	public void createPersistent(String path) {
		try{
			// The true flag also creates missing parent nodes, so a deep path works in one call.
			client.createPersistent(path, true);
		}catch (ZkNodeExistsException e) {
			
		}
	}
	
	public void createPersistent(String path, Object data) {
		// Unlike the one-argument form, an existing node here lets ZkNodeExistsException
		// propagate.
		client.createPersistent(path, data);
	}
	
	public void createEphemeral(String path) {
		try{
			// Ephemeral nodes vanish with the session; an existing node is left as is.
			client.createEphemeral(path);
		}catch (ZkNodeExistsException e) {
			
		}
	}
	
	public void delete(String path) {
		try {
			client.delete(path);
		}catch (ZkNoNodeException e) {
			
		}
	}
	
	public void writeData(String path, Object object) {
		client.writeData(path, object);
	}
	
	public List<String> getChildren(String path){
		 try {
			return client.getChildren(path);
		} catch (Exception e) {
			  // On a missing path, creates it with its parents and lists again, which then yields
			  // an empty list. Any other error gets one more plain attempt, which may throw.
			  if (e.getMessage().toString().contains("KeeperErrorCode = NoNode")) {
				  client.createPersistent(path, true);
			  }
			  return client.getChildren(path);
		}
	}
	
	public Object getData(String path){
		return client.readData(path);
	}
	public Object getData(String path, boolean returnNullIfPathNotExists){
		// With the flag true, a missing node reads as null instead of throwing.
		return client.readData(path, returnNullIfPathNotExists);
	}
	public void deleteRecursive(String path){
		try {
			client.deleteRecursive(path);
		}catch (ZkNoNodeException e) {
			
		}
	}
	
	public List<String> subscribeChildChanges(String path, IZkChildListener listener){
		return client.subscribeChildChanges(path, listener);
	}
	public void subscribeDataChanges(String path, IZkDataListener listener) {
		client.subscribeDataChanges(path, listener);
	}
	public void subscribeStateChanges(IZkStateListener listener) {
		client.subscribeStateChanges(listener);
	}

	public void unsubscribeChildChanges(String path, IZkChildListener childListener) {
		client.unsubscribeChildChanges(path, childListener);
	}
	public void unsubscribeDataChanges(String path, IZkDataListener childListener) {
		client.unsubscribeDataChanges(path, childListener);
	}
	public void unsubscribeStateChanges(IZkStateListener stateListener) {
		client.unsubscribeStateChanges(stateListener);
	}
	
	public boolean isConnected() {
		// Only SyncConnected counts; states such as Disconnected or Expired read as not connected.
		return state == Watcher.Event.KeeperState.SyncConnected;
	}
	
	public void doClose() {
		client.close();
	}
	
}
