/*
 * Static wrappers that turn rescue-organization and early-warning calls into Observables over the
 * shared OkHttpManager. GET calls pass query parameters as a string map and map the response text
 * to model classes through GsonUtil. POST calls wrap a request model in RequestObject and emit the
 * response text unchanged. No state is kept between calls.
 */
package com.brivaren.spark.ui.ext;

import com.blankj.utilcode.util.StringUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.AidOrgRequest;
import com.brivaren.spark.http.request.ConfirmRescueRequest;
import com.brivaren.spark.http.request.EarlyWarningStatusRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.AidOrgInfo;
import com.brivaren.spark.pojo.EarlyWarningDetailInfo;
import com.brivaren.spark.pojo.ServiceScopeInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AidOrgApi {

    public static Observable<AidOrgInfo> getMyAidOrg() {
        // Null parameter map: this endpoint takes no query values.
        return OkHttpManager.get().get("api/rescueorganization/getcurrent",null).map(t->GsonUtil.json2Obj(t, AidOrgInfo.class));
    }

    public static Observable<AidOrgInfo> getAidOrg(String orgId) {
        Map<String,String> map = new HashMap<>();
        // The id travels under the query key "rescueorganizationid".
        map.put("rescueorganizationid",orgId);
        return OkHttpManager.get().get("api/rescueorganization/get",map).map(t->GsonUtil.json2Obj(t, AidOrgInfo.class));
    }

    public static Observable<List<AidOrgInfo>> getAidOrgList(double maxLat,double minLat,int page,int pageSize) {
        return Observable.create(emitter->{
            List<AidOrgInfo> list = new ArrayList<>();
            emitter.onNext(list);
            emitter.onComplete();
        });
    }

    public static Observable<String> editAidOrg(AidOrgInfo org) {
        // A null or empty id selects create and any other id selects update; the id is copied into
        // the request either way.
        String uri = StringUtils.isEmpty(org.getId()) ? "api/rescueorganization/create" : "api/rescueorganization/update";
        AidOrgRequest model = new AidOrgRequest();
        model.setId(org.getId());
        model.setName(org.getName());
        model.setAddress(org.getAddress());
        model.setLongitude(org.getLongitude());
        model.setLatitude(org.getLatitude());
        model.setTelephone(org.getTelephone());
        model.setMobile(org.getMobile());
        // Scope is sent as the key from getServiceScopeKey, not as a display value.
        model.setServiceScope(org.getServiceScopeKey());
        model.setCoverage(org.getCoverage());
        model.setWorkingTime(org.getWorkingTime());
        return OkHttpManager.get().post(uri,new RequestObject<>(model));
    }

    public static Observable<String> exitAidOrg() {
        // Posts with no request body.
        return OkHttpManager.get().post("api/rescueorganization/exit",null);
    }

    public static Observable<List<ServiceScopeInfo>> getServiceScopeList() {
        // The response text is parsed as a JSON array into ServiceScopeInfo items.
        return OkHttpManager.get().get("api/rescueorganization/getservicescope",null).map(t->GsonUtil.gson2List(t,ServiceScopeInfo.class));
    }

    public static Observable<String> confirmToRescue(String taskId,String memberId,boolean rescue) {
        ConfirmRescueRequest requestBody = new ConfirmRescueRequest();
        requestBody.setTaskId(taskId);
        requestBody.setMemberId(memberId);
        // The rescue flag is carried as confirmRescue alongside the task and member ids.
        requestBody.setConfirmRescue(rescue);
        return OkHttpManager.get().post("api/earlywarning/confirmtorescue",new RequestObject<>(requestBody));
    }

    public static Observable<EarlyWarningDetailInfo> getEarlyWarningDetailByCode(String code) {
        Map<String,String> map = new HashMap<>();
        // The code is sent as the "warningpassword" query parameter.
        map.put("warningpassword",code);
        return OkHttpManager.get().get("api/earlywarning/getdetailsbypassword",map)
                .map(t->GsonUtil.json2Obj(t,EarlyWarningDetailInfo.class));
    }

    public static Observable<String> updateEarlyWarningStatus(String activityId,int state,String memberId) {
        EarlyWarningStatusRequest requestBody = new EarlyWarningStatusRequest();
        requestBody.setActivityId(activityId);
        requestBody.setMemberId(memberId);
        // The state is passed as a plain int into earlyWarningState.
        requestBody.setEarlyWarningState(state);
        return OkHttpManager.get().post("api/earlywarning/updatestate",new RequestObject<>(requestBody));
    }
}
