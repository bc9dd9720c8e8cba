/*
 * Text view that picks one of three bundled fonts from an integer XML attribute read at
 * construction. Each Typeface is loaded from the application's assets the first time any instance
 * needs it. It is then kept in a static field, so later instances reuse it instead of reading the
 * font file again.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talveno.aifitness.R;

public class CommonTextView extends AppCompatTextView {

    private static Typeface impactTypeface;

    private static Typeface arialTypeface;

    private static Typeface yaheiTypeface;


    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommenTextView);
        // An attribute value of 1 selects the Arial file and 2 selects the Impact file. Any other
        // value, including the default 0, falls back to the YaHei file.
        int typefaceType = ta.getInt(0, 0);
        try {
            switch (typefaceType) {
                case 1:
                    if (arialTypeface == null) {
                        arialTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/arial.ttf");
                    }
                    this.setTypeface(arialTypeface);
                    break;

                case 2:
                    if (impactTypeface == null) {
                        impactTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/impact.ttf");
                    }
                    this.setTypeface(impactTypeface);
                    break;

                default:
                    if (yaheiTypeface == null) {
                        yaheiTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/yahei.ttf");
                    }
                    this.setTypeface(yaheiTypeface);
                    break;
            }
        } catch (Exception e) {
        }
        // Runs after the try block, so the TypedArray is recycled even when a font fails to load.
        // In that case the exception is swallowed and the view keeps its default typeface.
        ta.recycle();
    }
}
