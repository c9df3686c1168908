/*
 * Lets the user create an address or edit an existing one, sends it to the server, and returns the
 * saved Address to the caller as the activity result. init reads the intent flag to pick add or
 * edit mode and prefills the form in edit mode. It then builds three cascading wheels (province,
 * city, district), whose changes pass through onChanged into updateCities and updateAreas. The
 * wheels only track a pending choice in the inherited mCurrent* fields; the province, city and
 * county that are sent change only when tv_ok calls currentRegion. Saving runs getData to validate
 * the form and fill the shared request map, then add or mod, which finish with RESULT_OK on
 * success.
 */
package net.valritor.video.ui.me.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.android.util.dialog.ShowDialog;
import com.quaravex.android.util.string.StringVerifyUtil;
import com.quaravex.android.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.valritor.video.R;
import net.valritor.video.bean.Address;
import net.valritor.video.utils.ExtraUtils;
import net.valritor.video.utils.HttpHelper;
import net.valritor.video.view.wheel.widget.OnWheelChangedListener;
import net.valritor.video.view.wheel.widget.WheelView;
import net.valritor.video.view.wheel.widget.adapters.ArrayWheelAdapter;

import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address_add)
public class AddressAddActivity extends BaseProAndCitySelectorActivity implements OnWheelChangedListener {

	@ViewInject(R.id.et_name)
	private EditText et_name;
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	
	@ViewInject(R.id.et_detail_address)
	private EditText et_detail_address;
	
	@ViewInject(R.id.ll_address_select)
	private LinearLayout selectAddressLl;
	
	@ViewInject(R.id.tv_other)
	private TextView tv_other;
	
	@ViewInject(R.id.tv_area)
	private TextView tv_area;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.ib_other)
	private ImageButton ib_other;
	
	@ViewInject(R.id.tv_area_hint)
	private TextView areaHintTv;
	
	/**
	 * Mode chosen by the caller, ADD_ADDRESS or MOD_ADDRESS; any other value leaves the title
	 * alone and makes save send nothing.
	 */
	private int flag;
	
	//姓名
	private String contact;
	//手机
	private String mobile;
	// 详细地址
	private String address;
	//省
    private String province = "";
    //市
    private String city = "";
    //区
    private String county = "";
    
    /**
     * Request body shared by add and mod; getData overwrites the same keys on each save, and
     * isdefault is present only when a bean was passed in.
     */
    private Map<String, String> map = new HashMap<String, String>();
    
    /**
     * Set from the intent in edit mode and replaced by the saved result before it is returned;
     * being non-null is what makes getData add isdefault.
     */
    private Address addressBean;
    
    /**
     * Server id of the address being edited, appended to the PUT path in mod; null in add mode.
     */
    private String editId;
    
	/**
	 * Created in getData, so add and mod rely on getData having returned true first.
	 */
	private HttpHelper httpHelper;
	
	@ViewInject(R.id.id_province)
    private WheelView mViewProvince;

    @ViewInject(R.id.id_city)
    private WheelView mViewCity;

    @ViewInject(R.id.id_district)
    private WheelView mViewDistrict;
	
	@Override
	public void init() {

		// Defaults to 0 when the extra is absent, which matches neither case below.
		flag = getIntent().getIntExtra(AddressManageActivity.FLAG, 0);
		
		switch (flag) {
		case AddressManageActivity.ADD_ADDRESS:
			tv_other.setText(getText(R.string.save));
			tv_title.setText(getText(R.string.add_new_address));
			break;
		case AddressManageActivity.MOD_ADDRESS:
			tv_other.setText(getText(R.string.save));
			tv_title.setText(getText(R.string.edit_address));
			setEdit();
			break;
		default:
			break;
		}
		
		// The wheels are built from mProvinceData and the city and district maps of the base
		// class, so this runs before setUpData.
		initProvinceData();
		setUpListener();
        setUpData();
	}

	@Override
	public void bindViews() {
		// The wheel panel starts hidden until the area row is tapped.
		ib_other.setVisibility(View.GONE);
		selectAddressLl.setVisibility(View.GONE);
	}
	
	private void setEdit() {

		
		// Reads the Serializable Address put under ADDRESS_BEAN by
		// AddressManageActivity.editAddress; without it the form stays empty and editId stays
		// null.
		addressBean = (Address)getIntent().getExtras().get(AddressManageActivity.ADDRESS_BEAN);

		if (addressBean != null) {
			et_name.setText(addressBean.getContact());
			et_phone.setText(addressBean.getMobile());
			et_detail_address.setText(addressBean.getAddress());
			// The label and the region fields start from the bean; tv_ok on the wheels replaces them.
			tv_area.setText(addressBean.getProvince() + addressBean.getCity() + addressBean.getCounty());
			province = addressBean.getProvince();
			city = addressBean.getCity();
			county = addressBean.getCounty();
			editId = addressBean.getId();
		}
	}
	
	/**
	 * Handles back, save and the area row; the area row hides the soft keyboard before showing the
	 * wheel panel so the panel is not covered.
	 */
	@Event(value = {R.id.ll_area, R.id.ib_back, R.id.tv_other})
	private void onXClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_other:
			save();
			break;
		case R.id.ll_area:
			hiddenKeyboard();
			selectAddressLl.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void hiddenKeyboard() {

		// Only hides when something has focus with a window token, since hideSoftInputFromWindow
		// needs that token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
        	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	private void save() {
		
		// getData both validates and prepares the request (dialog, helper, map), so it must
		// succeed before add or mod touches httpHelper.
		if (getData()) {
			switch (flag) {
			case AddressManageActivity.ADD_ADDRESS:
				add();
				break;
			case AddressManageActivity.MOD_ADDRESS:
				mod();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks fields in order and stops at the first failure with a toast: contact non-empty after
	 * trim, mobile passing isPhoneNo, detail address non-empty, then a region shown in tv_area.
	 * For example a name of three spaces trims to an empty string and returns false before the
	 * phone is read.
	 */
	private boolean getData() {
		
		contact = et_name.getText().toString().trim();
		if (contact.isEmpty()) {
			ToastUtil.showShortText(context, getText(R.string.tips_input_contact));
			return false;
		}
		
		mobile = et_phone.getText().toString().trim();
		if (!StringVerifyUtil.isPhoneNo(mobile)) {
			ToastUtil.showShortText(context, getText(R.string.tips_input_right_phoneNo));
			return false;
		}
		
		if (province == null) {
			ToastUtil.showShortText(context, getText(R.string.tips_input_region));
		}
		
		address = et_detail_address.getText().toString().trim();
		if (address.isEmpty()) {
			ToastUtil.showShortText(context, getText(R.string.tips_input_full_address));
			return false;
		}
		
		// The region label counts as the region check; only setEdit or currentRegion fill it.
		if (TextUtils.isEmpty(tv_area.getText())) {
			ToastUtil.showShortText(context, getText(R.string.tips_input_region));
			return false;
		}
		
		// This loading dialog is dismissed in the add or mod callbacks.
		ShowDialog.getInstance().showActivityAnimation(context, getString(R.string.loading));
		
		httpHelper = new HttpHelper(context);
		
        map.put("contact", contact);
		map.put("mobile", mobile);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("address", address);
		
		// Only in edit mode; a new address is sent without an isdefault key.
		if (addressBean != null) {
			map.put("isdefault", addressBean.getIsdefault());
		}
		
		return true;
	}
	
	private void add() {
		
		httpHelper.request(HttpMethod.POST, "addresses", map, new HttpHelper.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String res) {
				
				ShowDialog.getInstance().dismiss();
				
				// The response body goes into the slot where mod passes editId, so it becomes the
				// new address id, and the new address starts as non-default with "0".
				addressBean = new Address(address, city, contact, county, res, "0", mobile, province);
				
				ToastUtil.showShortText(context, getText(R.string.tips_create_success));
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable(AddressManageActivity.ADDRESS_BEAN, addressBean);
				intent.putExtras(bundle);
				// AddressManageActivity appends this bean to its list under request code
				// ADD_ADDRESS.
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the form stays open with its input, so the user can save again.
				ShowDialog.getInstance().dismiss();
				ToastUtil.showShortText(context, getText(R.string.request_failed));
			}
		});
	}
	
	private void mod() {
		
		// Same map as add, sent as PUT to the path of the edited id.
		httpHelper.request(HttpMethod.PUT, "addresses/" + editId, map, new HttpHelper.HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String res) {
				
				ShowDialog.getInstance().dismiss();
				
				// Keeps the original isdefault because the form has no field for it; the caller
				// swaps this bean into the row it came from.
				addressBean = new Address(address, city, contact, county, editId, addressBean.getIsdefault(), mobile, province);
				
				ToastUtil.showShortText(context, getText(R.string.tips_modify_success));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable(AddressManageActivity.ADDRESS_BEAN, addressBean);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				ShowDialog.getInstance().dismiss();
				
				ToastUtil.showShortText(context, getText(R.string.tips_modify_failed));
			}
		});
	}
	
	// 设置当前区域
    public void currentRegion(String currentProvinceName,  //省
                                 String currentCityName,  //市
                                 String currentDistrictName,  //区
                                 String zipCode) {
    	
    	// Commits a wheel choice: stores the three names that getData sends and shows them joined,
    	// so "A", "B", "C" give the label "ABC", and clears the hint.
    	province = currentProvinceName;
    	city = currentCityName;
    	county = currentDistrictName;
    	
    	tv_area.setText(currentProvinceName + currentCityName + currentDistrictName);
    	areaHintTv.setText("");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs the login check before the base class handles the result.
		ExtraUtils.checkLogin(context);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Event(value = { R.id.tv_ok, R.id.tv_cancel, R.id.rl_cancel })
	private void click(View v) {
		// tv_ok commits the wheel choice, tv_cancel and rl_cancel discard it, and all three close
		// the panel after the switch.
		switch (v.getId()) {
		case R.id.tv_cancel:
			break;
		case R.id.tv_ok:
			currentRegion(mCurrentProvinceName, mCurrentCityName,
	                mCurrentDistrictName, mCurrentZipCode);
			break;

		default:
			break;
		}
		selectAddressLl.setVisibility(View.GONE);
	}
	
	/**
	 * Registers this activity on all three wheels so every change reaches onChanged.
	 */
	private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
    }

    private void setUpData() {
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mProvinceData));

        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // Fills the city and district wheels for the first selected province.
        updateCities();
        updateAreas();
    }
	
	@Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Changes cascade downward: a province change rebuilds cities and through them districts,
        // a city change rebuilds districts, and a district change only updates the current
        // district name and its zip code from newValue.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            mCurrentDistrictName = mDistrictDataMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipCodeDatasMap.get(mCurrentDistrictName);
        }
    }
    
    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // Looks up the city name by the city wheel's index inside the current province's list, so
        // mCurrentProvinceName must already be set.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitiesDataMap.get(mCurrentProvinceName)[pCurrent];
        String[] areas = mDistrictDataMap.get(mCurrentCityName);

        // With no district list, a single empty entry keeps the wheel non-empty and sets the
        // district name to an empty string.
        if (areas == null) {
            areas = new String[]{""};
        }
        mCurrentDistrictName = areas[0];
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Matches the wheel to mCurrentDistrictName = areas[0]; districts {"A","B"} leave "A"
        // selected.
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProvinceName = mProvinceData[pCurrent];
        String[] cities = mCitiesDataMap.get(mCurrentProvinceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // Resetting the city wheel to 0 before updateAreas makes it read index 0 of the new list;
        // an index left from a longer list could run past the end of this one.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

}
