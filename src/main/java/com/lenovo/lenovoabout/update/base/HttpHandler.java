/*
 * Describes a unit of work that produces a typed result and may throw.
 */
package com.lenovo.lenovoabout.update.base;

public interface HttpHandler<T> {
	public T execute() throws Exception;
}
