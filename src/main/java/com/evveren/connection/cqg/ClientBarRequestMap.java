/*
 * A concurrent map from integer keys to ClientBarRequest entries; put only passes through to
 * ConcurrentHashMap.put.
 */
package com.evveren.connection.cqg;

import java.util.concurrent.ConcurrentHashMap;

public class ClientBarRequestMap extends ConcurrentHashMap<Integer,ClientBarRequest> {

	@Override
	public ClientBarRequest put(Integer key, ClientBarRequest value) {
		return super.put(key, value);
	}

}
