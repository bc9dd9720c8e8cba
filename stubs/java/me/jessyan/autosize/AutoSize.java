// Stand-in for the unpublished AndroidAutoSize library (me.jessyan.autosize): only the members this app calls.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

/**
 * Screen adaptation by density: the design size (dp, from the manifest meta-data) is stretched
 * over the real screen. dp and sp change through density/scaledDensity, mm through xdpi so that
 * 1 mm is screenSize / designSize px. Every activity is adapted when it is created.
 */
public final class AutoSize {
    private static final String TAG = "AutoSize";
    private static final float MM_PER_INCH = 25.4f;

    private AutoSize() {
    }

    /**
     * Reads the design size; every activity created from now on (and the application with it) is
     * adapted, with the units set up after this call.
     */
    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.init(context);
        Context app = config.getApplication();
        if (config.getDesignWidthInDp() <= 0 || config.getDesignHeightInDp() <= 0) {
            Log.w(TAG, "design_width_in_dp / design_height_in_dp meta-data missing: no adaptation");
        }
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    autoConvertDensityOfGlobal(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    autoConvertDensityOfGlobal(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /** Applies the global adaptation to the activity's and the application's display metrics. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        convert(activity.getResources().getDisplayMetrics());
        Context app = AutoSizeConfig.getInstance().getApplication();
        if (app != null) {
            convert(app.getResources().getDisplayMetrics());
        }
    }

    private static void convert(DisplayMetrics metrics) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        boolean byWidth = config.isBaseOnWidth();
        int design = byWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        if (design <= 0) {
            return;
        }
        int screen = byWidth ? metrics.widthPixels : metrics.heightPixels;
        if (screen <= 0) {
            return;
        }
        float pxPerUnit = (float) screen / design;
        UnitsManager units = config.getUnitsManager();
        if (units.isSupportDP()) {
            metrics.density = pxPerUnit;
            metrics.densityDpi = (int) (pxPerUnit * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (units.isSupportSP()) {
            metrics.scaledDensity = pxPerUnit * (config.getInitScaledDensity() / config.getInitDensity());
        }
        if (units.getSupportSubunits() == Subunits.MM) {
            // TypedValue converts mm as value * xdpi / 25.4.
            metrics.xdpi = pxPerUnit * MM_PER_INCH;
        }
    }
}
