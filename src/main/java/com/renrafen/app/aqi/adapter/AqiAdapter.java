/*
 * Shows a list of AqiItemBean values in a RecyclerView, each row giving a title, a value and a
 * unit from the aqi_item layout. onCreateViewHolder inflates a row, and AqiViewHolder finds its
 * three TextViews once. onBindViewHolder then copies the item at the given position into them. The
 * constructor keeps the caller's list as it is, without copying it, so later changes to that list
 * show once the RecyclerView is notified.
 */
package com.renrafen.app.aqi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.data.AqiItemBean;

import java.util.List;

public class AqiAdapter extends RecyclerView.Adapter{
	private List<AqiItemBean> aqiShowDatas;
	private Context mContext;

	public AqiAdapter(Context mContext, List<AqiItemBean> aqiShowDatas) {
		this.aqiShowDatas = aqiShowDatas;
		this.mContext = mContext;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AqiViewHolder(LayoutInflater.from(mContext).inflate(R.layout.aqi_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The adapter has no type argument, so the holder arrives as the base type and is cast
		// here; a holder of any other type is left unbound.
		if (holder instanceof  AqiViewHolder){
			((AqiViewHolder) holder).tvTitle.setText(aqiShowDatas.get(position).getAqiTitle());
			((AqiViewHolder) holder).tvContent.setText(aqiShowDatas.get(position).getAqiContent());
			((AqiViewHolder) holder).tvUnit.setText(aqiShowDatas.get(position).getAqiUnit());
		}
	}

	@Override
	public int getItemCount() {
		return aqiShowDatas.size();
	}

	//持有列表项中各个控件的引用
	class AqiViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvUnit;

		public AqiViewHolder(View itemView) {
			super(itemView);
			tvTitle = (TextView) itemView.findViewById(R.id.tv_aqi_title);
			tvContent = (TextView) itemView.findViewById(R.id.tv_aqi_content);
			// A new Typeface is loaded from the asset each time a holder is created, so rows do
			// not share one.
			tvContent.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "ROBOTO-BOLDCONDENSED.TTF"));		//数值使用assets中的粗体压缩字体显示
			tvUnit = (TextView) itemView.findViewById(R.id.tv_aqi_unit);
		}
	}
}
