/*
 * Base AlertDialog whose content is built in onCreate. It inflates getLayoutId() with no parent,
 * sets it as the content view, then calls initViews, initData and initListeners in that order.
 * applySchedulers gives subclasses an RxJava transformer for background work.
 */
package com.brirerix.optimotion.tv.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseDialog extends AlertDialog {
    public Context context;
    View contentView;

    /**
     * Subscribes on the io scheduler and delivers on the Android main thread, so the work runs off
     * the UI thread while the results can update views.
     */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    protected BaseDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView stays null until this point, so subclasses should look up views in initViews
        // or later.
        contentView = View.inflate(getContext(), getLayoutId(), null);
        setContentView(contentView);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();
}
