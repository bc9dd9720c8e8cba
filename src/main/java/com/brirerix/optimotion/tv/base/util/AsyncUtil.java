package com.brirerix.optimotion.tv.base.util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds an owner's background subscriptions so they can all be ended together in dispose();
 * anything added after that is disposed at once.
 */
public class AsyncUtil {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void dispose() {
        disposables.dispose();
    }

    /** Work done off the main thread, with its result or error reported back. */
    public interface CallBack<T> {
        T doInBackground() throws Exception;

        void onSuccess(T result);

        void onError(Throwable e);
    }
}
