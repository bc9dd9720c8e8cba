/*
 * Shows a list of lessons as focusable tiles, each with a cover image and a title, inside a
 * RecyclerView. onCreateViewHolder inflates one ItemHolder per row, and onBindViewHolder fills it
 * from the LessonBean at that position. Each holder sets up its own listeners once, when it is
 * created. A click passes the row's layout position to whatever OnClickListener is set at that
 * moment. A focus change plays a scale-up or scale-back animation on the tile.
 */
package com.brirerix.optimotion.tv.classcenter.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;

import java.util.List;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so the binding code must cast each holder to
 * ItemHolder itself.
 */
public class ClassCenterAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, not copied, so later changes to it reach the adapter. A null
     * list makes getItemCount throw.
     */
    private List<LessonBean> lessons;
    private Activity activity;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast works for every row because createItemHolder is the only source of holders and
        // ignores viewType.
        bindItem((ItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ClassCenterAdapter(Activity activity, List<LessonBean> lessons) {
        this.lessons = lessons;
        this.activity = activity;
    }

    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        return new ItemHolder(LayoutInflater.from(activity)
                .inflate(R.layout.recycler_item_class_center, parent, false));
    }

    public void bindItem(@NonNull ItemHolder holder, final int position) {
        LessonBean lesson = lessons.get(position);
        // A null element returns before anything is set, so a recycled holder keeps the image and
        // title of its previous lesson.
        if (lesson == null) {
            return;
        }


        // A null or empty URL skips the Glide load, and the reused iconView then keeps whatever
        // image it showed before.
        if (!TextUtils.isEmpty(lesson.getCoursePicUrl())) {
            Glide.with(activity)
                    .load(lesson.getCoursePicUrl())
                    .into(holder.iconView);
        }

        holder.titleView.setText(lesson.getCourseName());
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list on each call.
        return lessons.size();
    }

    /**
     * The holder is an inner class so its listeners can reach the adapter's activity and
     * clickListener.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView titleView;
        public ImageView iconView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so it can be set after holders
                    // already exist. While it is null, clicks are ignored.
                    if (clickListener != null) {
                        clickListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean b) {
                    // Gaining focus plays item_scale and losing it plays item_scale_return. Both
                    // keep their end state, so a tile stays enlarged until it loses focus.
                    if (b) {

                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.item_scale); //加载动画资源文件
                        anim.setFillAfter(true); //动画执行完后是否停留在执行完的状态
                        view.startAnimation(anim); //开始动画

                    } else {
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.item_scale_return); //加载动画资源文件
                        anim.setFillAfter(true); //动画执行完后是否停留在执行完的状态
                        view.startAnimation(anim); //开始动画
                    }
                }
            });
        }
    }

    /**
     * This stays null until setOnClickListener is called.
     */
    private OnClickListener clickListener;

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Receives the layout position of the row that was clicked.
     */
    public interface OnClickListener {
        void onItemClick(int position);
    }


    public interface OnFoucsListener {
        void onItemFocus(int position);
    }

    private OnFoucsListener focusListener;
    private OnFoucsListener fallbackFocusListener;


    public void setOnFoucsListener(OnFoucsListener listener) {
        this.focusListener = listener;
    }
}
