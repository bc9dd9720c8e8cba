package com.brirerix.optimotion.tv.base.component;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.AsyncUtil;
import com.brirerix.optimotion.tv.base.view.VideoBgViewIjk;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the app's screens. onCreate sets the window flags, the layout of getLayoutId(), then
 * runs the set-up hooks in this order, stopping early if a hook finished the screen:
 * initView/initViews, initData, initListener/initListeners/bindListeners/setListeners, loadData,
 * initBandHelper, initContent. onResume runs onResumeInit; onDestroy runs releaseResources and
 * ends every subscription in disposables, compositeDisposable and asyncUtil.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Subscriptions ended in onDestroy. Public: CourseCheckUtil adds to it. */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected final AsyncUtil asyncUtil = new AsyncUtil();

    private final PublishSubject<Boolean> destroyed = PublishSubject.create();

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isTitleBarVisible()) {
            actionBar.hide();
        }
        initView();
        initViews();
        if (isFinishing()) return;
        initData();
        if (isFinishing()) return;
        initListener();
        initListeners();
        bindListeners();
        setListeners();
        loadData();
        if (isFinishing()) return;
        initBandHelper();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtils.setTopActivity(this);
        if (isSupportFullscreen()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        onResumeInit();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        destroyed.onNext(true);
        disposables.dispose();
        compositeDisposable.dispose();
        asyncUtil.dispose();
        super.onDestroy();
    }

    // ---- set-up hooks; subclasses override the ones they use ----

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void bindListeners() {
    }

    public void setListeners() {
    }

    public void initBandHelper() {
    }

    public void initContent() {
    }

    public void onResumeInit() {
    }

    public void releaseResources() {
    }

    // ---- page description hooks ----

    public int getPageType() {
        return 0;
    }

    public int getStepType() {
        return 0;
    }

    public int getActivityType() {
        return 0;
    }

    public int getMode() {
        return 0;
    }

    public int getTitleBarType() {
        return 0;
    }

    public int getTitleType() {
        return 0;
    }

    public int getNavIndex() {
        return 0;
    }

    /** False hides the action bar, if the theme has one. */
    public boolean isTitleBarVisible() {
        return true;
    }

    /** True hides the status bar (window flag FULLSCREEN). */
    public boolean isFullScreen() {
        return true;
    }

    /** True hides the system bars in immersive mode while the screen is resumed. */
    public boolean isSupportFullscreen() {
        return true;
    }

    // ---- foreground and background video ----

    /**
     * Screens call it when one of their pages covers the screen's own content (false) or gives it
     * back (true). While covered, the background video is stopped.
     */
    public void onForegroundChanged(boolean foreground) {
        if (!foreground) {
            pauseVideoBg();
        }
    }

    /** Stops the background video of this screen, if its layout has one. */
    public void pauseVideoBg() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            pauseVideoBg(content);
        }
    }

    private static void pauseVideoBg(View view) {
        if (view instanceof VideoBgViewIjk) {
            ((VideoBgViewIjk) view).resetPlayer();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                pauseVideoBg(group.getChildAt(i));
            }
        }
    }

    // ---- schedulers: work on the io pool, results on the main thread ----

    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public <T> ObservableTransformer<T, T> transformer() {
        return applySchedulers();
    }

    public <T> ObservableTransformer<T, T> getTransformer() {
        return applySchedulers();
    }

    public <T> ObservableTransformer<T, T> applyIoMainSchedulers() {
        return applySchedulers();
    }

    /** Like applySchedulers, and the stream ends (without an event) when the screen is destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(destroyed);
            }
        };
    }

    public <T> ObservableTransformer<T, T> lifecycleTransformer() {
        return bindToLifecycle();
    }

    // ---- this screen as a context ----

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    public BaseActivity getContextSelf() {
        return this;
    }

    public BaseActivity getSelf() {
        return this;
    }

    public BaseActivity getActivityContext() {
        return this;
    }

    public BaseActivity getCurrentActivity() {
        return this;
    }
}
