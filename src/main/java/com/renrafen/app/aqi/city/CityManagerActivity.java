/*
 * Lets the user view, add and remove saved cities. onCreate takes the shared SDKContext, and
 * initView wires the search box, the toolbar and a delete-confirmation dialog. It then asks the
 * city weather manager for the saved cities, and when that result arrives initData builds the name
 * list, the adapter and its click listener. A search sends the cleaned text to CityDataSource and
 * shows the matches in a choice dialog; picking one stores the city and closes the screen. Removal
 * goes through the confirmation dialog, which deletes by name and then drops the same index from
 * both this list and the adapter's own copy.
 */
package com.renrafen.app.aqi.city;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.app.aqi.R;
import com.renrafen.app.aqi.adapter.CityManagerRvAdapter;
import com.renrafen.app.aqi.utils.DialogUtil;
import com.renrafen.app.aqi.view.CustomStyleDialog;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.SDKContext;
import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.renrafen.lib.weatherdata.core.module.city.CityDataSource;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.interf.IDataResult;
import com.renrafen.lib.weatherdata.interf.IDatasResult;
import com.renrafen.lib.weatherdata.interf.IResultCode;

import java.util.ArrayList;
import java.util.List;

public class CityManagerActivity extends AppCompatActivity {
	private EditText mEdSearchCity;
	private RecyclerView mRvCityManager;
	private CityManagerRvAdapter cityManagerRvAdapter;
	private Context mContext;
	private ImageView mIvClearEdit;
	private ImageView mIvSearch;
	private SDKContext mSDKContext;
	private CustomStyleDialog loadingDialog;
	/**
	 * Names of the saved cities in adapter order. The field is null until the first
	 * getAllCityWeathers result arrives, and the adapter holds a separate copy of it.
	 */
	private List<String> mAllCityNameList;
	private boolean clickChangeCity = false;
	/**
	 * Row chosen for deletion, set when a remove icon is clicked and read when the dialog's
	 * confirm button runs.
	 */
	private int removePosition;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_city_manager);
		// mContext is set before initView because the dialogs, the adapter and the decoration are
		// all built from it.
		mContext = this;
		mSDKContext = SDKContext.getInstance();

		initView();
	}


	private void initView(){
		//设置状态栏
		ToolUtils.setTransparentBar(this, null);
		findView();

		mIvClearEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	//点击 X 清除
				// Focus is dropped before the text is cleared, so the field does not stay in the
				// focused state once empty.
				mEdSearchCity.clearFocus();
				mEdSearchCity.getText().clear();
			}
		});

		mIvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText();
			}
		});


		loadingDialog = new CustomStyleDialog(mContext);
		initToolbar();
		initEditInput();
		initCityRv();
		initRemoveItemDialog();
	}

	private void findView() {
		mEdSearchCity = (EditText) findViewById(R.id.ed_search_city);
		mRvCityManager = (RecyclerView) findViewById(R.id.rv_city_manager);
		mIvClearEdit = (ImageView) findViewById(R.id.iv_clear_edit_content);
		mIvSearch = (ImageView) findViewById(R.id.iv_search);
	}


	private void initRemoveItemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// On confirm, the saved cities are fetched again, and the first one whose showAddressName
		// equals the chosen name, ignoring case, is deleted; if none matches, both lists stay
		// unchanged.
		alertDialog = builder.setMessage(getString(R.string.delete_city)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSDKContext.getCityWeatherManager().getAllCityWeathers(new IDataResult<List<CityWeather>>() {		//获取CityWeather数据列表
					@Override
					public void onResult(Context context, int code, List<CityWeather> data, Bundle extra) {
						// The name is looked up at result time from removePosition, which holds
						// the row whose icon was last clicked.
						String removeName = mAllCityNameList.get(removePosition);
						for (CityWeather cityWeather : data) {
							if (removeName.equalsIgnoreCase(cityWeather.cityData.showAddressName)) {		//找到所选的城市
								mSDKContext.getCityWeatherManager().deleteCityWeatherSync(cityWeather);	//移除该城市
								// Both lists are cut at the same index so the activity's names
								// stay in step with the adapter's copy.
								mAllCityNameList.remove(removePosition);
								cityManagerRvAdapter.removeCityNameByIndex(removePosition);
								break;
							}
						}
					}
				});
			}
		}).setNeutralButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only shows a toast; the dialog's button closes the dialog by itself.
				Toast.makeText(mContext, getString(R.string.cancel), Toast.LENGTH_SHORT).show();
			}
		}).create();

	}

	private void initToolbar(){
		((TextView)findViewById(R.id.tv_toolbar_title)).setText(R.string.mul_setting_city_manager);
		findViewById(R.id.ib_toolbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEditInput(){
		mEdSearchCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdSearchCity.length() < 1) {				//没有内容时隐藏 X
					if (mIvClearEdit != null && mIvClearEdit.getVisibility() != View.GONE) {
						mIvClearEdit.setVisibility(View.GONE);
					}
				} else {
					if (mIvClearEdit != null && mIvClearEdit.getVisibility() != View.VISIBLE) {
						mIvClearEdit.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		//监听回车键/发送按钮
		mEdSearchCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// A hardware Enter key arrives with a KeyEvent and no send action, so it is
				// checked apart from IME_ACTION_SEND.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {	//回车键
					handled = true;
				}
				if (actionId == EditorInfo.IME_ACTION_SEND || handled) {
					searchEditText();
				}
				// Returning false leaves the event unconsumed, so the editor's own handling still
				// runs after the search.
				return false;
			}
		});

		//当进入CityMangerActivity在 点击输入框前 先把输入法的键盘给取消掉
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, hence the check before hiding the keyboard.
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEdSearchCity.getWindowToken(), 0);
		}
	}

	/**
	 * Searches for the box's text, or toasts when it holds nothing but spaces.
	 */
	private void searchEditText() {
		String editString = getRealString(String.valueOf(mEdSearchCity.getText()));	//获取edtext中有效字符串
		if (!editString.isEmpty()) {
			searchLocation(editString);
		} else {
			Toast.makeText(mContext, R.string.search_can_not_be_empty, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: "  New York " becomes "NewYork". trim drops leading and trailing whitespace, while
	 * replaceAll removes only the space character, so a tab inside the text stays.
	 */
	private String getRealString(String str) {		//去除空格
		return str.trim().replaceAll(" ", "");
	}

	private void initCityRv() {
		mSDKContext.getCityWeatherManager().getAllCityWeathers(new IDataResult<List<CityWeather>>() {
			@Override
			public void onResult(Context context, int code, List<CityWeather> data, Bundle extra) {
				// -1 is treated as success here; on a failure the list and the adapter start
				// empty, so a city can still be searched and added.
				initData(code == IResultCode.RESULT_CODE_SUC && null != data ? data : new ArrayList<CityWeather>());
			}
		});
		mRvCityManager.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
	}


	/**
	 * Called once, from the getAllCityWeathers callback; it creates the adapter and adds the
	 * divider, so a second call would add a second decoration.
	 */
	private void initData(List<CityWeather> cityWeathers) {				//初始化城市列表
		mAllCityNameList = new ArrayList<>();
		for (CityWeather cityWeather : cityWeathers) {
			mAllCityNameList.add(cityWeather.cityData.showAddressName);
		}
		cityManagerRvAdapter = new CityManagerRvAdapter(mContext, mAllCityNameList);
		mRvCityManager.setAdapter(cityManagerRvAdapter);

		cityManagerRvAdapter.setOnCityItemRemoveClickListener(new CityManagerRvAdapter.OnCityItemRemoveClickListener() {
			@Override
			public void cityItemRemove(View view, int position) {
				// Row 0 can never be offered for deletion.
				if (position != 0 && null != alertDialog) {
					alertDialog.show();
					// removePosition is set after show(), but the dialog reads it only on a button
					// press, so the value is in place by then.
					removePosition = position;
				}
			}

			@Override
			public void cityItemClick(View itemView, int position) {	//单击城市后
				clickChangeCity = true;		
				finish();
			}
		});
		mRvCityManager.addItemDecoration(new CityRvDecoration());		//添加分割线
	}

	private void searchLocation(String searContent) {
		// The loading dialog is closed first in the callback, on success and on failure alike.
		loadingDialog.showDialog(DialogUtil.LOCATOR_DIALOG);	//加载数据时的弹框
		CityDataSource.get(mContext, searContent, null, new IDatasResult<CityData>() {
					@Override
					public void onResult(Context context, int code, List<CityData> data, Bundle extra) {
						loadingDialog.dismissDialog();			//加载数据完成时弹框消失
						// Only a success code with at least one match opens the choice dialog; a
						// null or empty list shows the error toast instead.
						if (code == IResultCode.RESULT_CODE_SUC && null != data && data.size() > 0) {
							mEdSearchCity.clearFocus();
							mEdSearchCity.getText().clear();
							showCheckCityDialog(data);
						} else {
							Toast.makeText(context, getString(R.string.get_address_error), Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void showCheckCityDialog(final List<CityData> dataList) {
		final ListView listView = new ListView(mContext);
		listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.select_city).setView(listView).create();
		dialog.show();
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object getItem(int i) {
				return dataList.get(i);
			}

			@Override
			public long getItemId(int i) {
				// The row id is the city's getLId value.
				return dataList.get(i).getLId(mContext);
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				TextView textView = new TextView(mContext);
				textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				int padding = ToolUtils.dp2px(mContext, 15);
				textView.setPadding(padding, padding, padding, padding);
				textView.setText(dataList.get(i).longName);
				return textView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				dialog.dismiss();
				CityData cityData = dataList.get(i);
				// A city whose showAddressName is already listed is ignored: the dialog closes and
				// the screen stays open. Otherwise the city is saved, added to the adapter, and
				// the activity finishes.
				if (!mAllCityNameList.contains(cityData.showAddressName)) {
					mSDKContext.getCityWeatherManager().addCityWeatherSync(cityData, false);
					cityManagerRvAdapter.addCity2List(cityData.showAddressName);
					finish();
				}
			}
		});
	}
	/**
	 * Divider decoration. Each row gets offset pixels of inset above and below, and the outer
	 * edges get twice that. With offset 1 px, rows sit 2 px apart (1 below one row plus 1 above
	 * the next), with 2 px at the list's top and bottom, so every gap has the same height.
	 */
	class CityRvDecoration extends RecyclerView.ItemDecoration {
		private	Drawable mDrawable;
		private int offset	= ToolUtils.dp2px(mContext,0.4f);		//分割线高度（px）

		CityRvDecoration(){
			mDrawable	= new ColorDrawable(ContextCompat.getColor(mContext,R.color.black_20));
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// A view being removed can report NO_POSITION (-1), which matches neither case below
			// and keeps the plain insets.
			int position = parent.getChildAdapterPosition(view);	//提供所需位置的数据
			int maxPosition = cityManagerRvAdapter.getItemCount() - 1;
			outRect.top = offset;					//设置offset
			outRect.bottom = offset;
			// With a single row, position 0 is also maxPosition, but because of the else-if only
			// its top is doubled.
			if (position == 0){
				outRect.top = offset * 2;
			}else if (maxPosition == position){
				outRect.bottom = offset * 2;
			}
		}

		//有了offset的大小后需要将它们显示出来
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
			int left = parent.getPaddingLeft();				//分割线左边界
			int right = parent.getWidth() - parent.getPaddingRight();		//分割线右边界
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				int maxPosition = cityManagerRvAdapter.getItemCount() - 1;

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// The strip under each child starts below its bottom margin and is offset tall, or
				// twice that for the last row so that it fills the doubled bottom inset.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + offset;				//上下分割线的位置确定信息
				if (position == maxPosition){
					bottom = bottom + offset;
				}
				mDrawable.setBounds(left,top,right,bottom);
				mDrawable.draw(c);

				// The strip above each child mirrors the one below and is doubled for row 0;
				// together with the previous row's lower strip it fills the gap between two rows.
				bottom = child.getTop() - params.topMargin;
				top = bottom - offset;
				if (position == 0){
					top = top - offset;
				}
				mDrawable.setBounds(left,top,right,bottom);
				mDrawable.draw(c);
			}

		}

	}
}
