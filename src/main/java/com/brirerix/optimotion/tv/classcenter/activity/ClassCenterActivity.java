/*
 * Builds a course-browsing screen: a grid of lessons under a header that holds a banner, a tab row
 * and a caption bar. loadData zips the tag-list and area-list requests, merges them into the
 * shared tabs list, wraps them with title tabs and adds one tab for each entry. Selecting a tab
 * sets selectedType and starts one of six loaders, and each loader refills the shared lessons list
 * that the adapter draws. Tab position alone decides the list type, so the order built by
 * mergeTabs and addTitleTabs, and the counts they record, must stay in step with onTabSelected and
 * onKeyDown.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.tab.TvTabLayout;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.classcenter.adapter.ClassCenterAdapter;
import com.brirerix.optimotion.tv.classcenter.bean.CusTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.DivisionTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonRequestBean;
import com.brirerix.optimotion.tv.classcenter.bean.PicsBean;
import com.brirerix.optimotion.tv.classcenter.view.ClassCenterRecyclerView;
import com.brirerix.optimotion.tv.classcenter.view.CusBannerSize;
import com.brirerix.optimotion.tv.classcenter.view.CusTvTabLayout;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 类中心页面
 *
 */
public class ClassCenterActivity extends BaseActivity {

    /**
     * The header view sits at adapter position 0, so lessons start at adapter position 1.
     */
    private ClassCenterRecyclerView recyclerView;
    private TvTabLayout tabLayout;

    private ArrayList<SimpleBannerInfo> bannerInfos;
    private ClassCenterAdapter adapter;
    private TextView goButton;

    private CusBannerSize banner;
    private View lessonView;
    private TextView lessonText;
    private ImageView lessonImage;
    private TextView emptyText;

    private String areaId;
    private String areaName;
    /**
     * The adapter is given this same instance, so the loaders clear and refill it in place and
     * then call notifyDataSetChanged; assigning a new list here would leave the adapter drawing
     * the old one.
     */
    private List<LessonBean> lessons = new ArrayList<>();
    /**
     * Tab order is two leading titles, then the custom tags, then the areas, then the remaining
     * titles. For example, with four titles, 3 tags and 2 areas the size is 9: positions 0 and 1
     * are titles, 2 to 4 are tags, 5 and 6 are areas, and 7 and 8 are the last two titles.
     */
    private List<CusTabBean> tabs = new ArrayList<>();
    /**
     * Scratch reference reused while tabs are built; each tab added gets a fresh CusTabBean.
     */
    private CusTabBean tempTab;
    /**
     * Number of custom tag tabs, set by mergeTabs and left at 0 when that request fails or returns
     * nothing. Area tabs start at firstGroupCount + 2.
     */
    private int firstGroupCount = 0;
    /**
     * Number of area tabs; selection logic does not read it and derives the area range from
     * tabs.size() instead.
     */
    private int secondGroupCount = 0;
    /**
     * Current list: 0 new, 1 hot, 2 collection, 3 history, 4 tag, 5 area. Each load callback
     * checks it and drops a response that arrives after another tab was chosen.
     */
    private int selectedType;

    @Override
    public int getNavIndex() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_center;
    }

    @Override
    public void initView() {

        recyclerView = findViewById(R.id.recycerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        View view = createHeaderView();
        recyclerView.addHeaderView(view);

        // The adapter reads from lessons directly, so it shows whatever the last accepted load put
        // there.
        adapter = new ClassCenterAdapter(getContext(), lessons);

        adapter.setOnClickListener(new ClassCenterAdapter.OnClickListener() {
            @Override
            public void onItemClick(int pos) {
                // position 0 is the header view
                UIManager.openSportActivityForArea(getContext(), lessons.get(pos - 1).getCourseId(), areaId);
            }
        });
        //创建并设置Adapter
        recyclerView.setAdapter(adapter);
    }


    /**
     * Inflates the header, binds its views and attaches the tab and banner listeners. initView
     * calls it once, before the adapter is set.
     */
    private View createHeaderView() {
        View view = View.inflate(this, R.layout.class_center_header, null);
        emptyText = view.findViewById(R.id.tv_empty);
        lessonImage = view.findViewById(R.id.iv_lesson);
        lessonText = view.findViewById(R.id.tv_lesson);
        goButton = view.findViewById(R.id.tv_go);
        lessonView = view.findViewById(R.id.rl_lesson);
        View selectView = view.findViewById(R.id.view_select);
        lessonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goButton is visible only while an area tab is selected (set in onTabSelected),
                // so it acts as the marker for whether the area page can be opened.
                if (goButton.getVisibility() == View.VISIBLE) {
                    UIManager.openClassArea(ClassCenterActivity.this, areaId, areaName);
                }
            }
        });

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goButton.getVisibility() == View.VISIBLE) {
                    // Focus moves to lessonView before the area page opens, which keeps focus on
                    // the caption bar when the user returns.
                    lessonView.requestFocus();
                    UIManager.openClassArea(ClassCenterActivity.this, areaId, areaName);
                }
            }
        });


        tabLayout = view.findViewById(R.id.tablayout);
        // Writes mm2px(36) into TvTabLayout's declared field "z" by reflection. If the field is
        // missing or inaccessible, the exception is printed and the public setter call below still
        // runs.
        try {
            Field setTabIndicatorHeight = TvTabLayout.class.getDeclaredField("z");
            if (setTabIndicatorHeight != null) {
                setTabIndicatorHeight.setAccessible(true);
                setTabIndicatorHeight.set(tabLayout, AutoSizeUtils.mm2px(this, 36));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout.setTabIndicatorHeight(AutoSizeUtils.mm2px(this, 100));
        tabLayout.setMinimumWidth(AutoSizeUtils.mm2px(this, 240));


        tabLayout.addOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                int position = tab.getPosition();

                // This is the area range. In the 9-tab example, firstGroupCount 3 gives positions
                // 5 <= p < 7, so only 5 and 6 qualify. The two titles after the loaded tabs must
                // stay last for this bound to hold.
                if(position >= firstGroupCount + 2 && position < tabs.size() - 2){
                    // Only area tabs make the caption bar focusable, so DPAD focus can land on it;
                    // every other tab turns this off further down.
                    lessonView.setFocusable(true);
                    lessonView.setFocusableInTouchMode(true);
                    selectedType = 5;

                    emptyText.setVisibility(View.GONE);
                    goButton.setVisibility(View.VISIBLE);

                    CusTabBean curTab = tabs.get(position);
                    // areaId is stored before the request starts, so the area callback can compare
                    // its own tag id against it.
                    areaId = curTab.getTagId();
                    areaName = curTab.getTagName();

                    System.out.println("select  areaId:" + areaId);

                    lessonImage.setVisibility(View.GONE);
                    // An area tab at position 3 or 4 shows its name alone; any other area tab gets
                    // the suffix string appended.
                    String suffix = position == 3 || position == 4 ? curTab.getTagName() : curTab.getTagName() + getResources().getString(R.string.classcenter_list_title_suffix);
                    lessonText.setText(suffix);

                    loadAreaLessons(tabs.get(position));
                }else{
                    goButton.setVisibility(View.GONE);
                    lessonImage.setVisibility(View.VISIBLE);
                    // Non-area tabs use the tab's own text as the caption and show the lesson
                    // image instead of the go button.
                    lessonText.setText(tabLayout.getTabAt(position).getText().toString());

                    if (position == 0) {
                        selectedType = 0;
                        emptyText.setVisibility(View.GONE);
                         loadNewLessons();
                    } else if (position == 1) {
                        selectedType = 1;
                        emptyText.setVisibility(View.GONE);
                        loadHotLessons();
                    } else if (position == tabs.size() - 2) {
                        selectedType = 2;
                        emptyText.setVisibility(View.GONE);
                        loadCollectionLessons();
                    } else if (position == tabs.size() - 1) {
                        selectedType = 3;
                        emptyText.setVisibility(View.GONE);
                        loadHistoryLessons();
                    } else {
                        selectedType = 4;
                        emptyText.setVisibility(View.GONE);
                        loadTagLessons(tabs.get(position));
                    }

                    lessonView.setFocusable(false);
                    lessonView.setFocusableInTouchMode(false);
                }
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {
                int position = tab.getPosition();

            }

            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {

            }
        });


        banner = view.findViewById(R.id.banner);

        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                //updateIntroClickNum
                PicsBean data = (PicsBean) model;

                // Reports the click with callbacks that do nothing, so the result is ignored and
                // navigation below does not wait for it.
                RequestManager.getInstance().updateIntroClickNum(data.picId, new BaseObserver() {
                    @Override
                    protected void onSuccess(BaseEntity entity) throws Exception {

                    }

                    @Override
                    protected void onFailure(ApiException e) throws Exception {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });

                // skipType 1 opens a sport activity for skipId with no area, and 2 opens goods
                // details. Any other value only reports the click.
                switch (data.getSkipType()){
                    case 1:
                        UIManager.openSportActivityForArea(getContext(), data.getSkipId(), null);
                        break;
                    case 2:
                        UIManager.openGoodsDetail(getContext(), data.getSkipId());
                        break;
                }

            }
        });
        return view;
    }

    @Override
    public void setListeners() {

    }

    /**
     * Requests the course list filtered by the area's tag id, using the same endpoint as the new
     * and hot lists.
     */
    private void loadAreaLessons(CusTabBean item) {
        LessonRequestBean requestBean = new LessonRequestBean();
        requestBean.setAreaId(item.getTagId());
        HashMap<String, String> params = new HashMap<>();
        params.put("areaId", item.getTagId());

        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseList_GET(params),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        // Drops the reply unless an area tab is still selected and it is the same
                        // area that was requested, so switching from area A to area B ignores a
                        // late reply for A.
                        if (selectedType != 5 || !TextUtils.equals(areaId, item.getTagId())) {
                            return;
                        }
                        // The list is cleared before the status check, so a failed or empty reply
                        // leaves the grid empty rather than showing the previous tab's lessons.
                        lessons.clear();
                        if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                            lessons.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sends the tag's id, name and course sort type as query parameters to the tag course
     * endpoint.
     */
    private void loadTagLessons(CusTabBean item) {
        LessonRequestBean requestBean = new LessonRequestBean();
        requestBean.setTagId(item.getTagId());
        requestBean.setTagName(item.getTagName());
        requestBean.setSortType(item.getCourseSortType());

        HashMap<String, String> params = new HashMap<>();
        params.put("tagId", item.getTagId());
        params.put("tagName", item.getTagName());
        params.put("sortType", item.getCourseSortType());

        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseListTagcourse_GET(params),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        // Only selectedType is checked here, not which tag was requested.
                        if (selectedType == 4) {
                            lessons.clear();
                            if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                                lessons.addAll(entity.getData());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Training records for the member stored under cur_member_code, with no fallback code. An
     * empty result shows the training record empty message.
     */
    private void loadHistoryLessons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberCode", SPUtils.getInstance().getString("cur_member_code"));

        System.out.println("history=======");
        System.out.println(params);
        System.out.println("history=======");


        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseListHis_GET(params),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        if (selectedType == 3) {
                            lessons.clear();
                            if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                                lessons.addAll(entity.getData());
                            }

                            // Zero lessons after a failed or empty reply shows the training-record
                            // empty message in the header.
                            if (lessons.size() == 0) {
                                emptyText.setText(R.string.classcenter_list_train_record_empty);
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Posts the stored member code straight to the my-course endpoint. The empty case shows the
     * collection empty message.
     */
    private void loadCollectionLessons() {
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getMyCourse_Post(SPUtils.getInstance().getString("cur_member_code")),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        if (selectedType == 2) {
                            lessons.clear();
                            if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                                lessons.addAll(entity.getData());
                            }

                            if (lessons.size() == 0) {
                                emptyText.setText(R.string.classcenter_list_collection_empty);
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Hot and new share one endpoint and differ only by sortType: "2" here and "1" in
     * loadNewLessons.
     */
    private void loadHotLessons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sortType", "2");

        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseList_GET(params),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        if (selectedType == 1) {
                            lessons.clear();
                            if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                                lessons.addAll(entity.getData());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void loadNewLessons() {
        String type = "1";
        LessonRequestBean requestBean = new LessonRequestBean();
        requestBean.setSortType(type);
        HashMap<String, String> params = new HashMap<>();
        params.put("sortType", "1");

        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseList_GET(params),
                new Consumer<BaseEntity<List<LessonBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<LessonBean>> entity) throws Exception {
                        if (selectedType == 0) {
                            lessons.clear();
                            if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK && entity.getData() != null) {
                                lessons.addAll(entity.getData());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    @Override
    public void loadData() {
        // These titles become the fixed tabs: the first two go before the loaded tabs and the rest
        // go after them.
        String[] titles = getResources().getStringArray(R.array.classcenter_titles);

        // zip emits only once both the tag and area requests have returned. If either one errors,
        // the whole chain goes to logError and no tabs are added. The subscription is added to
        // disposables.
        disposables.add(
                Observable.zip(MRetrofitFactory.getInstance().getMainApi().getCustomerizedTagsList_GET(), MRetrofitFactory.getInstance().getMainApi().getCourseAreaList_GET(),
                (FirstTabRes, SecondTabRes) -> mergeTabs(FirstTabRes, SecondTabRes))
                .map(tabs -> addTitleTabs(titles, tabs))
                .compose(this.applySchedulers())
                      .subscribe(tabs -> showTabs(tabs),
                              throwable -> logError(throwable))
        );

        bannerInfos = new ArrayList<>();
        // The banner is filled only when the reply is OK and holds at least one picture; otherwise
        // it is left unset.
        ReqUtil.request(this,
                MRetrofitFactory.getInstance().getMainApi().getHomePics_GET(),
                new Consumer<BaseEntity<List<PicsBean>>>() {
                    @Override
                    public void accept(BaseEntity<List<PicsBean>> listBaseEntity) throws Exception {
                        List<PicsBean> data = listBaseEntity.getData();
                        if (listBaseEntity != null && listBaseEntity.getStatus() == BaseEntity.STATUS_OK
                                && data != null && data.size() > 0) {
                            banner.setBannerData(R.layout.view_class_center_banner, data);
                            // Each banner page binds its PicsBean by loading the picture URL into
                            // iv_pic through Glide.
                            banner.loadImage(new XBanner.XBannerAdapter() {
                                @Override
                                public void loadBanner(XBanner banner, Object model, View view, int position) {
                                    PicsBean data = (PicsBean) model;
                                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_pic);
                                    GlideUtils.getInstance().loadImageDefault(getContext(), data.getPicUrl(), imageView);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Rebuilds the shared tabs field and returns that same list. For example, 3 tags and 2 areas
     * give tabs [t0, t1, t2, a0, a1], with firstGroupCount 3 and secondGroupCount 2.
     */
    private List mergeTabs(BaseEntity FirstTabRes, BaseEntity SecondTabRes) throws Exception {
        List<CusTabBean> list = null;
        // Clearing and resetting the counts first means a repeat load replaces the tabs rather
        // than appending to them.
        tabs.clear();
        firstGroupCount = 0;

            if (FirstTabRes != null && FirstTabRes.getStatus() == BaseEntity.STATUS_OK && ((list = (List) FirstTabRes.getData()) != null) && list.size() > 0) {
                firstGroupCount = list.size();
                for (int i = 0; i < list.size(); i++) {
                    tempTab = new CusTabBean();
                    tempTab.setTagId((list.get(i)).getTagId());
                    tempTab.setTagName((list.get(i)).getTagName());
                    tempTab.setCourseSortType((list.get(i)).getCourseSortType());
                    tabs.add(tempTab);
                }
            }

            secondGroupCount = 0;
            List<DivisionTabBean> list2 = null;
            if (SecondTabRes != null && SecondTabRes.getStatus() == BaseEntity.STATUS_OK && ((list2 = (List) SecondTabRes.getData()) != null) && list2.size() > 0) {
                secondGroupCount = list2.size();
                for (int i = 0; i < list2.size(); i++) {
                    DivisionTabBean bean = list2.get(i);

                    // Area tabs copy only the name and id, so their course sort type is never set.
                    tempTab = new CusTabBean();
                    tempTab.setTagName(bean.getAreaName());
                    tempTab.setTagId(bean.getAreaId());
                    tabs.add(tempTab);
                }
            }
            return tabs;
    }

    // the first two titles go before the loaded tabs, the rest after them
    private List addTitleTabs(String[] titles, List list) throws Exception{

                // Inserting at index i keeps the first two titles in array order: title 0 lands at
                // 0, then title 1 at 1, shifting the loaded tabs right by two. Every title tab
                // gets the tag id "-1".
                for (int i = 0; i < titles.length; i++) {
                    tempTab = new CusTabBean();
                    tempTab.setTagId("-1");
                    tempTab.setTagName(titles[i]);

                    if(i < 2){
                        tabs.add(i, tempTab);
                    }else{
                        tabs.add(tempTab);
                    }
                }
                // Returns the shared field, which is the same list mergeTabs returned.
                return tabs;

    }



    /**
     * Adds one tab per entry of the tabs field (the argument is the same list), with 16dp
     * horizontal padding, and marks only index 0 as selected. The tab layout in the layout file
     * must be a CusTvTabLayout for the casts below to succeed.
     */
    private void showTabs(List list) throws Exception {
                for (int i =  0; i < tabs.size(); i++) {
                    TvTabLayout.Tab tab = tabLayout.newTab();
                    tab.getTabView().setPadding(SizeUtils.dp2px(16), SizeUtils.dp2px(0), SizeUtils.dp2px(16), SizeUtils.dp2px(0));
                    tabLayout.addTab(tab.setText((tabs.get(i)).getTagName()), i == 0);
                }

                ((CusTvTabLayout) tabLayout).applyTabPadding();
                ((CusTvTabLayout) tabLayout).requestFocus();

    }


    /**
     * The stack trace is only printed; the tab row then stays empty.
     */
    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (recyclerView != null && adapter != null) {
                    // With an area tab selected, DPAD down from the caption bar goes to the first
                    // lesson; otherwise it goes there from the banner.
                    if(goButton.getVisibility() == View.VISIBLE){
                        if(recyclerView.isLessonFocused()){
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                            // Adapter position 1 is the first lesson. findViewByPosition returns
                            // null when that row is not laid out, for example with no lessons, and
                            // then the key falls through to super.onKeyDown.
                            View first = gridLayoutManager.findViewByPosition(1);
                            if (first != null) {
                                first.requestFocus();
                                return true;
                            }
                        }
                    }else{
                        if(recyclerView.isXBannerFocused()){
                            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                            View first = gridLayoutManager.findViewByPosition(1);
                            if (first != null) {
                                first.requestFocus();
                                return true;
                            }
                        }
                    }
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:

                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                // An area tab opens the area page. It uses the areaId and areaName set by that
                // area tab, and the key still goes on to super.onKeyDown.
                if(selectedTabPosition >= firstGroupCount + 2 && selectedTabPosition < tabs.size() - 2) {
                    Intent intent = new Intent(this, ClassAreaActivity.class);
                    intent.putExtra("areaId", areaId);
                    intent.putExtra("areaName", areaName);
                    startActivity(intent);
                }
        }

        return super.onKeyDown(keyCode, event);
    }
}
