/*
 * Two-step area picker. It first lists the areas under parent id "0"; tapping one records it as
 * the province, requests its child areas and replaces the header with one showing the province
 * name. Tapping a child area returns province id, city id, province name and city name with
 * RESULT_OK and finishes. The field parentId decides which step a tap belongs to and stays null
 * until the first tap. The first header also offers Baidu location: after a two-second wait it
 * locates the device, shows the city found and stores it in BaseApplication.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Area;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.List;

//城市列表
public class CityListActivity extends BaseActivity {


    //地区列表
    @FindViewById(id = R.id.listView)
    private ListView listView;
    @FindViewById(id = R.id.layout_addView)
    private LinearLayout layout_addView;

    /**
     * Backs the adapter; initData's callback clears and refills it, and the first tap empties it
     * while the next level loads.
     */
    private List<Area> areaList;

    /**
     * Header text view created in ProvinceTop; the location listener writes the located city into
     * it.
     */
    private TextView tv_address;
    private WaitDialog waitDialog;

    /**
     * Visible from the location tap until a location callback arrives.
     */
    private ProgressBar progressBar;


    /**
     * Set only by the first tap; the initData parameter of the same name does not change this
     * field.
     */
    private String parentId;//父级菜单id 有值是市或者县 无 值是省

    /**
     * A new client is made on each location run; it is stopped before a new one starts, after a
     * usable result, and in onDestroy.
     */
    public LocationClient mLocationClient = null;

    /**
     * Saved on the first tap so the final result can carry the province together with the city.
     */
    private String provinceId;
    private String province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citylist);

        initBar();
        initView();
        // Passes "0" as the parent id, but the field parentId is still null, so the first tap is
        // handled as picking a province.
        initData("0");
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("选择地区");
        waitDialog = new WaitDialog(mActivity);
        layout_addView.removeAllViews();
        // The province header is the only child of layout_addView until a province is tapped.
        layout_addView.addView(ProvinceTop());
        areaList = new ArrayList<>();
        listView.setAdapter(adapter);
    }


    private View ProvinceTop() {
        View view = mInflater.inflate(R.layout.layout_province, null);
        LinearLayout layout_city = view.findViewById(R.id.layout_city);
        layout_city.setOnClickListener(clickListener);
        progressBar = view.findViewById(R.id.progressBar);
        tv_address = view.findViewById(R.id.tv_address);
        // Prefilled with the address the app last stored, which the location listener also
        // updates.
        tv_address.setText(BaseApplication.getInstance().address);
        return view;
    }

    /**
     * Reads areaList at position, so it has to run before the list is cleared.
     */
    private View CityTop(int position) {
        View view = mInflater.inflate(R.layout.layout_city, null);
        TextView tv_address = view.findViewById(R.id.tv_address);
        tv_address.setText(areaList.get(position).getName());
        return view;
    }


    /**
     * The dialog is dismissed only in the success callback, and the list is replaced, not appended
     * to.
     */
    private void initData(String parentId) {
        waitDialog.show();

        UserBo.area(parentId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();

                if (result.isSuccess()) {
                    areaList.clear();
                    areaList.addAll(result.getListObj(Area.class));
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //父级ID为空，当前选择的是省
                if (TextUtils.isEmpty(parentId)) {
                    parentId = areaList.get(position).getId();

                    provinceId = areaList.get(position).getId();
                    province=areaList.get(position).getName();
                    // The request is sent first; its callback later fills the emptied list with
                    // the child areas.
                    initData(parentId);
                    layout_addView.removeAllViews();
                    // Built before the clear below, because CityTop reads the tapped area's name
                    // from the list.
                    layout_addView.addView(CityTop(position));
                    // Emptied until the cities arrive, so no further tap picks a province as a city.
                    areaList.clear();
                    adapter.notifyDataSetChanged();


                    //已到最底层
                } else {
                    // An area with an empty name or id is ignored, and the screen stays open.
                    if (areaList.size() != 0) {
                        if(!TextUtils.isEmpty(areaList.get(position).getName())&&!TextUtils.isEmpty(areaList.get(position).getId())){
                            Intent intent=new Intent();
                            intent.putExtra("provinceId",provinceId);
                            intent.putExtra("cityId",areaList.get(position).getId());
                            intent.putExtra("province",province);
                            intent.putExtra("city", areaList.get(position).getName());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }
            }
        });

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_city:
                    //定位省市
                    initBDLoaction();
                    break;
                case R.id.bar_left:
                    finish();
                    break;
            }
        }
    };


    /**
     * 百度定位
     */
    private void initBDLoaction() {
        tv_address.setText("");
        progressBar.setVisibility(View.VISIBLE);
        // 延时2秒再定位
        Handler handler = new Handler();
        // The client is created on the main thread after 2000 ms, by which time the screen may
        // already be closing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // None starts once the screen is left, and a client still running is stopped first.
                if (isFinishing()) return;
                if (mLocationClient != null) mLocationClient.stop();
                mLocationClient = new LocationClient(mActivity);
                // The options are set on the new client before it starts.
                initLocation();
                mLocationClient.registerLocationListener(locationListener);
                mLocationClient.start();
            }
        }, 2000);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) mLocationClient.stop();
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 设置坐标类型
        int span = 0;
        option.setScanSpan(span);
        /**
         * 设置是否需要地址信息
         */
        option.setIsNeedAddress(true);
        /**
         * 设置是否使用gps
         */
        option.setOpenGps(true);
        /**
         * 设置是否当gps有效时按照1S/1次频率输出GPS结果
         */
        option.setLocationNotify(true);
        /**
         * 设置是否需要位置语义化结果
         * 可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
         *
         */
        option.setIsNeedLocationDescribe(true);
        /**
         * 设置是否需要POI结果
         * 可以在BDLocation.getPoiList里得到
         */
        option.setIsNeedLocationPoiList(true);
        /**
         * 设置是否在stop时杀死定位进程
         */
        option.setIgnoreKillProcess(false);
        /**
         * 设置是否收集CRASH信息
         */
        option.SetIgnoreCacheException(false);
        /**
         * 设置是否允许模拟GPS定位结果
         */
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The spinner is hidden on every callback, even one whose location is not used.
            progressBar.setVisibility(View.GONE);
            // Only a location with a describe result is taken; the client is then stopped so no
            // later callback changes the header.
            if (location != null && location.getLocationDescribe() != null) {
                mLocationClient.stop();
                try {
                    // Stored in BaseApplication, so the next ProvinceTop shows this city.
                    BaseApplication.getInstance().address = location.getCity();
                    tv_address.setText(location.getCity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * getItem returns the position rather than the Area; rows are recycled through the ViewHolder
     * kept in each view's tag.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_country, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Area area = areaList.get(position);

            viewHolder.nameTv.setText(area.getName());
            return convertView;
        }

        class ViewHolder {
            TextView nameTv;

            public ViewHolder(View convertView) {
                nameTv = convertView.findViewById(R.id.name);
            }
        }
    };
}
