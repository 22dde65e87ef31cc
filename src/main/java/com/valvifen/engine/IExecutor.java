/*
 * Lifecycle hooks for an executor; startup and shutdown may fail with ZuvException.
 */
package com.valvifen.engine;

import cc.zuv.ZuvException;

public interface IExecutor {	
	void initial();
	void startup() throws ZuvException;
	void shutdown() throws ZuvException;
}
