/*
 * Lifecycle contract for a server engine: start, stop, and report whether running.
 */
package com.valvifen.engine;

public interface IEngine {

	boolean startup();

	boolean shutdown();

	boolean isstarted();

}
