/*
 * Lists city names in a RecyclerView, with a location icon on the first row and a remove icon on
 * the others. The constructor copies the given names into a list of its own, so addCity2List and
 * removeCityNameByIndex change only this copy, and a caller keeping its own list must change both.
 * Click listeners are attached once per created row. They read the row's position from the view
 * tags that onBindViewHolder sets and pass it to the single OnCityItemRemoveClickListener; until
 * that listener is set, clicks do nothing.
 */
package com.renrafen.app.aqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.app.aqi.R;

import java.util.ArrayList;
import java.util.List;

public  class CityManagerRvAdapter extends RecyclerView.Adapter<CityManagerRvAdapter.CityManagerViewHolder>{
	private Context mContext;
	private List<String> mCites;
	private OnCityItemRemoveClickListener onCityItemRemoveClickListener;

	/**
	 * The cites list must not be null, since addAll is called on it directly.
	 */
	public CityManagerRvAdapter(Context context, List<String> cites) {
		this.mContext = context;
		this.mCites = new ArrayList<>();
		mCites.addAll(cites);
	}

	@Override
	public CityManagerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_city_child, viewGroup, false);
		//设置点击事件
		view.findViewById(R.id.iv_city_manager_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCityItemRemoveClickListener != null){
					onCityItemRemoveClickListener.cityItemRemove(v, (int) v.getTag());
				}
			}
		});

		view.findViewById(R.id.tv_city_manager_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onCityItemRemoveClickListener != null){
					// Unlike the icon click, a name click also forces every row to rebind.
					onCityItemRemoveClickListener.cityItemClick(view, (int) view.getTag());
					notifyDataSetChanged();
				}
			}
		});
		return new CityManagerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CityManagerViewHolder cityManagerViewHolder, int position) {
		//设置tag
		cityManagerViewHolder.mIvCityManagerIcon.setTag(position);
		cityManagerViewHolder.mTvCityManagerName.setTag(position);

		//根据位置设置图标
		if (position == 0){
			cityManagerViewHolder.mIvCityManagerIcon.setImageResource(R.drawable.ic_location);
		}else {
			cityManagerViewHolder.mIvCityManagerIcon.setImageResource(R.drawable.ic_remove_city);
		}
		cityManagerViewHolder.mTvCityManagerName.setText(mCites.get(position));
	}

	@Override
	public int getItemCount() {
		if (mCites == null){
			return 0;
		}else {
			return mCites.size();
		}
	}

	public List<String> getCityLists(){
		return mCites;
	}

	public void addCity2List(String cityName){
		mCites.add(cityName);
		notifyDataSetChanged();
	}

	/**
	 * The index must lie from 0 to size minus 1, or List.remove throws IndexOutOfBoundsException.
	 */
	public void removeCityNameByIndex(int index){
		mCites.remove(index);		//从CityManagerRvAdapter中移除
		notifyItemRemoved(index);
		notifyDataSetChanged();
	}

	//设置点击事件的监听（接口）
	public void setOnCityItemRemoveClickListener(OnCityItemRemoveClickListener onCityItemRemoveClickListener) {
		this.onCityItemRemoveClickListener = onCityItemRemoveClickListener;
	}

	class CityManagerViewHolder extends  RecyclerView.ViewHolder{
		TextView mTvCityManagerName;
		ImageView mIvCityManagerIcon;
		View itemView;

		CityManagerViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			mTvCityManagerName = (TextView) itemView.findViewById(R.id.tv_city_manager_name);
			mIvCityManagerIcon = (ImageView) itemView.findViewById(R.id.iv_city_manager_icon);
		}

	}

	/**
	 * One listener carries both events: cityItemRemove for the icon and cityItemClick for the
	 * name, each with the adapter position.
	 */
	public interface OnCityItemRemoveClickListener{
		void cityItemRemove(View view, int position);
		void cityItemClick(View itemView, int position);
	}
}
