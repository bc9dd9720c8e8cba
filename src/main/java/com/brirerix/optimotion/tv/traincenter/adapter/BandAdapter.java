/*
 * Lists scanned Bluetooth LE bands, one row per BandWrap, and keeps the addresses already shown so
 * that addBand drops repeats. convert hands off to bindBand, which fills in the name, the
 * bracketed address and the connection state.
 */
package com.brirerix.optimotion.tv.traincenter.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.bean.BandWrap;

import java.util.ArrayList;
import java.util.List;

public class BandAdapter extends BaseQuickAdapter<BandWrap, BaseViewHolder> {

    /**
     * Holds the addresses accepted by addBand. Only addBand adds to this list, so rows added
     * through other adapter methods are not recorded or checked.
     */
    List<String> addedMacs = new ArrayList<>();

    public BandAdapter() {
        super(R.layout.item_band);
    }

    @Override
    protected void convert(BaseViewHolder helper, BandWrap item) {
        bindBand(helper, item);
    }

    protected void bindBand(BaseViewHolder holder, BandWrap lesson) {
        // A device with a null name shows the localized unknown-device string instead.
        holder.setText(R.id.tv_name, lesson.getBLeDevice().getName() == null ? mContext.getString(R.string.bandscan_unknow_device) : lesson.getBLeDevice().getName());
        holder.setText(R.id.tv_mac, "[" + lesson.getBLeDevice().getAddress() + "]");
        if (lesson.isConnected) {
            holder.setText(R.id.tv_state, R.string.bandscan_status_connected);
        } else {
            holder.setText(R.id.tv_state, R.string.bandscan_status_not_connected);
        }
    }

    /**
     * @return mac重复的不添加，返回false
     */
    public boolean addBand(BandWrap bandWrap) {
        // The check is an exact string match on the address, so a band found twice in one scan
        // yields a single row.
        if (addedMacs.contains(bandWrap.getBLeDevice().getAddress())) {
            return false;
        }
        addedMacs.add(bandWrap.getBLeDevice().getAddress());
        addData(bandWrap);
        return true;
    }
}
