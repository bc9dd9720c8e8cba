package com.brirerix.optimotion.tv.base.http.base;

import android.util.Log;

import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server reply. Status 0 goes to onSuccess. Any other status goes to
 * onCodeError, which by default passes it on to onFailure(BaseEntity). A transport error (or an
 * exception thrown by a handler) is wrapped in an ApiException and goes to onError(ApiException),
 * then by default onApiError, then onFailure(ApiException). Subclasses override the step they need;
 * the defaults only log.
 */
public abstract class BaseObserver<T> implements Observer<BaseEntity<T>> {

    private static final String TAG = "BaseObserver";

    protected abstract void onSuccess(BaseEntity<T> entity) throws Exception;

    protected void onCodeError(BaseEntity<T> entity) throws Exception {
        onFailure(entity);
    }

    protected void onFailure(BaseEntity<T> entity) throws Exception {
        Log.w(TAG, "status " + entity.getStatus() + ": " + entity.getMsg());
    }

    protected void onError(ApiException e) throws Exception {
        onApiError(e);
    }

    protected void onApiError(ApiException e) throws Exception {
        onFailure(e);
    }

    protected void onFailure(ApiException e) throws Exception {
        Log.w(TAG, "request failed", e);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseEntity<T> entity) {
        try {
            if (entity != null && entity.isSuccess()) {
                onSuccess(entity);
            } else if (entity != null) {
                onCodeError(entity);
            } else {
                onError(new ApiException(ApiException.CODE_NETWORK, "empty response"));
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        ApiException ex = t instanceof ApiException ? (ApiException) t : new ApiException(t);
        try {
            onError(ex);
        } catch (Exception e) {
            Log.e(TAG, "error handler failed", e);
        }
    }

    @Override
    public void onComplete() {
    }
}
