/*
 * Shows goods items as list rows with a summary, an image, the current price, the original price
 * struck through, a discount and a participant count. Each row keeps its child views in a
 * ViewHolder stored in the row's tag. Images come from a BitmapsCtrl cache. On a miss the row
 * shows a default drawable and starts a corner-bitmap request. The load-over listener set in the
 * constructor then calls notifyDataSetChanged, so the next getView pass finds the cached bitmap.
 */
package com.zenvotia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.data.MGGoodsData;
import com.zenvotia.utils.BitmapsCtrl;
import com.zenvotia.utils.MGBitmapPool;
import com.zenvotia.utils.MGDebug;
import com.zenvotia.utils.MGUtils;

import java.util.ArrayList;

public class MGGoodsAdapter extends BaseAdapter{
    private static final int ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private BitmapsCtrl mBitmapsCtrl;
    private Context mCtx;
    private ArrayList<MGGoodsData.MGGoodsItemData> mListData;
    /**
     * Starts with an empty list so getCount returns 0 before setData is called. The listener
     * redraws the whole list whenever any requested bitmap finishes loading.
     */
    public MGGoodsAdapter (Context ctx){
        this.mCtx = ctx;
        this.mBitmapsCtrl = new BitmapsCtrl(ctx);
        this.mBitmapsCtrl.setPoolCount(6);
        this.mListData = new ArrayList<MGGoodsData.MGGoodsItemData>();
        this.mBitmapsCtrl.setLoadOverListener(new MGBitmapPool.OnLoadOverListener() {

            @Override
            public void onLoadOver(String url, Bitmap bitmap) {
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up on the next redraw.
     */
    public void setData(ArrayList<MGGoodsData.MGGoodsItemData > datas){
        this.mListData = datas;
        notifyDataSetChanged();

    }
    @Override
    public int getCount() {
        return mListData.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing; getView does not use this
     * check.
     */
    @Override
    public Object getItem(int position) {
        return (position >= 0 && position < mListData.size()) ? mListData
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds every field on each call, including the background colours, because a recycled row
     * still holds the values of whichever item it showed last.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        if (null == convertView) {
            convertView = LayoutInflater.from(mCtx).inflate(
                    R.layout.mg_good_item, null);
            viewHolder.mTvSummary = (TextView) convertView.findViewById(R.id.good_item_summary);
            viewHolder.mIvImg = (ImageView) convertView.findViewById(R.id.good_item_img);
            viewHolder.mTvPrice = (TextView) convertView.findViewById(R.id.good_item_price);
            viewHolder.mTvDiscount = (TextView) convertView.findViewById(R.id.good_item_discount);
            viewHolder.mTvOriginalPrice = (TextView) convertView.findViewById(R.id.good_item_old_price);
            viewHolder.mTvJoinPerson = (TextView) convertView.findViewById(R.id.good_item_join_person);
            viewHolder.mViewJoinPeopleBg = convertView.findViewById(R.id.good_item_join_people_ly);
            viewHolder.mViewPriceBg = convertView.findViewById(R.id.good_item_price_ly);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries its holder from the inflate branch, so its lookups are
            // not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MGGoodsData.MGGoodsItemData item = mListData.get(position);
        viewHolder.mTvSummary.setText(item.mSummary);
        Bitmap bitmap = mBitmapsCtrl.getBitmap(item.mImgUrl);
        viewHolder.mViewPriceBg.setBackgroundColor(Color.parseColor("#F30F6C"));
        viewHolder.mViewJoinPeopleBg.setBackgroundColor(Color.rgb(254, 226, 233));
        if (bitmap != null) {
            viewHolder.mIvImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            // The request is asynchronous: this pass shows the default image, and the load-over
            // listener triggers the redraw that shows the real one.
            mBitmapsCtrl.reqCornerBitmap(item.mImgUrl);
            viewHolder.mIvImg.setBackgroundDrawable(MGUtils.instance(mCtx).getDefaultMap());
        }
        // mNowPrice must be a numeric string, or parseFloat throws; for example "39" is shown as
        // "39.0".
        String price = String.format("%.1f", Float.parseFloat(item.mNowPrice));
        viewHolder.mTvPrice.setText("¥" + price);
        SpannableString oldPriceSpanned = new SpannableString("￥" + item.mOriginalPrice);
        StrikethroughSpan strikeThrough = new StrikethroughSpan();
        // The strikethrough span covers the whole string, currency sign included.
        oldPriceSpanned.setSpan(strikeThrough, 0, oldPriceSpanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.mTvOriginalPrice.setText(oldPriceSpanned);
        int width = viewHolder.mTvOriginalPrice.getWidth();
        MGDebug.d("the width is " + width);
        // The ratio is scaled to tenths and shown with the 折 suffix: a now price of 39 and an
        // original of 99 give 3.939…, formatted as "3.9".
        float discount = Float.parseFloat(item.mNowPrice) / Float.parseFloat(item.mOriginalPrice) * 10;
        String discountStr = String.format("%.1f", discount);
        viewHolder.mTvDiscount.setText(Html.fromHtml("<font color=\"#F30F6C\">" + discountStr + "折</font>"));
        viewHolder.mTvJoinPerson.setText(Html.fromHtml("<font color=\"#F30F6C\">"
                + item.mTotal + "人已参加</font>"));
        return convertView;
    }
    private class ViewHolder {
        public TextView mTvSummary;
        public ImageView mIvImg;
        public TextView mTvDiscount;
        public TextView mTvPrice;
        public TextView mTvOriginalPrice;
        public TextView mTvJoinPerson;
        public View mViewPriceBg;
        public View mViewJoinPeopleBg;
    }
}
