/*
 * Runnable load step split into start, background work, success and error callbacks.
 */
package com.obdefen.support.task;

public interface LoadTask<T> extends Runnable {

    public void onStart();

    public void onSuccess(T result);

    public T doInBackground();

    public void onError(Object error);
}
