/*
 * Shows the courses of one area, taken from the "areaId" and "areaName" extras, in a three-column
 * grid whose header holds a tab strip, a banner and a filter row. loadData fetches the area's
 * categories and turns each one into a tab and a list of banner pictures. Selecting a tab swaps
 * the banner and loads that tab's courses. Closing the filter dialog reloads the last loaded tab
 * with the chosen filters. loadData writes into banner and tabLayout, so it relies on initView
 * having built the header first. The lessons list is shared with the adapter and refilled in
 * place.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.owen.tab.TvTabLayout;
import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.classcenter.adapter.ClassCenterAdapter;
import com.brirerix.optimotion.tv.classcenter.bean.CusTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.DivisionCateTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;
import com.brirerix.optimotion.tv.classcenter.dialog.SelectDialog1;
import com.brirerix.optimotion.tv.classcenter.view.ClassCenterRecyclerView;
import com.brirerix.optimotion.tv.classcenter.view.CusBannerSize;
import com.brirerix.optimotion.tv.classcenter.view.CusTvTabLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassAreaActivity extends BaseActivity {
    private ClassCenterRecyclerView recyclerView;
    private SelectDialog1 selectDialog;
    private ClassCenterAdapter adapter;
    private TvTabLayout tabLayout;
    private ImageView lessonImage;
    private TextView lessonText;
    private View goView;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced; the adapter only sees the change after notifyDataSetChanged.
     */
    private List<LessonBean> lessons = new ArrayList<>();
    /**
     * Index i matches tab position i and bannerUrlLists index i, because all three are built in
     * the same loop over the category response.
     */
    private List<CusTabBean> tabBeans = new ArrayList<>();
    private CusTabBean tagBean;
    private CusBannerSize banner;
    private String areaId;
    private String areaName;
    /**
     * After loadData this holds the last category's id; each loadLessons call then overwrites it,
     * and item clicks pass the current value to SportActivity.
     */
    private String catalogId;
    /**
     * The last tab passed to loadLessons; it stays null until the first load, and until then a
     * filter-dialog dismissal is ignored.
     */
    private  CusTabBean selectedTab;
    /**
     * One picture list per category, in tab order; it stays null until the category response
     * arrives.
     */
    private ArrayList<List<DivisionCateTabBean.Urls>> bannerUrlLists;
    private List<DivisionCateTabBean.Urls> currentBannerUrls;

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_area;
    }

    @Override
    public void initView() {
        areaId = getIntent().getStringExtra("areaId");
        areaName = getIntent().getStringExtra("areaName");
        ((TextView) findViewById(R.id.tv_right_title)).setText(areaName);
        recyclerView = (ClassCenterRecyclerView) findViewById(R.id.recycerview);
        // A three-column grid, with the header added before the adapter so that it occupies
        // adapter position 0.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.addHeaderView(createHeaderView());
        adapter = new ClassCenterAdapter(getContext(),lessons);
        adapter.setOnClickListener(new ClassCenterAdapter.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                // position 0 is the header view
                Intent intent = new Intent(getContext(),SportActivity.class);
                // Adapter positions are shifted by the header, so clicking position 4 opens
                // lessons.get(3).
                intent.putExtra("courseId",lessons.get(position-1).getCourseId());
                intent.putExtra("areaId",areaId);
                intent.putExtra("catalogId",catalogId);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getTitleType() {
        return 4;
    }

    private View createHeaderView() {
        View view  = View.inflate(this,R.layout.class_area_header,null);
        lessonImage =  ( ImageView) view.findViewById(R.id.iv_lesson);
        lessonText =  ( TextView) view.findViewById(R.id.tv_lesson);
        goView = view.findViewById(R.id.tv_go);
        view.findViewById(R.id.rl_lesson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        View selectView =  view.findViewById(R.id.view_select);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Focus moves to the go view before the dialog opens.
        goView.requestFocus();
                showSelectDialog();
            }
        });
        tabLayout = (TvTabLayout) view.findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                int position = tab.getPosition();
                System.out.println("********onTabSelected:"+position);
                // The banner is swapped first; then the tab's courses load with no filter
                // parameters (null).
                selectTab(position);
                loadLessons(tabBeans.get(position),null);
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {
                tab.getPosition();

            }

            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {

            }
        });

        banner = (CusBannerSize)view. findViewById(R.id.banner);
        // Each banner model is a DivisionCateTabBean.Urls, and its picture is drawn into iv_pic of
        // the item layout. Glide is given the application context, so the load is tied to the
        // application's lifecycle rather than this activity's.
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = view.findViewById(R.id.iv_pic);
                DivisionCateTabBean.Urls urls = (DivisionCateTabBean.Urls) model;
                Glide.with(MyApplication.getInstance()).load(urls.getPicUrl()).into(imageView);
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                DivisionCateTabBean.Urls urls = (DivisionCateTabBean.Urls) model;

                // Reports the click to the server; the observer ignores both success and errors,
                // so navigation below goes ahead without waiting for the reply.
                RequestManager.getInstance().updateIntroClickNum(urls.picId, new BaseObserver() {
                    @Override
                    protected void onApiError(ApiException e) throws Exception {

                    }

                    @Override
                    protected void onSuccess(BaseEntity model) throws Exception {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
                // A skip type of 1 opens the sport screen for course skipId within this area, and
                // 2 opens the goods detail for skipId; any other value does nothing.
                switch (urls.getSkipType()){
                    case 1:
                        UIManager.openSportActivityForArea(getContext(),urls.getSkipId(),areaId);
                        break;
                    case 2:
                        UIManager.openGoodsDetail(getContext(),urls.getSkipId());
                        break;
                }
            }
        });
        return view;
    }

    private void selectTab(int index) {
        // Does nothing before the category response arrives or when it had no categories.
        // Otherwise the index is taken to be a valid tab position, since tabs and lists are built
        // together.
        if(bannerUrlLists != null && bannerUrlLists.size() > 0) {
            currentBannerUrls = bannerUrlLists.get(index);
            banner.setBannerData(R.layout.view_class_center_banner, currentBannerUrls);
        }
    }
    private void showSelectDialog() {
        // The dialog is created on first use and then reused, so its dismiss listener is
        // registered only once.
        if(selectDialog == null) {
            selectDialog = new SelectDialog1(this);
            selectDialog.setOnDismissListener(new SelectDialog1.OnDismissListener() {
                @Override
                public void onDismissed(String[] params) {
                    if (selectedTab != null) {
                        loadLessons(selectedTab,params);
                    }

                }
            });
        }
        selectDialog.show();

    }


    private void loadLessons(final CusTabBean tabBean, String[] params) {
        // Stored so that a later filter change from the dialog reloads this same tab.
        selectedTab= tabBean;
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("accountCode", SPUtils.getInstance().getString("account_code"));
        paramsMap.put("areaId",areaId);
        catalogId = tabBean.getTagId();
        paramsMap.put("catalogId",catalogId);
        // The params array needs at least three entries: [0] pay filter, [1] sortType, [2]
        // isInteractMode, and a pay value of "1" leaves payQuery out. Example: {"1","2","0"} sends
        // sortType=2 and isInteractMode=0 with no payQuery.
        if(params != null ) {
            if(!params[0].equals("1")){
                paramsMap.put("payQuery",params[0]);
            }
            paramsMap.put("sortType",params[1]);
            paramsMap.put("isInteractMode",params[2]);
        }
        System.out.println("===================");
        System.out.println(paramsMap);
        System.out.println("===================");

        // On an OK status with data, the course list is replaced in place and the grid refreshed;
        // any other result leaves the current courses shown.
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseList_GET(paramsMap),new Consumer<BaseEntity<List<LessonBean>>>() {
            @Override
            public void accept(BaseEntity<List<LessonBean>> result) throws Exception {
                System.out.println(areaId+"******cccccc********"+tabBean.getTagId()+"*****"+result.getStatus());
                if(result != null && result.getStatus() == BaseEntity.STATUS_OK && result.getData() != null){
                    System.out.println("******cccccc********notity====");
                lessons.clear();
                lessons.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void loadData() {
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCategroyList_GET(areaId),new Consumer<BaseEntity<List<DivisionCateTabBean>>>() {
            @Override
            public void accept(BaseEntity<List<DivisionCateTabBean>> result) throws Exception {
                tabBeans.clear();
                List<DivisionCateTabBean> data = result.getData();
                // A fresh list is built on each response, so the old banner lists are dropped.
                bannerUrlLists = new ArrayList<>();
                if(result != null && result.getStatus() == BaseEntity.STATUS_OK && data != null) {
                    for(int i = 0;i< data.size();i++){
                        List<DivisionCateTabBean.Urls> urls = data.get(i).getUrls();
                        bannerUrlLists.add(urls);
                        // Set on every iteration, so after the loop the banner shows the last
                        // category's pictures until a tab selection calls selectTab.
                        banner.setBannerData(R.layout.view_class_center_banner,urls);
                        DivisionCateTabBean bean = data.get(i);
                        tagBean = new CusTabBean();
                        tagBean.setTagName(bean.getCatalogName());
                        catalogId = bean.getCatalogId();
                        tagBean.setTagId(catalogId);
                        tabBeans.add(tagBean);
                    }
                }
                // When the response failed or was empty, tabBeans is empty and no tabs are added.
                for(int i = 0;i<tabBeans.size();i++){
                    TvTabLayout.Tab tab = tabLayout.newTab();
                    int tagLength = tabBeans.get(i).getTagName().length();
                    // The first tab gets a wider left padding when its name is longer than five
                    // characters, at 6dp per character. An 8-character name gives 48dp left and
                    // 20dp right; every other tab gets 20dp on both sides.
                    if(tagLength > 5 && i == 0){
                        tab.getTabView().setPadding(SizeUtils.dp2px(tagLength*6),SizeUtils.dp2px(0),SizeUtils.dp2px(20),SizeUtils.dp2px(0));
                    }else{
                        tab.getTabView().setPadding(SizeUtils.dp2px(20),0,SizeUtils.dp2px(20),0);
                    }
                    // Only the first tab is added as selected.
                    tabLayout.addTab(tab.setText(tabBeans.get(i).getTagName()),(i == 0));

                }
                ((CusTvTabLayout)tabLayout).applyTabPadding();
                System.out.println("3333333333333333");
            }


        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing down moves focus from the header to the first course item, which is at adapter
        // position 1, right after the header.
        if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ){
                if(recyclerView != null
                    && adapter != null
                    ){
                // When the go view is visible, the lesson row is the header element checked;
                // otherwise the banner is.
                if(goView.getVisibility() == View.VISIBLE){

                    if(recyclerView.isLessonFocused()) {
                        View firstItemView = ((GridLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(1);
                        // The item can be null when it is not laid out, and then the key falls
                        // through to the default handling.
                        if (firstItemView != null) {
                            firstItemView.requestFocus();
                            return true;
                        }
                    }
                }else {
                    if (recyclerView.isXBannerFocused()) {
                        View firstItemView = ((GridLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(1);
                        if (firstItemView != null) {
                            firstItemView.requestFocus();
                            return  true;
                        }
                    }
                }
            }


        }
        // Any other key, or a down press that did not move focus, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void releaseResources() {

    }
}
