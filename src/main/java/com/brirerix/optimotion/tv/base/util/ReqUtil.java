package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.util.Log;

import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * One-call requests: subscribed on io, answered on the main thread. Status 0 goes to ok. Another
 * status goes to codeError, or without one it is shown as a toast of the server's message. A
 * transport error goes to error, or without one it is logged. Either way the shared
 * ProgressDialog is dismissed when the reply arrives. When context is a BaseActivity the
 * subscription is added to its disposables and ends with it.
 */
public final class ReqUtil {

    private static final String TAG = "ReqUtil";

    private ReqUtil() {}

    /**
     * Errors that arrive after a subscription was disposed (the activity is gone) are logged
     * instead of crashing the app.
     */
    public static void init() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Throwable cause = throwable instanceof UndeliverableException ? throwable.getCause() : throwable;
                Log.w(TAG, "undeliverable error", cause);
            }
        });
    }

    public static <T> Disposable request(Context context, Observable<BaseEntity<T>> observable,
                                         Consumer<? super BaseEntity<T>> ok) {
        return request(context, observable, ok, null, null);
    }

    public static <T> Disposable request(Context context, Observable<BaseEntity<T>> observable,
                                         Consumer<? super BaseEntity<T>> ok, Consumer<? super BaseEntity<T>> codeError) {
        return request(context, observable, ok, codeError, null);
    }

    public static <T> Disposable request(final Context context, Observable<BaseEntity<T>> observable,
                                         final Consumer<? super BaseEntity<T>> ok,
                                         final Consumer<? super BaseEntity<T>> codeError,
                                         final Consumer<? super ApiException> error) {
        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity<T>>() {
                    @Override
                    public void accept(BaseEntity<T> entity) throws Exception {
                        ProgressDialog.dismiss();
                        if (entity != null && entity.isSuccess()) {
                            if (ok != null) {
                                ok.accept(entity);
                            }
                        } else if (codeError != null) {
                            codeError.accept(entity);
                        } else if (entity != null) {
                            ToastUtil.show(context, entity.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ProgressDialog.dismiss();
                        ApiException ex = throwable instanceof ApiException
                                ? (ApiException) throwable : new ApiException(throwable);
                        if (error != null) {
                            error.accept(ex);
                        } else {
                            Log.w(TAG, "request failed", throwable);
                        }
                    }
                });
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).disposables.add(disposable);
        }
        return disposable;
    }

    public static Builder of(String key, Object value) {
        return new Builder().put(key, value);
    }

    /** Builds a request body map: ReqUtil.of(k, v).put(k, v).build(). */
    public static final class Builder {
        private final Map<String, Object> map = new HashMap<>();

        public Builder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return map;
        }
    }
}
