/*
 * Form for creating or editing the user's aid organization, held in one AidOrgInfo that every
 * picker and callback writes into. onCreate picks the mode from the intent extra: with an existing
 * record it prefills the fields and shows an exit button, otherwise it starts from an empty
 * record. The service-scope list loads asynchronously and seeds a default scope, while the three
 * pickers and the address screen fill in the rest. sure() copies the typed text, validates it in a
 * fixed order and submits, finishing the screen on success.
 */
package com.brivaren.spark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.StringUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.AidOrgInfo;
import com.brivaren.spark.pojo.ServiceScopeInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.activity.team.TeamDistinationActivity;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.dialog.WheelPickDialog;
import com.brivaren.spark.ui.dialog.WorkTimePickDialog;
import com.brivaren.spark.ui.ext.AidOrgApi;
import com.brivaren.spark.util.RxHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 我的救援组织 -- 已加入 或者 申请加入
 **/
public class AidOrgEditActivity extends BaseTitleActivity {

    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.edt_phone2)
    EditText edtPhone2;
    @BindView(R.id.tv_service_type)
    TextView tvServiceType;
    @BindView(R.id.tv_service_area)
    TextView tvServiceArea;
    @BindView(R.id.tv_service_time)
    TextView tvServiceTime;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    /**
     * Single record shared by onCreate, the picker callbacks, onActivityResult and sure(); it is
     * set on both branches of onCreate, so it is non-null afterwards.
     */
    AidOrgInfo aidOrgInfo;


    public static void toActivity(Context context) {
        context.startActivity(new Intent(context, AidOrgEditActivity.class));
    }

    /**
     * Opens in edit mode; the record travels under the key "aidOrgInfo", which onCreate tests with
     * hasExtra.
     */
    public static void toActivity(Context context,AidOrgInfo aidOrgInfo) {
        Intent intent= new Intent(context, AidOrgEditActivity.class);
        intent.putExtra("aidOrgInfo",aidOrgInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setTitleText("加入救援组织");

        // The presence of the extra alone decides the mode, so the exit button and the enabled
        // submit button appear only on this branch.
        if (getIntent().hasExtra("aidOrgInfo")){
            aidOrgInfo= (AidOrgInfo) getIntent().getSerializableExtra("aidOrgInfo");
            setTitleText("我的救援组织");
            initRightBtn();
            tvSure.setText("确认");
            tvSure.setEnabled(true);
            edtName.setText(aidOrgInfo.getName());
            tvAddress.setText(aidOrgInfo.getAddress());
            edtPhone.setText(aidOrgInfo.getMobile());
            edtPhone2.setText(aidOrgInfo.getTelephone());
            tvServiceType.setText(aidOrgInfo.getServiceScopeValue());
            // Coverage is stored as a bare kilometre count, e.g. 10 shows as "10公里", the same form
            // the area picker offers.
            tvServiceArea.setText(aidOrgInfo.getCoverage()+"公里");
            tvServiceTime.setText(aidOrgInfo.getWorkingTime());
        }else {
            aidOrgInfo=new AidOrgInfo();
        }

        // Called in both modes; in edit mode the existing scope key keeps the loaded list from
        // overwriting the prefilled type.
        reqServiceScore();

    }

    @OnClick({R.id.tv_service_type, R.id.tv_service_area, R.id.tv_service_time,R.id.tv_address,R.id.tv_sure})
    public void onClick(View view) {
        // Compares against the bound views, so the ids in @OnClick and these branches must stay in
        // step.
        if (view==tvServiceType){
            showTypePicker();
        }else if (view==tvServiceArea){
            showAreaPicker();
        }else if (view==tvServiceTime){
            showWorkTimePicker();

        }else if (view==tvAddress){
            TeamDistinationActivity.toActivityForResult(this);
        }else if (view==tvSure){
            sure();
        }
    }


    /**
     * Created on first use and reused; the callback is set again on every show, so it always
     * writes into the current record.
     */
    WorkTimePickDialog workTimePickDialog;

    void showWorkTimePicker(){
        if (workTimePickDialog==null){
            workTimePickDialog=new WorkTimePickDialog(this);
        }
        // Defaults are used when no time is shown yet or the shown text does not split into
        // exactly two parts on "-"; e.g. "08:30-17:30" gives start 08:30 and end 17:30.
        String startTime="09:00";
        String endTime="18:00";
        if (tvServiceTime.getText().length()!=0){
            String[] times=tvServiceTime.getText().toString().split("-");
            if (times.length==2){
                startTime=times[0];
                endTime=times[1];
            }
        }
        workTimePickDialog
                .setTitle("")
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setCallback((start, end) ->   {
                    // Stored in the same "start-end" form that the split above parses back on the
                    // next open.
                    String time=start+"-"+end;
                    tvServiceTime.setText(time);
                    aidOrgInfo.setWorkingTime(time);
                })
                .show();
    }


    WheelPickDialog areaPickDialog;
    void showAreaPicker() {
        if (areaPickDialog == null) {
            areaPickDialog = new WheelPickDialog(this) {
                @Override
                public void onDataSelected(int index, String data) {
                    // A null selection leaves both the label and the record unchanged.
                    if (data==null){
                       return;
                    }
                    tvServiceArea.setText(data);
                    // Strips the unit to get the number, e.g. "20公里" becomes 20; every option in
                    // sp has this form, so the parse succeeds.
                    int coverage=Integer.valueOf(data.replace("公里",""));
                    aidOrgInfo.setCoverage(coverage);
                }
            };
        }
        // Options are supplied again on each open, so the reused dialog always shows this fixed
        // list.
        String [] sp={"3公里","5公里","10公里","20公里","50公里"};
        areaPickDialog.initData("救援覆盖范围", Arrays.asList(sp));
        areaPickDialog.show();
    }

    WheelPickDialog typePickDialog;
    void showTypePicker() {
        if (typePickDialog == null) {
            typePickDialog = new WheelPickDialog(this) {
                @Override
                public void onDataSelected(int index, String data) {
                    // The label updates even if no scope value matches; in that case the record
                    // keeps its previous key.
                    tvServiceType.setText(data);
                    for (ServiceScopeInfo scopeInfo:serviceScopeInfoList){
                        if (scopeInfo.getValue().equals(data)){
                            aidOrgInfo.setServiceScopeKey(scopeInfo.getKey());
                            aidOrgInfo.setServiceScopeValue(scopeInfo.getValue());
                            break;
                        }
                    }
                }
            };
        }
        // With fewer than two scopes loaded, including before reqServiceScore answers, the picker
        // does not open; a single scope is already applied by reqServiceScore when the record has
        // no key.
        if (serviceScopeInfoList.size()<2){
            return;
        }
        // Labels are copied in list order, so picker positions line up with serviceScopeInfoList.
        String[] sp=new String[serviceScopeInfoList.size()];
        for (int i=0;i<serviceScopeInfoList.size();i++){
            sp[i]=serviceScopeInfoList.get(i).getValue();
        }
        typePickDialog.initData("服务范围", Arrays.asList(sp));
        typePickDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; any other result leaves the address and
        // coordinates as they were.
        if (requestCode==1&&resultCode==RESULT_OK){
            String name=data.getStringExtra("result_name");
            String address=data.getStringExtra("result_address");
            // Missing coordinates fall back to 0; the address text set below reaches the record
            // later, in sure().
            double latitude=data.getDoubleExtra("result_latitude",0);
            double  longitude=data.getDoubleExtra("result_longitude",0);
            tvAddress.setText(address);
            aidOrgInfo.setLatitude(latitude);
            aidOrgInfo.setLongitude(longitude);
        }
    }

    /**
     * vCustomeMenu comes from the base title activity; this runs only in edit mode and turns it
     * into a red exit action that asks for confirmation first.
     */
    void initRightBtn(){
        vCustomeMenu.setVisibility(View.VISIBLE);
        vCustomeMenu.setText("退出");
        vCustomeMenu.setBackgroundColor(Color.TRANSPARENT);
        vCustomeMenu.setEnabled(true);
        vCustomeMenu.setTextColor((0xffea3323));
        vCustomeMenu.setOnClickListener(view -> {
            reqExitAidOrg();
        });
    }

    void sure(){
        // Text fields are copied into the record before the checks, so the checks test what the
        // user sees; the phone numbers are not trimmed, so spaces count toward their length.
        aidOrgInfo.setName(edtName.getText().toString().trim());
        aidOrgInfo.setAddress(tvAddress.getText().toString().trim());
        aidOrgInfo.setTelephone(edtPhone2.getText().toString());
        aidOrgInfo.setMobile(edtPhone.getText().toString());
        if (StringUtils.isEmpty(aidOrgInfo.getName())){
            ToastUtils.showToast("请输入救援组织名称");
            return;
        }
        if (StringUtils.isEmpty(aidOrgInfo.getAddress())){
            ToastUtils.showToast("请设置地址");
            return;
        }
        // Any non-empty mobile must be exactly 11 characters, so a 10-digit entry is rejected here
        // before the empty check below.
        if (!StringUtils.isEmpty(aidOrgInfo.getMobile())&&aidOrgInfo.getMobile().length()!=11){
            ToastUtils.showToast("请输入正确的联系方式");
            return;
        }
        if (StringUtils.isEmpty(aidOrgInfo.getMobile())){
            ToastUtils.showToast("联系方式不能为空");
            return;
        }
        // The landline is optional and is checked with isPhone only when filled in.
        if (!StringUtils.isEmpty(aidOrgInfo.getTelephone())){
            if (!isPhone(aidOrgInfo.getTelephone())){
                ToastUtils.showToast("请输入正确的固话");
                return;
            }
        }

        if (StringUtils.isEmpty(aidOrgInfo.getServiceScopeKey())){
            ToastUtils.showToast("请设置服务范围");
            return;
        }
        if (aidOrgInfo.getCoverage()<=0){
            ToastUtils.showToast("请设置救援覆盖范围");
            return;
        }
        if (StringUtils.isEmpty(aidOrgInfo.getWorkingTime())){
            ToastUtils.showToast("请设置工作时间");
            return;
        }


        // The same call serves both creating and editing; on success the screen closes, and errors
        // go to the shared RxHelper handler while the screen stays open.
        AidOrgApi.editAidOrg(aidOrgInfo)
                .subscribe(r -> {
                    ToastUtils.showToast("操作成功");
                    finish();
                }, RxHelper.throwable());
    }

    /**
     * Starts empty and never becomes null, so showTypePicker can check its size before the scope
     * request returns.
     */
    List<ServiceScopeInfo> serviceScopeInfoList = new ArrayList<>();
    void reqServiceScore() {
        AidOrgApi.getServiceScopeList()
                .subscribe(scopes -> {
                    // The list is replaced rather than appended, so repeated loads do not
                    // duplicate scopes.
                    serviceScopeInfoList.clear();
                    serviceScopeInfoList.addAll(scopes);
                    // Only a record with no scope key gets the first scope as its default, so an
                    // edit-mode record keeps its own.
                    if (!serviceScopeInfoList.isEmpty()&&aidOrgInfo.getServiceScopeKey()==null){
                        ServiceScopeInfo info=serviceScopeInfoList.get(0);
                        aidOrgInfo.setServiceScopeKey(info.getKey());
                        aidOrgInfo.setServiceScopeValue(info.getValue());
                        tvServiceType.setText(info.getValue());
                    }
                }, RxHelper.throwable());
    }

    void reqExitAidOrg(){
        CommonDialog.newBuilder(this)
                .title("提示")
                .content("是否确认解散救援组织")
                .cancelBtn("取消",null)
                .sureBtn("确认", view -> {
                    // Runs only from the confirm button; on success the screen closes, and on
                    // failure it stays open.
                    AidOrgApi.exitAidOrg()
                            .subscribe(s -> {
                                ToastUtils.showToast("操作成功");
                                finish();
                            }, RxHelper.throwable());

                }).create().show();

    }

    /***
     * 座机
     */
    public static boolean isPhone(String para) {
        // For strings longer than 9 characters the format is a leading 0, two or three more
        // digits, a hyphen and 5 to 10 digits, e.g. "010-12345678" (12 characters) passes.
        Pattern pattern = Pattern.compile("^[0][0-9]{2,3}-[0-9]{5,10}$");
        // Shorter strings must be 6 to 9 digits with no hyphen and must not start with 0:
        // "87654321" passes, while "010-12345" (9 characters) fails.
        Pattern patternB = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");
        if (para.length() > 9) {
            return pattern.matcher(para).matches();
        }
        return patternB.matcher(para).matches();
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_aid_org_edit;
    }
}
