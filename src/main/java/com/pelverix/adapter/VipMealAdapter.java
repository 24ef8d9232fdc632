/*
 * Shows VIP recharge packages in a recycler list. registerItemTypes ties VipRechargeItem to the
 * item_vip_meal layout, and newViewHolder builds a MealHolder for each row. Each holder looks up
 * its two text views once in initViews and fills them from the bound item in bindData. initData
 * adds nothing, so rows come only from what callers put into the base adapter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.VipRechargeItem;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.ReadNoteItem;

/**
 * The VIP packages list of OpenVipActivity: one row per package with its length and price.
 */
public class VipMealAdapter extends BaseRecyclerAdapter {

    public VipMealAdapter(Context context) {
        super(context);
    }

    /**
     * Returns null for a position at or past getCount instead of calling getItem.
     */
    public ReadNoteItem getItemAt(int position) {
        return position < getCount() ? getItem(position) : null;
    }

    @Override
    protected void registerItemTypes() {
        registerItemType(VipRechargeItem.class, R.layout.item_vip_meal);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected BaseViewHolder newViewHolder(View v, Context context, int viewType) {
        // Every view type gets a MealHolder, as VipRechargeItem is the only registered type.
        return new MealHolder(v, context);
    }

    private static class MealHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView priceView;

        MealHolder(View itemView, Context context) {
            super(itemView, context);
        }

        @Override
        protected void initViews(View parentView) {
            nameView = (TextView) findView(R.id.item_vip_meal_name);
            priceView = (TextView) findView(R.id.item_vip_meal_price);
        }

        @Override
        protected void bindData() {
            // The cast holds because VipRechargeItem is the only type registered with this
            // adapter.
            VipRechargeItem item = (VipRechargeItem) getBoundItem().getData();
            // Day count with the 天 suffix, e.g. 30 gives "30天"; the price below gets the 元 suffix
            // the same way.
            nameView.setText(item.getDayNum() + "天");
            priceView.setText(item.getNewPrice() + "元");
        }

        @Override
        protected void refreshView() {
        }

        @Override
        protected void recycleView() {
        }

        @Override
        protected void destroyView() {
        }
    }
}
