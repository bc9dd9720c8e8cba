package com.brirerix.optimotion.tv.traincenter.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;

/**
 * Binds each LessonBean to a recommendation tile: it loads the course picture through the shared
 * GlideUtils instance into the icon view and shows the course name.
 */
public class LessonRecommentAdapter extends BaseQuickAdapter<LessonBean, BaseViewHolder> {

    public LessonRecommentAdapter() {
        super(R.layout.tcenter_item_recommand);
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonBean item) {
        // convert only forwards to bindLesson, so a subclass can override bindLesson to change how
        // a tile is filled.
        bindLesson(helper, item);
    }

    protected void bindLesson(BaseViewHolder holder, LessonBean lesson) {
        GlideUtils.getInstance().loadImageDefault(mContext, lesson.getCoursePicUrl(), (ImageView) holder.getView(R.id.iv_icon));
        holder.setText(R.id.tv_name, lesson.getCourseName());
    }
}
