package com.lenovo.ideafriend.contacts.vcard;

import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A job the contacts services run on their executor (copy, delete, import, export). A job gives
 * no result: get() is not supported; callers learn the outcome through their listener.
 */
public abstract class ProcessorBase implements RunnableFuture<Object> {

    /** The job type, e.g. 1 for a copy. */
    public abstract int getType();

    @Override
    public abstract void run();

    @Override
    public abstract boolean cancel(boolean mayInterruptIfRunning);

    @Override
    public abstract boolean isCancelled();

    @Override
    public abstract boolean isDone();

    /**
     * A job never yields a value. get always throws and cannot be overridden; outcomes reach
     * callers through their listener.
     */
    @Override
    public final Object get() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
