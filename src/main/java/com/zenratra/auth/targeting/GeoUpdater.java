/*
 * Fetches geo data from a protobuf endpoint, caches it in SdkInit.prefs and SdkConstants, and then
 * notifies a ConsentCallback. loadGeo decides whether a request is due by comparing the age of
 * geo_last_update_time with geo_update_time, which defaults to seven days; otherwise it answers
 * from cached state. requestGeo performs the GET. On success it writes the keys that
 * TargetingFilter later reads (geo_areacode, ip, ipfeature) and adjusts the consent flags from the
 * EU result. The listener lives in a static field, so each loadGeo call replaces the listener that
 * a request still in flight will notify.
 */
package com.zenratra.auth.targeting;

import android.text.TextUtils;

import com.zenratra.auth.gdpr.ConsentCallback;
import com.zenratra.auth.gdpr.SdkConstants;
import com.zenratra.auth.gdpr.SdkInit;
import com.zenratra.auth.net.Callback;
import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.RequestHelper;
import com.zenratra.auth.net.Response;
import com.zenratra.auth.proto.GeoResponse;
import com.zenratra.auth.util.Logger3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * 更新geo数据
 **/
public abstract class GeoUpdater {

    /**
     * onSuccess reads this field when the response arrives, so it notifies the latest listener
     * passed to loadGeo, or no listener if that was null.
     */
    private static ConsentCallback updateListener;

    private static void requestGeo(String url) {
        Logger3.debug("requestGeo url="+url);
        RequestHelper.get(url, new Callback() {
            @Override
            public void onSuccess(Response r) {
                try {
                    Logger3.debug("_更新请求geo成功，onSuccess");
                    // If the body does not parse, the catch below only prints the stack trace.
                    // Nothing is stored, no callback runs and no retry is made.
                    GeoResponse withRet = GeoResponse.parseFrom(r.body);
                    //更新地区码
                    String cty = withRet.getCountry();
                    SdkInit.prefs.putString("geo_cty", cty);

                    //更新 areacode
                    String areaCode = withRet.getAreaCode();
                    SdkInit.prefs.putString("geo_areacode", areaCode);

                    //更新 ip
                    String ip = withRet.getIp();
                    SdkInit.prefs.putString("ip", ip);

                    String ipFeature = withRet.getIpFeature();
                    SdkInit.prefs.putString("ipfeature", ipFeature);

                    // These assignments come after the prefs writes, so ip and ipFeature
                    // pick up the values just stored.
                    SdkConstants.deviceId = CountryHelper.getCountryCode();
                    SdkConstants.ip = SdkInit.prefs.getString("ip");
                    SdkConstants.ipFeature = SdkInit.prefs.getString("ipfeature");

                    //修改是否是欧盟成员国
                    int isEu = Integer.valueOf(withRet.getIsEu());
                    // isEu is compared with the previous SdkConstants.isEu before it is
                    // overwritten, which is why the assignment comes after this block. A change
                    // from 0 to 1 clears both flags, 0 sets both to true, and 1 followed by 1
                    // leaves them unchanged.
                    if(SdkConstants.gdprEnabled){
                        //新判定为欧盟成员国时,重置授权状态
                        if(isEu == 1 && SdkConstants.isEu == 0){
                            SdkConstants.agreePolicy = false;
                            SdkConstants.confirmGdpr = false;
                        }else if(isEu == 0){
                            SdkConstants.agreePolicy = true;
                            SdkConstants.confirmGdpr = true;
                        }
                    }
                    SdkConstants.isEu = isEu;
                    SdkInit.prefs.putInt("is_eu", SdkConstants.isEu);

                    // The time is stored in milliseconds. loadGeo converts the difference to
                    // seconds.
                    SdkInit.prefs.putLong("geo_last_update_time", System.currentTimeMillis());

                    if(updateListener != null){
                        updateListener.onConsent();
                    }
                } catch (InvalidProtocolBufferException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Logger3.debug("更新请求geo失败，onFailure：" + e.getMessage());
                // geoRetried is private and is never reset, so at most one retry happens for this
                // class in the process. The retry always uses getSpatialUrl.
                if (!geoRetried) {
                    geoRetried = true;
                    requestGeo(SdkConstants.getSpatialUrl());
                }
            }
        });
    }

    private static boolean geoRetried;	// 是否重试过

    /**
     * 更新geo数据
     * listener 为 null 或数据已过期时重新请求
     */
    public static void loadGeo(ConsentCallback listener){
        updateListener = listener;

        long lastUpdateTime = SdkInit.prefs.getLong("geo_last_update_time");
        // geo_update_time is in seconds. A missing or non-positive value falls back to 604800,
        // which is seven days.
        int disNextRes = SdkInit.prefs.getInt("geo_update_time");
        long disNext = 60 * 60 * 24 * 7;   //单位：秒
        if (disNextRes > 0) {
            disNext = disNextRes;
        }
        String cty = SdkInit.prefs.getString("geo_cty");
        // If no update was ever stored, lastUpdateTime reads as 0. The age is then very large, so
        // a request is made.
        long autoNext = (System.currentTimeMillis() - lastUpdateTime) / 1000;

        if (listener == null || autoNext > disNext) {
            // 中国区用
            String download = SdkConstants.getSpatialUrlCn();
            // Example: a cached geo_cty of "us" selects getSpatialUrl. An empty value or "cn"
            // keeps getSpatialUrlCn, unless geoStatus is 0.
            if(!TextUtils.isEmpty(cty) && !"cn".equals(cty)){
                // 海外用
                download = SdkConstants.getSpatialUrl();
            }
            if(SdkConstants.geoStatus == 0){
                // 海外用
                download = SdkConstants.getSpatialUrl();
            }
            requestGeo(download);
        }else{
            //ip 为空时不回调
            if(TextUtils.isEmpty(SdkConstants.ip)){
                return;
            }
            // The cached data is still fresh, so the listener is called directly from loadGeo and
            // no network request is made.
            listener.onConsent();
        }
    }
}
