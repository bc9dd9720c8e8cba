/*
 * Builds the help center screen as one list of mixed rows. It first requests the app-wide
 * parameter list and keeps three of its entries as a header row. It then requests the FAQ groups
 * and appends one title row per group, each followed by one row per question. The second request
 * is started only from inside the first one's success callback, so the header row comes before the
 * group rows. Tapping a question row opens its detail screen, and a focus listener moves the
 * selected state with remote-control focus.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.focus.FocusBorder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.index.bean.AllParamsBean;
import com.brirerix.optimotion.tv.user.adapter.HelpCenterAdapter;
import com.brirerix.optimotion.tv.user.bean.HelpCenterBean;
import com.brirerix.optimotion.tv.user.bean.HelpcenterMultiItem;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private HelpCenterAdapter adapter;
    /**
     * Shared backing list: loadHelpItems appends to it, and the same list is given to the adapter
     * at creation and again through setNewData.
     */
    private List<HelpcenterMultiItem> items = new ArrayList<>();
    private FocusBorder focusBorder;
    /**
     * Moves the selected state from the view losing focus to the view gaining focus, so selector
     * backgrounds follow the remote's focus; either view may be null when focus enters or leaves
     * the window.
     */
    private FocusBorder.OnFocusCallback focusCallback = new FocusBorder.OnFocusCallback() {
        @Nullable
        @Override
        public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
            System.out.println("onFocus:oldFocus="+oldFocus+" newFocus="+newFocus);
            if(oldFocus!=null) {
                oldFocus.setSelected(false);
            }
            if(newFocus!=null) {
                newFocus.setSelected(true);
            }
            return null;
        }
    };



    @Override
    public int getLayoutId() {
        return R.layout.activity_helper_center;
    }

    @Override
    public int getTitleBarType() {
        return 3;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.rc_view);
    }

    @Override
    public void initData() {
        // The adapter starts on the still-empty items list; rows appear only after both requests
        // have answered.
        adapter = new HelpCenterAdapter(items);
        recyclerView.setAdapter(adapter);
        //先加载三个帮助中心目录item
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getAllParamConfigList_GET(), new Consumer<BaseEntity<List<AllParamsBean>>>() {
            @Override
            public void accept(BaseEntity<List<AllParamsBean>> entity) throws Exception {
                List<AllParamsBean> data = entity.getData();
                // Keeps the entries at indexes 3, 4 and 5 as the three help directory entries,
                // e.g. a list of 10 yields indexes 3 to 5; the response must hold at least six
                // entries or subList throws.
                List<AllParamsBean> helpParams = data.subList(3,6);
                loadHelpItems(helpParams);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HelpcenterMultiItem item = (HelpcenterMultiItem) adapter.getItem(position);
                // Only type-1 rows carry a question entry with an fqId, so taps on header and
                // group title rows do nothing.
                if(item.getItemType()==1){
                    UIManager.openHelpCenterQandADetail(getActivityContext(),item.item.fqId);
                }
            }
        });
    }

    /**
     * Requests the FAQ groups and flattens them into items in server order: an optional header row
     * built from helpParams, then each group's title row followed by its questions, e.g. a header
     * plus groups of 2 and 3 questions gives 1 + (1 + 2) + (1 + 3) = 8 rows.
     */
    private void loadHelpItems(final List<AllParamsBean> helpParams){
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getQAQFAQData_GET(), new Consumer<BaseEntity<List<HelpCenterBean>>>() {

            @Override
            public void accept(BaseEntity<List<HelpCenterBean>> bean) throws Exception {
                List<HelpCenterBean> list = bean.getData();


                if (helpParams != null) {
                    HelpcenterMultiItem titleHelpItem = new HelpcenterMultiItem(helpParams);
                    items.add(titleHelpItem);
                }


                for (int i = 0;i<list.size();i++) {
                    HelpCenterBean list1 = list.get(i);
                    HelpcenterMultiItem titleItem = new HelpcenterMultiItem(list1.typeName,list1.typeUrl);
                    items.add(titleItem);

                    List<HelpCenterBean.FaqAppDtosBean> faqAppDtos = list1.faqAppDtos;
                    for (int j = 0;j < faqAppDtos.size();j++) {
                        HelpCenterBean.FaqAppDtosBean faqAppDtosBean = faqAppDtos.get(j);
                        HelpcenterMultiItem item = new HelpcenterMultiItem(faqAppDtosBean);
                        items.add(item);
                    }
                }

                // Skipped when onDestroy has already cleared the adapter.
                if (adapter != null) {
                    adapter.setNewData(items);
                }
            }
        });
    }


    @Override
    public void initListeners() {
        // A plain colored border with no shadow or shimmer; binding it hands every focus change to
        // focusCallback, which only toggles the selected state.
        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderWidth(1.0f)
                .noShadow()
                .noShimmer()
                .build(this);
        focusBorder.boundGlobalFocusListener(focusCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and layout manager before dropping the view reference, then
        // releases the focus listener so it stops receiving focus changes.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        adapter = null;
        if (focusBorder != null) {
            focusBorder.unBoundGlobalFocusListener();
            focusBorder = null;
        }
        focusCallback = null;

        // Empties each row's parameter list and then the shared list itself; items is null
        // afterwards, so nothing may use it once the activity is destroyed.
        if (items != null) {
            for (HelpcenterMultiItem item : items) {
                List<AllParamsBean> allParamsBean = item.allParamsBean;
                if (allParamsBean != null) {
                    allParamsBean.clear();
                }
            }
            items.clear();
            items = null;
        }


    }
}
