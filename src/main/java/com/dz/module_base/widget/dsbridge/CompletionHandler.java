package com.dz.module_base.widget.dsbridge;

/**
 * Handed to an asynchronous JavaScript-callable method (one taking {@code (Object, CompletionHandler)}).
 * Calling {@link #complete} sends the result to the page's callback; later calls are ignored by the page.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
