package com.brirerix.optimotion.tv.base.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the app's fragments. onCreateView inflates getLayoutId(); onViewCreated then runs
 * initView/initViews, initData, initListener/initListeners and loadData, in that order.
 * Subscriptions in disposables, and streams bound with bindLifecycle, end with the view.
 */
public abstract class BaseFragment extends Fragment {

    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final PublishSubject<Boolean> viewDestroyed = PublishSubject.create();

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initViews(view);
        initData();
        initListener();
        initListeners();
        loadData();
    }

    @Override
    public void onDestroyView() {
        viewDestroyed.onNext(true);
        disposables.clear();
        super.onDestroyView();
    }

    public void initView(View view) {
    }

    public void initViews(View view) {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void loadData() {
    }

    /** True while the fragment is attached, has its view, and its activity is not finishing. */
    public boolean isActive() {
        return isAdded() && getView() != null && getActivity() != null && !getActivity().isFinishing();
    }

    /** Work on the io pool, results on the main thread. */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /** Like applySchedulers, and the stream ends (without an event) when the view is destroyed. */
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(viewDestroyed);
            }
        };
    }
}
