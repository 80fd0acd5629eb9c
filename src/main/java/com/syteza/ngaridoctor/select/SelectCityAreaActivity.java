/*
 * Lets the user pick a region in three levels: provinces in a pinned list, the chosen province's
 * cities in a second pinned list, and that city's districts in a RecyclerView. The choice is
 * posted as a SelectAreaAddressEvent on EventBus, and then the activity finishes. Area data comes
 * from a DicItemIndex seeded with the session's area item; when it holds no provinces,
 * GetPrinceCityListRequest fetches them and the lists are built in the success callback. Meanwhile
 * location permission is checked and a Baidu LocationClient fills the header label and
 * coordinates, which onClick uses to pick the located district directly.
 */
package com.syteza.ngaridoctor.select;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SelectAreaAddressEvent;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.GetLocationInfo_UnLoginSevice;
import com.syteza.ngaridoctor.http.request.GetPrinceCityListRequest;
import com.syteza.ngaridoctor.http.response.CityAreaAddressListPost;
import com.syteza.ngaridoctor.http.response.LocationResponse;
import com.syteza.ngaridoctor.utils.DicItemIndex;
import com.common.log.LogManager;
import com.ypy.eventbus.EventBus;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/cityarea")
public class SelectCityAreaActivity extends SysFragmentActivity {
    /**
     * firstList shows provinces and secondList shows the selected province's cities; each setup
     * call builds a new adapter for them.
     */
    private PinnedSectionListView firstList, secondList;
    private RecyclerView recyclerView;
    private PinnedListAdapter<DicItem> firstAdapter, secondAdapter;
    /**
     * Districts of the chosen city, rebuilt by every setupRecycler call.
     */
    BaseRecyclerViewAdapter<DicItem> recyclerAdapter;
    DicItemIndex areaData;
    /**
     * Guards that stop the "不限" header from being added more than once by the setup methods.
     */
    private boolean secondNeedsHeader = true, recyclerNeedsHeader = true;
    /**
     * princeSelection and citySelection are the indices sent with the result event. firstSelected
     * and secondSelected mark the highlighted row in each list: firstSelected starts at 0, so the
     * first province is highlighted, and secondSelected starts at -1, so no city is. princeIndex
     * and cityIndex hold the intent extras and are -1 when absent.
     */
    private int princeSelection, citySelection, firstSelected, secondSelected = -1, princeIndex, cityIndex, organId, dataType;
    private LocationClient locationClient = null;
    private LocationReceiver locationReceiver;
    /**
     * Coordinates of the last accepted fix; both stay 0 until one arrives, and onClick treats 0/0
     * as no fix.
     */
    private double latitude, longitude;
    /**
     * Index of the province whose text equals the session area item's text, or -1 when none
     * matches; set by restoreSelection.
     */
    private int locatedIndex = -1;
    /**
     * Header label with the located district, or the session area text when location fails or is
     * denied; onClick compares it against that text to choose its branch.
     */
    private TextView locationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_hopital_specialist);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        secondList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        firstList = (PinnedSectionListView) findViewById(R.id.first_Pinnedlist);
        firstList.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Each extra defaults to -1 when absent, and -1 means no preselection; dataType defaults
        // to 4.
        this.organId = getIntent().getIntExtra("organId", -1);
        this.dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        this.princeIndex = getIntent().getIntExtra("princeIndex", -1);
        this.cityIndex = getIntent().getIntExtra("cityIndex", -1);


        // Registers the header row so that taps on it reach onClick below.
        setClickableItems(new View[]{findViewById(R.id.layout_headerTitle)});

        // The session area item is added before the indices are read, so the cached path and the
        // fetched path start from the same data.
        areaData = new DicItemIndex();
        areaData.addItem(AppSession.getInstance().getAddrAreaItem());
        princeSelection = areaData.getPrinceIndex();
        citySelection = areaData.getCityIndex();
        // initViews runs before any list is built, so locationText is assigned before any location
        // callback writes to it.
        initViews();

        // With provinces already available the lists are built at once; otherwise the loading hint
        // stays up until the request finishes.
        if (CollectionUtils.isNotEmpty(areaData.getProvinces()))
            restoreSelection();
        else {
            mHintView.showLoading();

            GetPrinceCityListRequest request = new GetPrinceCityListRequest();
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable sender) {
                    mHintView.hideLoading();
                    CityAreaAddressListPost data = (CityAreaAddressListPost) sender;

                    // The fetched lists are stored first and the session item is added again after
                    // them, mirroring the order used for cached data.
                    areaData.saveItems(data);
                    areaData.addItem(AppSession.getInstance().getAddrAreaItem());
                    princeSelection = areaData.getPrinceIndex();
                    citySelection = areaData.getCityIndex();
                    restoreSelection();
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int errorcode, String error) {
                    // On failure only the loading hint is hidden, so the lists stay empty.
                    mHintView.hideLoading();
                }
            });
        }

    }

    /**
     * Without both extras, scans every province for a text match with the session area item; the
     * loop does not break, so the last match wins. For example, with provinces [A, B, C] and
     * session text "B", locatedIndex becomes 1 and setupFirstList selects B and loads its cities.
     * When nothing matches, the cities at areaData.getPrinceIndex() are shown. With both extras,
     * the cities of the given province are shown directly.
     */
    private void restoreSelection() {
        if (cityIndex == -1 || princeIndex == -1) {
            for (int i = 0; i < areaData.getProvinces().size(); i++) {
                if (areaData.getProvinces().get(i).getText().equals(AppSession.getInstance().getAddrAreaItem().getText())) {
                    locatedIndex = i;
                }
            }
            setupFirstList(areaData.getProvinces());
            if (locatedIndex == -1)
                setupSecondList(areaData.getCities().get(areaData.getPrinceIndex()));
        } else {
            setupFirstList(areaData.getProvinces());
            setupSecondList(areaData.getCities().get(princeIndex));
        }
    }

    /**
     * Shows the tappable header, sets the title, and starts the permission check that leads to
     * location updates.
     */
    private void initViews() {
        findViewById(R.id.layout_headerTitle).setVisibility(View.VISIBLE);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectCityArea));
        locationText = (TextView) findViewById(R.id.textview);
        checkLocationPermission();
    }

    /**
     * Both coarse and fine location must be held; otherwise AndPermission asks for both. In the
     * rationale callback, the request is cancelled if the permissions have meanwhile been granted,
     * and resumed otherwise.
     */
    private void checkLocationPermission() {
        boolean hasLocationPermissions = AndPermission.hasPermission(getActivity(), permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermissions) {
            startLocation();
        } else {
            AndPermission.with(this)
                    .requestCode(100)
                    .permission(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            boolean hasPermission = AndPermission.hasPermission(getActivity(), permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION);
                            if (hasPermission) {
                                rationale.cancel();
                            } else
                                rationale.resume();
                        }


                    })
                    .callback(new PermissionListener() {

                        @Override
                        public void onSucceed(int requestCode, @NonNull java.util.List<String> grantedPermissions) {
                            // Checks the real grant state instead of trusting the callback's list,
                            // then either starts locating or falls back.
                            boolean hasPermission = AndPermission.hasPermission(getActivity(), permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION);
                            if (hasPermission) {
                                startLocation();
                            } else
                                onLocationDenied();
                            LogManager.log("onSucceed" + grantedPermissions.toString());
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull java.util.List<String> deniedPermissions) {
                            // Even on the failure callback the grant state is checked again, so a
                            // grant that raced the callback still starts location.
                            ArrayList<String> permissions = new ArrayList<>();
                            permissions.add(permission.ACCESS_COARSE_LOCATION);
                            permissions.add(permission.ACCESS_FINE_LOCATION);
                            boolean hasPermission = AndPermission.hasPermission(getActivity(), permissions);
                            if (hasPermission) {
                                startLocation();
                            } else {
                                onLocationDenied();
                            }
                            LogManager.log("onFailed" + deniedPermissions.toString());
                        }
                    }).start();
        }
    }

    /**
     * Puts the session area text in the header label; that makes onClick show the permission
     * dialog, because the label then equals the session text.
     */
    private void onLocationDenied() {
        locationText.setText(AppSession.getInstance().getAddrAreaItem().getText());
        ToastHelper.showShort("获取定位权限失败");
    }

    /**
     * Builds the province list. When the princeIndex extra is set, it highlights that province and
     * opens its cities; when a located province exists, it does the same for that one.
     */
    private void setupFirstList(final List<DicItem> items) {
        firstAdapter = new PinnedListAdapter<DicItem>(items, R.layout.ngr_select_item_selectedcity, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
                TextView department = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                // Names longer than four characters are cut to four plus "...", so "ABCDEF" shows
                // as "ABCD..."; this override is used to bind the row label.
                department.setText(items.get(position).getText().length() > 4 ? (items.get(position).getText().substring(0, 4) + "...") : items.get(position).getText());
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Only the row equal to firstSelected reports type 0; changing firstSelected and
                // notifying therefore redraws which row uses the other type.
                if (position == firstSelected) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the first row is pinned as a section header while scrolling.
                return position == 0;
            }
        };

        firstList.setAdapter(firstAdapter);

        // 恢复传入的省份选择
        if (princeIndex != -1) {
            firstSelected = princeIndex;
            firstAdapter.notifyDataSetChanged();
            setupSecondList(areaData.getCities().get(princeIndex));
            firstList.smoothScrollToPosition(firstSelected);
            firstList.setSelection(firstSelected);
        }
        // 选中与当前地区同名的省份
        if (locatedIndex != -1) {
            // Runs after the extra-based block, so when both apply the located province wins; it
            // also sets princeSelection, which the extra-based block leaves unchanged.
            firstSelected = locatedIndex;
            princeSelection = locatedIndex;
            firstAdapter.notifyDataSetChanged();
            setupSecondList(areaData.getCities().get(locatedIndex));
            firstList.smoothScrollToPosition(firstSelected);
            firstList.setSelection(firstSelected);
        }
        firstList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // Resetting citySelection to -1 means a later setupSecondList skips its cityIndex
                // restore, so that extra applies only until the user changes province; the
                // district list is hidden until a city is picked.
                princeSelection = position;
                citySelection = -1;
                firstSelected = position;
                firstAdapter.notifyDataSetChanged();
                setupSecondList(areaData.getCities().get(princeSelection));
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Creates a client each time it is called and starts high-accuracy Baidu positioning with
     * address details in bd09ll coordinates.
     */
    private void startLocation() {

        // 声明LocationClient类
        locationClient = new LocationClient(getApplicationContext());
        // 声明LocationClientOption对象
        LocationClientOption option = new LocationClientOption();
        // 设置定位参数
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 定位模式：高精度

        option.setCoorType("bd09ll"); // 坐标系：百度经纬度坐标
        // Requests a fix every second, but the receiver stops the client after its first non-null
        // result.
        option.setScanSpan(1000); // 定位间隔，单位ms
        option.setIsNeedAddress(true);
        // 设置是否使用地址信息
        option.setOpenGps(true); // 打开gps

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);
        // 设置是否需要地址描述
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
        // Kept in a field so onDestroy can unregister it; its being non-null also shows that
        // locationClient was created.
        locationReceiver = new LocationReceiver();
        // 主要用于receive自己定位的结果
        locationClient.registerLocationListener(locationReceiver);
        locationClient.start();
    }

    /**
     * Builds the district list for one city. Tapping a row posts that district with the current
     * province and city indices and closes the screen.
     */
    private void setupRecycler(final List<DicItem> items) {
        recyclerAdapter = new BaseRecyclerViewAdapter<DicItem>(items, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public java.util.ArrayList bindDataToView(VH holder, int position, DicItem dicItem) {
                TextView department = (TextView) holder.getView(R.id.lblprofession);
                // Same four-character truncation as the pinned lists.
                department.setText(dicItem.getText().length() > 4 ? (dicItem.getText().substring(0, 4) + "...") : dicItem.getText());
                return null;
            }
        };
        recyclerAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DicItem>() {
            @Override
            public void onItemClick(View view, int position, DicItem dicItem) {
                EventBus.getDefault().post(new SelectAreaAddressEvent(dicItem, princeSelection, citySelection));
                finish();
            }
        });
        recyclerView.setAdapter(recyclerAdapter);
        // A fresh adapter is built on each call, so the header check runs against the new adapter.
        if (recyclerNeedsHeader || recyclerAdapter.getHeaderCount() == 0) {
            View header = LayoutInflater.from(this).inflate(R.layout.ngr_select_item_selectdepartment_profession, recyclerView, false);
            final TextView label = (TextView) header.findViewById(R.id.lblprofession);
            header.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    // The header posts the first item of this district list with the current
                    // indices, so it needs at least one item when tapped.
                    EventBus.getDefault().post(new SelectAreaAddressEvent(items.get(0), princeSelection, citySelection));
                    finish();
                }
            });
            label.setText("不限");
            recyclerAdapter.addHeader(header);
            recyclerNeedsHeader = false;
        }
    }

    /**
     * Builds the city list for one province. When both the cityIndex extra and citySelection are
     * set, it restores that city and its districts; the "不限" header is added on the first call
     * only.
     */
    private void setupSecondList(final List<DicItem> items) {
        secondAdapter = new PinnedListAdapter<DicItem>(items, R.layout.ngr_select_item_select_city, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {
                TextView department = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                department.setText(items.get(position).getText().length() > 4 ? (items.get(position).getText().substring(0, 4) + "...") : items.get(position).getText());
                return null;
            }

            @Override
            public int getItemViewType(int position) {
                // Same highlight scheme as the province list, keyed on secondSelected.
                if (position == secondSelected) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                return false;
            }
        };

        secondList.setAdapter(secondAdapter);
        // Overwrites princeSelection and citySelection with the extras so the event carries the
        // preselected indices.
        if (cityIndex != -1 && citySelection != -1) {
            secondSelected = cityIndex;
            princeSelection = princeIndex;
            citySelection = cityIndex;
            secondAdapter.notifyDataSetChanged();
            // Districts are looked up by the extras' indices, not by the current selection.
            setupRecycler(areaData.getDistricts().get(princeIndex).get(cityIndex));
            secondList.smoothScrollToPosition(secondSelected);
            secondList.setSelection(secondSelected);
        }
        secondList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // 第0项是“不限”头部，选中整个省份
                if (position == 0) {
                    // The event carries the province item and princeSelection only; cityIndex is
                    // left at whatever SelectAreaAddressEvent sets by default.
                    SelectAreaAddressEvent event = new SelectAreaAddressEvent();
                    event.dicItem = areaData.getProvinces().get(princeSelection);
                    event.princeIndex = princeSelection;
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    // ListView positions count the header, so tapping position 3 selects city
                    // index 2, the third city.
                    secondSelected = position - 1;
                    secondAdapter.notifyDataSetChanged();
                    citySelection = secondSelected;
                    recyclerView.setVisibility(View.VISIBLE);
                    setupRecycler(areaData.getDistricts().get(princeSelection).get(citySelection));
                }
            }
        });

        // secondNeedsHeader is cleared after the first call, so later calls do not add the header
        // again.
        if (secondNeedsHeader) {
            View header = View.inflate(this, R.layout.ngr_select_item_selectdepartment_profession, null);
            TextView label = (TextView) header.findViewById(R.id.lblprofession);
            label.setText("不限");
            secondList.addHeaderView(header);
            secondNeedsHeader = false;
        }
    }

    /**
     * Handles taps on the location header. If the label still shows the session area text, there
     * is no usable fix, so it offers to open settings. Otherwise, when coordinates exist, the
     * server resolves them to a district that is posted as the result. With no fix and a label
     * that differs from the session text, the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_headerTitle) {
            if (AppSession.getInstance().getAddrAreaItem().getText().equals(locationText.getText().toString())) {
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("允许“云桥健康助手”在您使用该应用时访问您的位置吗？\n云桥健康助手需要您的同意才能使用定位服务");
                // Text from character 26 to the end is shown at 14 dip, smaller than the question
                // before it.
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(14, true), 26, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setMessage(spannableStringBuilder).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On GINGERBREAD and later the intent opens this app's details page in
                        // settings; below that, it starts with no action set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        }
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).create().show();
            } else if (latitude != 0 || longitude != 0) {
                // Sends the last fix to the server for reverse lookup into province, city,
                // district and adcode.
                GetLocationInfo_UnLoginSevice res = new GetLocationInfo_UnLoginSevice();
                res.lat = latitude;
                res.lon = longitude;
                JsonHttpUtil.postRequest(res, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable sender) {
                        LocationResponse response = (LocationResponse) sender;
                        // The posted item takes the district name as its text and the adcode as
                        // its key.
                        DicItem city = new DicItem();
                        city.setKey(response.adcode);
                        city.setText(response.district);
                        SelectAreaAddressEvent event = new SelectAreaAddressEvent();
                        event.dicItem = city;

                        // Province and city indices are found by exact text match with the
                        // response, and the last match wins. The city search uses whatever
                        // princeIndex the event holds after the province loop.
                        for (int i = 0; i < areaData.getProvinces().size(); i++) {
                            if (areaData.getProvinces().get(i).getText().equals(response.province))
                                event.princeIndex = i;
                        }
                        for (int i = 0; i < areaData.getCities().get(event.princeIndex).size(); i++) {
                            if (areaData.getCities().get(event.princeIndex).get(i).getText().equals(response.city))
                                event.cityIndex = i;
                        }
                        EventBus.getDefault().post(event);
                        finish();
                    }
                }, new JsonHttpUtil.FailCallback() {
                    // A failed lookup is ignored: no event is posted and the screen stays open.
                    @Override
                    public void onFail(int errorcode, String error) {

                    }
                });
            }
        }
    }

    /**
     * Receives Baidu location results. Accepted location types write the district to the header
     * and record the coordinates; any other type restores the session area text.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result returns before stop(), so the client keeps scanning at the set
            // interval.
            if (location == null) return;
            int locType = location.getLocType();
            if (locType == 61 || locType == 66 || locType == 161) {
                locationText.setText(location.getDistrict());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                locationText.setText(AppSession.getInstance().getAddrAreaItem().getText());
            }
            // Stops after the first real result, so only one fix is used per start.
            locationClient.stop();
        }

    }

    /**
     * Removes the listener and stops the client; the null check on locationReceiver also covers
     * locationClient, since startLocation assigns both.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationReceiver != null) {
            locationClient.unRegisterLocationListener(locationReceiver);
            locationClient.stop();
        }
    }
}
