/*
 * Lets the user pick a destination on an AMap map by dragging it, by a keyword search, or by
 * typing coordinates, then either posts the destination for a team or returns it to the caller.
 * When the map stops moving while the search box is closed, the map centre is reverse-geocoded and
 * a nearby POI search fills the list, headed by a "[位置]" entry for the centre itself. Typed text
 * runs a keyword search whose results go to a separate list. Both searches report to
 * onPoiSearched, which picks the list to fill by the search bar's visibility. mCurrentPoiResult
 * and the adapter's checked row carry the current pick, and isItemClicked makes the next camera
 * stop skip the refresh after code moves the map.
 */
package com.brivaren.spark.ui.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.StringUtils;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.TeamEditRequest;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.map.AMapView;
import com.brivaren.spark.pojo.PoiSearchResult;
import com.brivaren.spark.pojo.msg.LocationMsg;
import com.brivaren.spark.pojo.msg.TeamDistinationMsg;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.PoiSearchAdapter;
import com.brivaren.spark.ui.dialog.CoordinatesInputDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TeamDistinationActivity extends BaseTitleActivity implements View.OnClickListener,
        PoiSearch.OnPoiSearchListener {
    /**
     * Intent extra keys for the result that onOptionsItemSelected sets when the screen was opened
     * without a "teamId" extra.
     */
    public static final String KYE_RESUTL_NAME = "result_name";
    public static final String KYE_RESUTL_ADDRESS = "result_address";
    public static final String KYE_RESUTL_LATITUDE = "result_latitude";
    public static final String KYE_RESUTL_LONGITUDE = "result_longitude";
    private AMapView mapView;
    private View vClickSearch, vInputSearch;
    private EditText edtSearch;
    private ImageView imgDelete;
    private TextView tvCancel;
    private ListView mListView;
    private PoiSearchAdapter mSearchAdapter;
    private RadioGroup rgTab;
    private View llContainer1, llContainer2;
    private TextView tvCoordinates, tvAddress;
    private Button btnModify;

    private AMapLocation location;
    /**
     * Becomes true once the map has been centred on a location, so onRecvLocation centres the map
     * only for the first fix.
     */
    private boolean isInitMap;
    /**
     * Set when code moves the map itself, so the next onCameraChangeFinish keeps the list instead
     * of rebuilding it; that handler clears it again.
     */
    private boolean isItemClicked = false;

    /**
     * Places around the map centre, with the "[位置]" pick first; the adapter shows them while the
     * search bar is closed.
     */
    private List<PoiSearchResult> mPointSearchResults = new ArrayList<>();
    /**
     * Keyword search results, shown while the input search view is open; emptied when that view
     * closes.
     */
    private List<PoiSearchResult> mKeySearchResults = new ArrayList<>();
    /**
     * The current pick; replaced by each reverse geocode, list tap and coordinate entry, and by
     * the adapter's checked row when search closes.
     */
    private PoiSearchResult mCurrentPoiResult;
    /**
     * Last reverse-geocoded address; its city code narrows keyword searches, and while it is null
     * they run with an empty city.
     */
    private RegeocodeAddress mRegeocodeAddress;

    /**
     * Team mode: the "teamId" extra makes confirm send the destination to the server instead of
     * returning a result.
     */
    public static void toActivity(Context context, String teamId) {
        Intent intent = new Intent(context, TeamDistinationActivity.class);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    /**
     * Request code 0x01; without "teamId", confirm returns name, address and coordinates through
     * setResult.
     */
    public static void toActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, TeamDistinationActivity.class);
        activity.startActivityForResult(intent, 0x01);
    }

    /**
     * Started through the fragment, so the result is delivered to the fragment's onActivityResult
     * rather than the host activity's.
     */
    public static void toActivityForResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), TeamDistinationActivity.class);
        fragment.startActivityForResult(intent, 0x01);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_team_distination;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (AMapView) findViewById(R.id.amap_view);
        // The map view needs every lifecycle call forwarded, which this and the onResume, onPause,
        // onSaveInstanceState and onDestroy overrides do.
        mapView.onCreate(savedInstanceState);
        setTitleText("地图选点");
        initView();
        initListener();
        // Receives LocationMsg in onRecvLocation; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void initView() {
        mapView = (AMapView) findViewById(R.id.amap_view);
        vClickSearch = findViewById(R.id.rl_click_search);

        vInputSearch = findViewById(R.id.ll_input_search);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        imgDelete = (ImageView) findViewById(R.id.img_delete);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        mListView = (ListView) findViewById(R.id.list_view);

        rgTab = (RadioGroup) findViewById(R.id.rg_tab);
        llContainer1 = findViewById(R.id.ll_container1);
        llContainer2 = findViewById(R.id.ll_container2);
        tvCoordinates = (TextView) findViewById(R.id.tv_coordinates);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        btnModify = (Button) findViewById(R.id.btn_modify);

        mSearchAdapter = new PoiSearchAdapter(this);
        mListView.setAdapter(mSearchAdapter);

        // With a known location the map is centred at zoom 17 at once; otherwise location
        // permissions are requested and a one-time fix is started, whose LocationMsg centres the
        // map. If any permission is refused, nothing centres it.
        if (ALocationManager.get().getCurrentLocation() != null) {
            isInitMap = true;
            AMapLocation location = ALocationManager.get().getCurrentLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            AMapUtils.setCenter(mapView.getMap(), latLng, 17f);
        } else {
            XXPermissions.with(this)
                    .permission(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"})
                    .request((permissions, all) -> {
                        if (all) {
                            // Left false so the first LocationMsg that arrives centres the map.
                            isInitMap = false;
                            ALocationManager.get().startOnceLocation();
                        }
                    });
        }
    }

    private void initListener() {
        vClickSearch.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        btnModify.setOnClickListener(this);

        // isItemClicked is set before the map is centred so the camera stop keeps this list and
        // the tapped row stays checked instead of being replaced by a fresh "[位置]" entry.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            isItemClicked = true;
            for (PoiSearchResult searchResult : mSearchAdapter.getDatas()) {
                searchResult.setChecked(false);
            }
            mCurrentPoiResult = mSearchAdapter.getDatas().get(position);
            mCurrentPoiResult.setChecked(true);
            AMapUtils.setCenter(mapView.getMap(),
                    new LatLng(mCurrentPoiResult.getLatitude(),
                            mCurrentPoiResult.getLongitude()));
            mSearchAdapter.notifyDataSetChanged();
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit that leaves text starts a new keyword search; clearing the text only
                // hides the delete button and leaves the last results shown.
                if (s.toString().length() > 0) {
                    imgDelete.setVisibility(View.VISIBLE);
                    doSearchQuery(s.toString());
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }
        });

        mapView.getMap().setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Skipped while the input search view is open, or once after a code-driven move,
                // in which case the flag is consumed so later user drags refresh again.
                if (vClickSearch.getVisibility() == View.GONE || isItemClicked) {
                    isItemClicked = false;
                    return;
                }
                // Screen centre of the map, e.g. a 1080x1600 view gives the point (540, 800),
                // which the projection turns into a latitude and longitude.
                int x = mapView.getWidth() / 2;
                int y = mapView.getHeight() / 2;
                // The list is emptied at once so old nearby places are not shown or picked while
                // the asynchronous geocode runs.
                mSearchAdapter.getDatas().clear();
                mSearchAdapter.notifyDataSetChanged();
                final LatLng latLng = mapView.getMap().getProjection()
                        .fromScreenLocation(new Point(x, y));
                // Reverse geocode within 100 metres of the centre, with coordinates given in the
                // AMap system.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude,
                        latLng.longitude), 100, GeocodeSearch.AMAP);
                GeocodeSearch search = new GeocodeSearch(TeamDistinationActivity.this);
                search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int code) {
                        // On failure the list stays empty and the previous pick and address stay
                        // in place.
                        if (code != AMapException.CODE_AMAP_SUCCESS)
                            return;
                        mRegeocodeAddress = result.getRegeocodeAddress();
                        // The formatted address becomes the "[位置]" entry's address and the city
                        // code limits the nearby search.
                        doSearchQuery(mRegeocodeAddress.getCityCode(),
                                mRegeocodeAddress.getFormatAddress(), latLng.latitude,
                                latLng.longitude);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult result, int code) {

                    }
                });
                search.getFromLocationAsyn(query);
            }
        });

        // The first tab shows the map search panel; any other tab shows the coordinate panel,
        // filled from the current pick as "longitude, latitude", the order btn_modify splits on.
        rgTab.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_tab1) {
                llContainer1.setVisibility(View.VISIBLE);
                llContainer2.setVisibility(View.GONE);
            } else {
                llContainer1.setVisibility(View.GONE);
                llContainer2.setVisibility(View.VISIBLE);

                // With false, a camera stop caused by re-centring on the checked row is not
                // skipped.
                closeInputSearchView(false);

                if (mCurrentPoiResult != null) {
                    // Longitude comes first, e.g. "116.397128, 39.916527", matching the order the
                    // coordinate dialog uses.
                    tvCoordinates.setText(String.format("%f, %f", mCurrentPoiResult.getLongitude(), mCurrentPoiResult.getLatitude()));
                    tvAddress.setText(mCurrentPoiResult.getAddress());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retitles the save item of the shared editor menu for this screen.
        menu.findItem(R.id.menu_save).setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The confirmed place is the adapter's checked row, which can differ from
            // mCurrentPoiResult while keyword results are shown.
            PoiSearchResult poiSearchResult = mSearchAdapter.getCheckedData();
            // A "[位置]" pick with no address, as made by typed coordinates, is refused with a toast
            // and the screen stays open.
            if (poiSearchResult != null && poiSearchResult.getName().equals("[位置]") && StringUtils.isEmpty(poiSearchResult.getAddress())) {
                ToastUtils.showToast("无效位置");
                return super.onOptionsItemSelected(item);
            }
            if (poiSearchResult != null) {
                if (getIntent().hasExtra("teamId")) {
                    // For a "[位置]" pick its address is used as the destination name; for a listed
                    // place its title is used.
                    updateDistinction("[位置]".equals(poiSearchResult.getName()) ?
                            poiSearchResult.getAddress() : poiSearchResult.getName());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(KYE_RESUTL_NAME, "[位置]".equals(poiSearchResult.getName()) ?
                            poiSearchResult.getAddress() : poiSearchResult.getName());
                    intent.putExtra(KYE_RESUTL_ADDRESS, poiSearchResult.getAddress());
                    intent.putExtra(KYE_RESUTL_LATITUDE, poiSearchResult.getLatitude());
                    intent.putExtra(KYE_RESUTL_LONGITUDE, poiSearchResult.getLongitude());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search shows the keyword list, emptied on the last close; setting empty text
            // runs afterTextChanged without starting a search.
            case R.id.rl_click_search:
                vClickSearch.setVisibility(View.GONE);
                vInputSearch.setVisibility(View.VISIBLE);
                edtSearch.setText("");
                showInput(edtSearch);
                mSearchAdapter.set(mKeySearchResults);
                break;
            case R.id.img_delete:
                edtSearch.setText("");
                break;
            case R.id.tv_cancel:
                closeInputSearchView(true);
                break;
            case R.id.btn_modify:
                CoordinatesInputDialog inputDialog = new CoordinatesInputDialog(this);
                if (!TextUtils.isEmpty(tvCoordinates.getText().toString())) {
                    // Relies on the "longitude, latitude" text in tvCoordinates, so the first part
                    // pre-fills the longitude and the second the latitude.
                    String[] coordinates = tvCoordinates.getText().toString().split(",");
                    inputDialog.setDefaultValue(coordinates[0].trim(), coordinates[1].trim());
                }
                inputDialog.setOnInputCallback((longitude, latitude) -> {
                    // Compares text, plain or in the "%f" form the dialog is filled with, so an
                    // unedited confirm keeps the pick but "116.40" counts as a change and replaces it.
                    if (mCurrentPoiResult != null &&
                            sameCoordinate(mCurrentPoiResult.getLongitude(), longitude) &&
                            sameCoordinate(mCurrentPoiResult.getLatitude(), latitude)) {
                        return;
                    }
                    // The typed point becomes the only, checked entry of the nearby list with an
                    // empty address, so confirm refuses it while it is still the checked row.
                    tvCoordinates.setText(String.format("%s, %s", longitude, latitude));
                    tvAddress.setText("");
                    mPointSearchResults.clear();
                    mCurrentPoiResult = new PoiSearchResult();
                    mCurrentPoiResult.setName("[位置]");
                    mCurrentPoiResult.setAddress("");
                    mCurrentPoiResult.setLatitude(Double.parseDouble(latitude));
                    mCurrentPoiResult.setLongitude(Double.parseDouble(longitude));
                    mCurrentPoiResult.setChecked(true);
                    mPointSearchResults.add(mCurrentPoiResult);
                    mSearchAdapter.set(mPointSearchResults);
                    AMapUtils.setCenter(mapView.getMap(),
                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                });
                inputDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Closing search drops the keyword results, shows the nearby list again, makes its checked row
     * the current pick and centres the map on it; itemClicked decides whether the resulting camera
     * stop is skipped, true from cancel and false from a tab switch.
     */
    private void closeInputSearchView(boolean itemClicked) {
        vClickSearch.setVisibility(View.VISIBLE);
        vInputSearch.setVisibility(View.GONE);
        edtSearch.clearFocus();
        hideInput();

        mKeySearchResults.clear();
        mSearchAdapter.set(mPointSearchResults);

        isItemClicked = itemClicked;
        mCurrentPoiResult = mSearchAdapter.getCheckedData();
        if (mCurrentPoiResult != null) {
            AMapUtils.setCenter(mapView.getMap(), new LatLng(mCurrentPoiResult.getLatitude(),
                    mCurrentPoiResult.getLongitude()));
        }
    }

    /**
     * For 116.4 both "116.4" and "116.400000" count as the same coordinate; any other spelling,
     * e.g. "116.40", does not.
     */
    private static boolean sameCoordinate(double value, String text) {
        return String.valueOf(value).equals(text) || String.format("%f", value).equals(text);
    }

    public void showInput(EditText editText) {
        // Focus comes first so the soft keyboard opens for this field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // peekDecorView gives null before the window has a decor view, and then no keyboard is
        // hidden.
        final View v = getWindow().peekDecorView();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Makes a fresh checked "[位置]" pick for the centre and shows it on the coordinate tab before
     * the nearby search; onPoiSearched later puts it at the head of the list.
     */
    protected void doSearchQuery(String cityCode, String address, double lat, double lng) {
        mCurrentPoiResult = new PoiSearchResult();
        mCurrentPoiResult.setName("[位置]");
        mCurrentPoiResult.setAddress(address);
        mCurrentPoiResult.setLatitude(lat);
        mCurrentPoiResult.setLongitude(lng);
        mCurrentPoiResult.setChecked(true);

        tvCoordinates.setText(String.format("%f, %f", mCurrentPoiResult.getLongitude(), mCurrentPoiResult.getLatitude()));
        tvAddress.setText(mCurrentPoiResult.getAddress());

        // Pipe-separated POI categories passed with an empty keyword, so the search returns any
        // place of these types near the centre.
        String keywords = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query("", keywords, cityCode);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Searches a 500 metre circle around the centre with results sorted by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 500, true));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Keyword search with no category and no bound, limited only to the last geocoded city when
     * there is one; the keyword list is emptied before results arrive.
     */
    protected void doSearchQuery(String keywords) {
        mKeySearchResults.clear();
        PoiSearch.Query query = new PoiSearch.Query(keywords, "",
                mRegeocodeAddress != null ? mRegeocodeAddress.getCityCode() : "");
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        // Failure codes and a null result or query leave both lists as they were.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {
                List<PoiItem> poiItems = poiResult.getPois();
                List<PoiSearchResult> results = new ArrayList<>();
                for (PoiItem poiItem : poiItems) {
                    PoiSearchResult searchResult = new PoiSearchResult();
                    searchResult.setName(poiItem.getTitle());
                    searchResult.setAddress(poiItem.getSnippet());
                    searchResult.setLatitude(poiItem.getLatLonPoint().getLatitude());
                    searchResult.setLongitude(poiItem.getLatLonPoint().getLongitude());
                    results.add(searchResult);
                }

                // Results are routed by which bar is visible when they arrive, so a response that
                // comes back after the view is toggled fills the list now on screen.
                if (vClickSearch.getVisibility() == View.VISIBLE) {
                    mPointSearchResults.clear();
                    // The centre pick is put first; being the checked row, it is what confirm
                    // takes unless another row is tapped.
                    results.add(0, mCurrentPoiResult);
                    mPointSearchResults.addAll(results);
                    mSearchAdapter.set(mPointSearchResults);
                } else {
                    mKeySearchResults.clear();
                    mKeySearchResults.addAll(results);
                    mSearchAdapter.set(mKeySearchResults);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Subscribe
    public void onRecvLocation(LocationMsg msg) {
        location = msg.getLocation();
        // Only the first fix centres the map; later messages just store the location.
        if (!isInitMap) {
            isInitMap = true;
            AMapUtils.setCenter(mapView.getMap(), new LatLng(location.getLatitude(),
                    location.getLongitude()), 17f);
        }
    }

    // 目的地更新到服务器
    private void updateDistinction(final String distinction) {
        // Only the destination name and the "teamId" extra are sent; no coordinates go with it.
        TeamEditRequest.ParametersBean bean = new TeamEditRequest.ParametersBean();
        bean.setDestination(distinction);
        bean.setTeamId(getIntent().getStringExtra("teamId"));
        TeamEditRequest request = new TeamEditRequest();
        request.setParameters(bean);
        // On success a TeamDistinationMsg carries the new name to subscribers and the screen
        // closes; on error only a toast is shown and the screen stays open.
        OkHttpManager.get().post("api/team/update", request, new HttpRequestCallback() {
            @Override
            public void onSuccess(String reslut) {
                ToastUtils.showToast("更新目的地成功");
                TeamDistinationMsg msg = new TeamDistinationMsg();
                msg.setDistination(distinction);
                EventBus.getDefault().post(msg);
                TeamDistinationActivity.this.finish();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
            }

            @Override
            public void finish() {
            }
        });
    }
}
