/*
 * Bridges location data between this device and a remote cloud phone over the data channel. init
 * reads the config, builds a location proxy (from the injected factory or the default) and a
 * satellite proxy wired to either the NMEA listener or the satellite-status listener, then
 * subscribes to the pod's location-data and start/stop messages. Remote start/stop requests,
 * whether from those subscriptions or from handleLocationEvent, go through handleLocationRequest.
 * In simulate-test mode it hands them to the app listener; otherwise it drives the local proxies
 * after a permission check. Local fixes or NMEA sentences are packed into EventDataBean and sent
 * back by sendLocationData, while enable-state replies arrive through
 * handleLocationServiceEnableState; mEnableLocationService and mLocationServiceMode gate every one
 * of these paths.
 */
package com.volcengine.cloudcore.service.location;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cg.protocol.CgProtocolMsgBusiness;
import cg.protocol.CgProtocolMsgSensor;

import com.volcengine.androidcloud.common.log.AcLog;
import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.common.utils.MapUtil;
import com.volcengine.cloudcore.common.utils.Pair;
import com.volcengine.cloudcore.engine.coreengine.DataChannel;
import com.volcengine.cloudcore.engine.coreengine.datachannel.DCCons;
import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.CloudContext;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.apiservice.outinterface.IGamePlayerListener;
import com.volcengine.cloudphone.apiservice.outinterface.IPlayerListener;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;
import com.volcengine.common.innerapi.MonitorService;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init must run before any request is handled, because it creates both proxies that
 * handleLocationRequest uses; release nulls them again.
 */
public class LocationServiceImpl extends AbsService implements
        LocationService {
    public static final String TAG = "LocationService";

    /**
     * gps location service mode"normal"
     */
    private static final int GPS_LOCATION_SERVICE_MODE_NORMAL = 0; // Mode A（正常模式）
    /**
     * gps location service mode"simulate test"
     */
    private static final int GPS_LOCATION_SERVICE_MODE_SIMULATE_TEST = 1; // Mode B（模拟调试模式）

    /**
     * Action codes sent with sendMsgBusinessSensorEnable and matched against the "action" field of
     * replies in handleLocationServiceEnableState.
     */
    private static final int SENSORS_CTRL_ACTION_SET = 0; // 设置
    private static final int SENSORS_CTRL_ACTION_GET = 1; // 获取
    private static final int SENSORS_CTRL_ACTION_POD_START = 3; // 启动云机时

    /**
     * Sensor type sent with every enable request and required in the "type" field of a reply
     * before handleLocationServiceEnableState acts on it.
     */
    private static final int DC_TYPE_LOCATION = 20;


    /**
     * Used by init only when setFactory was not called first; calling setFactory after init
     * changes nothing until init runs again.
     */
    private static final LocationProxy.Factory sDefaultFactory = DefaultLocationProxy::new;

    private LocationService.LocationEventListener mLocationEventListener;
    private LocationService.LocationServiceStateListener mLocationServiceStateListener;

    private LocationProxy.Factory mFactory;

    private LocationProxy mLocationServiceProxy;
    private SatelliteProxy mSatelliteProxy;

    /**
     * Gate checked first in handleLocationRequest; it is set by setLocationServiceState, cleared
     * by release, and cleared when another user changes the state on the pod.
     */
    private boolean mEnableLocationService = true;/* 控制GPS功能开关. true 默认开启 */
    /**
     * Read on each remote request and on each outgoing fix or NMEA sentence, so a change applies
     * to the next event. Only the value 1 is special; any other value behaves as normal mode.
     */
    private volatile int mLocationServiceMode = GPS_LOCATION_SERVICE_MODE_NORMAL; /* 到端能力定制.0默认 1模拟调试模式 */

    /**
     * Compared with callUserId or current in enable-state replies to tell this user's own changes
     * from another user's.
     */
    private String mUserId; /* 用户id,非云机id */

    private boolean isCloudPhone; /* 是否为云机.用于区分本地手机  */

    //是否打印gps日志
    private boolean mPrintGpsLog;

    //是否打印nmea日志
    private boolean mPrintNmeaLog;

    //策略：默认false：gps，true：nmea
    private boolean mUseNmeaStrategy = false;

    public LocationServiceImpl() {
    }

    @Override
    public void init(CloudContext cloudContext) {
        super.init(cloudContext);
        CloudConfig config = cloudContext.getCloudConfig();
        mUserId = config.getUserId();
        isCloudPhone = isCloudPhone();
        mEnableLocationService = config.isEnableLocationService();

        mPrintGpsLog = isGpsLoggable(config.getDebugConfig());
        mPrintNmeaLog = isNmeaLoggable(config.getDebugConfig());
        // Only the exact string "NMEA" selects the NMEA strategy; null, "GPS" or "nmea" all fall
        // back to GPS.
        mUseNmeaStrategy = "NMEA".equals(config.getLocationStrategy());

        mLocationServiceProxy = (mFactory != null ? mFactory : sDefaultFactory).create();

        // Exactly one listener is wired: under NMEA, raw sentences are sent to the pod as they
        // arrive; under GPS, satellite status is only cached and attached to the next location
        // fix.
        if (mUseNmeaStrategy) {
            mSatelliteProxy = SatelliteProxy.create(mEnableLocationService, config.getDebugConfig(), mNmeaListener);
        } else {
            mSatelliteProxy = SatelliteProxy.create(mEnableLocationService, config.getDebugConfig(), mStatusListener);
        }
        AcLog.d(TAG, "init: enable="+mEnableLocationService+", nmea="+mUseNmeaStrategy+", NmeaLog="+mPrintNmeaLog);

        DataChannel dataChannel = getDataChannel();

        // Coordinates pushed by the pod as sensor data reach the app through handleLocationUpdate.
        dataChannel.subscribe(DCCons.ID_MsgSensorData,
                (CgProtocolMsgSensor.SensorDataLocation cgLocationData, String podId) ->
                        handleLocationUpdate(cgLocationData.getLatitude(), cgLocationData.getLongitude()));

        // Only start and stop actions are handled; any other action in this message is ignored.
        dataChannel.subscribe(DCCons.ID_MsgBusinessLocation,
                (CgProtocolMsgBusiness.BusinessLocationPod businessLocationPod, String podId) -> {
                    // location request start/stop sent by the cloud phone.
                    if (businessLocationPod.getAction() == CgProtocolMsgBusiness.BusinessLocationPod.Action.start) {
                        handleLocationRequest(true, new LocationService.RequestOptions(
                                businessLocationPod.getProvider(),
                                businessLocationPod.getInterval(),
                                businessLocationPod.getSmallestDisplacement(),
                                businessLocationPod.getNumUpdates()));
                    } else if (businessLocationPod.getAction() == CgProtocolMsgBusiness.BusinessLocationPod.Action.stop) {
                        handleLocationRequest(false, null);
                    }
                });
    }


    @Override
    public void release() {
        super.release();
        // Clearing the flag first makes any later request return early in handleLocationRequest,
        // even one arriving while the proxies are being stopped.
        mEnableLocationService = false;
        if (mSatelliteProxy != null) {
            mSatelliteProxy.stop();
            mSatelliteProxy = null;
        }
        if (mLocationServiceProxy != null) {
            mLocationServiceProxy.stopUpdates();
            mLocationServiceProxy = null;
        }
        // Dropping the listeners keeps any late update or state reply from calling into the app
        // after release.
        mLocationEventListener = null;
        mLocationServiceStateListener = null;
    }

    /**
     * 下面的方法是给业务调用方使用的，包括开启/关闭Location Service
     */

    @Override
    public void enableLocationService(boolean on) {
        setLocationServiceState(on);
    }

    @Override
    public void setLocationServiceState(boolean on) {
        AcLog.d(TAG, "setLocationServiceState: " + on);

        SDKContext.getMonitorService().reportCategory("event_enableLocationService", Collections.singletonMap("on", on));

        DataChannel dataChannel = getDataChannel();
        if (dataChannel != null) {
            // The pod answers with a SET reply handled in handleLocationServiceEnableState.
            // Without a channel nothing is sent, but the local state below still changes.
            dataChannel.sendMsgBusinessSensorEnable(getPodUid(),
                    SENSORS_CTRL_ACTION_SET, DC_TYPE_LOCATION, on);
        }
        // turn on/off the GPS service.
        SatelliteProxy satelliteProxy = this.mSatelliteProxy;
        LocationProxy locationProxy = this.mLocationServiceProxy;
        // Enabling does not start updates; they start only when the next remote start request
        // arrives.
        if (on) {
            if (satelliteProxy != null) {
                satelliteProxy.reportLocationStrategy();
            }
        } else {
            if (satelliteProxy != null) {
                satelliteProxy.stop();
            }
            if (locationProxy != null) {
                locationProxy.stopUpdates();
            }
        }

        // Updated last, so requests handled while disabling is in progress still see the old
        // value.
        mEnableLocationService = on;
    }

    @Override
    public void getLocationServiceState() {
        SDKContext.getMonitorService().reportOnlyEvent("event_getLocationServiceState");

        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return;
        }
        // The reply comes back with the GET action and is delivered to onGetLocationServiceState.
        dataChannel.sendMsgBusinessSensorEnable(getPodUid(),
                SENSORS_CTRL_ACTION_GET, DC_TYPE_LOCATION, false); //第四个参数随意
    }

    @Override
    public boolean isLocationServiceEnabled() {
        return mEnableLocationService;
    }



    @Override
    public void setLocationServiceMode(int mode) {
        // The value is stored without validation; see the note on mLocationServiceMode for how
        // unknown values behave.
        mLocationServiceMode = mode;
        SDKContext.getMonitorService().reportCategory("event_setLocationServiceMode",
                Collections.singletonMap("mode", mode));
    }

    @Override
    public int getLocationServiceMode() {
        return mLocationServiceMode;
    }


    @Override
    public int setRemoteLocationMock(LocationInfo cgLocationData) {
        // Returns -1 on a local phone or when there is no channel. It returns 0 once the mock has
        // been handed to the channel, which does not confirm that the pod applied it.
        if (!isCloudPhone) {
            AcLog.d(TAG, "setRemoteLocationMock: only cloud phone supports location mock.");
            return -1;
        }

        DataChannel dataChannel = getDataChannel();
        if (dataChannel == null) {
            return -1;
        }

        SDKContext.getMonitorService().reportCategory("event_setRemoteLocationMock", MapUtil.createMap(
                Pair.create("latitude", cgLocationData.latitude),
                Pair.create("longitude", cgLocationData.longitude)));

        dataChannel.sendMockLocation(cgLocationData);

        return 0;
    }

    @Override
    public void setLocationEventListener(LocationService.LocationEventListener listener) {
        mLocationEventListener = listener;
    }

    @Override
    public void setLocationServiceStateListener(LocationService.LocationServiceStateListener locationServiceStateListener) {
        mLocationServiceStateListener = locationServiceStateListener;
    }

    /**
     * Takes effect only if called before init, where the proxy is created.
     */
    public void setFactory(LocationProxy.Factory factory) {
        mFactory = factory;
    }

    //handle events from datachannel
    public void handleLocationEvent(JSONObject cmdJson) {
        AcLog.d(TAG, "handleLocationEvent: " + cmdJson);

        // These defaults mean a missing data object or missing keys reach handleLocationUpdate as
        // -1, which it reports as null.
        double latitude = -1;
        double longitude = -1;
        try {
            // getInt throws when "command" is absent or not numeric; the catch below logs it and
            // the command is dropped.
            int eventCommand = cmdJson.getInt("command");
            switch (eventCommand) {
                // Options are read from top-level keys of cmdJson, not from a nested data object.
                case 9: {
                    //startLocationService
                    handleLocationRequest(true, parseRequestOptions(cmdJson));
                    break;
                }

                case 10: {
                    //stopLocationService
                    handleLocationRequest(false, null);
                    break;
                }

                case 28: {
                    // remote location update.
                    JSONObject data = cmdJson.optJSONObject("data");
                    if (data != null) {
                        latitude = data.optDouble("latitude", -1);
                        longitude = data.optDouble("longitude", -1);
                    }
                    handleLocationUpdate(latitude, longitude);
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            AcLog.e(TAG, e.toString());
        }
    }


    public void handleLocationServiceEnableState(String event, JSONObject cmdJson) {
        try {
            // getJSONObject throws when "data" is missing, so the whole reply is ignored. The opt
            // reads below default to 0, "" or false, so a missing action counts as SET and a
            // missing code as 0, which is success.
            JSONObject data = cmdJson.getJSONObject("data");
            int action = data.optInt("action");
            String callUserId = data.optString("callUserId");
            String current = data.optString("current");
            int type = data.optInt("type");
            boolean enable = data.optBoolean("enable");
            int code = data.optInt("code");
            String msg = data.optString("msg");

            // local phone. 响应端上调用
            if (type == DC_TYPE_LOCATION && (action == SENSORS_CTRL_ACTION_SET || action == SENSORS_CTRL_ACTION_POD_START)) {
                // turn off location service when:
                // 1.another user set the location service state successfully.
                // 2.start pod success && the current user is another user.

                if (!TextUtils.equals(mUserId, callUserId) && code == 0 && action == SENSORS_CTRL_ACTION_SET || !TextUtils.equals(mUserId, current) && code == 0 && action == SENSORS_CTRL_ACTION_POD_START) {

                    // Example: mUserId "u1", action SET, callUserId "u2", code 0 means another
                    // user changed the state, so location is turned off locally. For POD_START the
                    // field compared is current. When the ids match, the state is kept and only
                    // the listener is told.
                    mEnableLocationService = false;
                    SatelliteProxy satelliteProxy = this.mSatelliteProxy;
                    LocationProxy locationProxy = this.mLocationServiceProxy;
                    if (satelliteProxy != null) {
                        satelliteProxy.stop();
                    }
                    if (locationProxy != null) {
                        locationProxy.stopUpdates();
                    }
                }

                //这里通知端上定位服务状态变化
                if (mLocationServiceStateListener != null) {
                    // Called for both SET and POD_START replies, whether or not the local service
                    // was just switched off.
                    mLocationServiceStateListener.onLocationServiceStateChanged(callUserId, enable, code, msg);
                }
                SDKContext.getMonitorService().reportCategory("event_onLocationServiceStateChanged", MapUtil.createMap(
                        Pair.create("callUserId", callUserId),
                        Pair.create("enable", enable),
                        Pair.create("code", code),
                        Pair.create("msg", msg)));
            } else if (type == DC_TYPE_LOCATION && action == SENSORS_CTRL_ACTION_GET) {
                // server location service status

                //这里通知端上
                if (mLocationServiceStateListener != null) {
                    // Reports the pod's state as answered to getLocationServiceState; local state
                    // is not changed here.
                    mLocationServiceStateListener.onGetLocationServiceState(enable, code, msg);
                }
                SDKContext.getMonitorService().reportCategory("event_onGetLocationServiceState", MapUtil.createMap(
                        Pair.create("enable", enable),
                        Pair.create("code", code),
                        Pair.create("msg", msg)));
            }
        } catch (JSONException e) {
            AcLog.e(TAG, e.toString());
        }
    }

    /**
     * Nothing is built or reported, not even the monitor event, when no listener is set. A
     * coordinate that really equals -1.0 is also turned into null.
     */
    private void handleLocationUpdate(double latitude, double longitude) {
        if (mLocationEventListener != null) {
            // -1 marks a missing coordinate
            LocationInfo cgLocationData = new LocationInfo(-1 != latitude ? latitude : null,
                    -1 != longitude ? longitude : null);
            SDKContext.getMonitorService().reportCategory("event_onRemoteLocationUpdated", MapUtil.createMap(
                    Pair.create("latitude", cgLocationData.latitude),
                    Pair.create("longitude", cgLocationData.longitude)));

            mLocationEventListener.onRemoteLocationUpdated(cgLocationData);
        }
    }

    /**
     * A "gps.log" key in the debug config overrides the remote sensor_config. Example: debug {}
     * and sensor_config {"gps":{"log":true}} gives true; no gps section gives false.
     */
    private boolean isGpsLoggable(JSONObject debugConfig) {
        JSONObject sensorConfig = SDKContext.getConfigService().getConfigJson("sensor_config");
        JSONObject gpsConfig = sensorConfig.optJSONObject("gps");
        return debugConfig.optBoolean("gps.log", gpsConfig != null && gpsConfig.optBoolean("log", false));
    }

    /**
     * Same precedence as isGpsLoggable, using the "nmea.log" debug key and the nmea section.
     */
    private boolean isNmeaLoggable(JSONObject debugConfig) {
        JSONObject sensorConfig = SDKContext.getConfigService().getConfigJson("sensor_config");
        JSONObject nmeaConfig = sensorConfig.optJSONObject("nmea");
        return debugConfig.optBoolean("nmea.log", nmeaConfig != null && nmeaConfig.optBoolean("log", false));
    }

    private void handleLocationRequest(boolean requesting, LocationService.RequestOptions request) {
        if (!mEnableLocationService) {
            AcLog.d(TAG, "Location Service was disabled by user");
            return;
        }

        reportOnReceivedRemoteLocationRequest(requesting, request);

        // In simulate-test mode the local proxies are never touched; the app gets the request or
        // the end callback instead.
        if (mLocationServiceMode == GPS_LOCATION_SERVICE_MODE_SIMULATE_TEST) {
            if (mLocationEventListener != null) {
                if (requesting) {
                    mLocationEventListener.onReceivedRemoteLocationRequest(request);
                } else {
                    mLocationEventListener.onRemoteLocationRequestEnded();
                }
            }
        } else {
            // Without permission a warning is raised and the request is dropped, so a stop request
            // also leaves the proxies as they are.
            if (checkLbsPermission()) {
                if (requesting) {
                    // A single update does not start the satellite proxy. Any other count,
                    // including 0 when numUpdates is missing from the JSON, starts continuous
                    // updates together with the satellite proxy.
                    if (request.numUpdates == 1) {
                        if (isNotUseLocationNetWork(request.provider)) {
                            mLocationServiceProxy.requestSingleUpdate(request,
                                    mLocationListener);
                        }
                    } else {
                        if (isNotUseLocationNetWork(request.provider)) {
                            AcLog.d(TAG, "requestLocationUpdates" + request);
                            mSatelliteProxy.start();
                            mLocationServiceProxy.requestLocationUpdates(request,
                                    mLocationListener);
                        }
                    }
                } else {
                    // Stop is not filtered by provider, so it always stops both proxies once
                    // permission is present.
                    mSatelliteProxy.stop();
                    mLocationServiceProxy.stopUpdates();
                }
            }
        }
    }

    /**
     * A start request with null options reports nothing.
     */
    private void reportOnReceivedRemoteLocationRequest(boolean requesting, LocationService.RequestOptions request) {
        if (requesting) {
            if (request != null) {
                SDKContext.getMonitorService().reportCategory("event_onReceivedRemoteLocationRequest", MapUtil.createMap(
                        Pair.create("minTime", request.minTime),
                        Pair.create("minDistance", request.minDistance),
                        Pair.create("provider", request.provider),
                        Pair.create("numUpdates", request.numUpdates),
                        Pair.create("locationStrategy", mUseNmeaStrategy?"NMEA":"GPS")));
            }
        } else {
            SDKContext.getMonitorService().reportOnlyEvent("event_onRemoteLocationRequestEnded");
        }
    }

    /**
     * 非network定位总是可用；network定位由开关 location_network 控制（默认开启）
     *
     * @param provider
     * @return
     */
    private boolean isNotUseLocationNetWork(String provider) {
        // In effect this is true unless the provider is the network provider and the
        // location_network switch is off. Example: "gps" gives true, null gives true, and
        // "network" with the switch set to false gives false.
        return !TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER)
                || TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER) && SDKContext.getSDKSwitchSetting().getEnable("location_network", true);
    }

    private LocationService.RequestOptions parseRequestOptions(JSONObject cmdJson) {
        // Missing keys give provider "", interval 0, numUpdates 0, and a NaN displacement, since
        // optDouble returns NaN and the float cast keeps it.
        LocationService.RequestOptions request = new LocationService.RequestOptions(cmdJson.optString("provider"), cmdJson.optLong("interval"), (float) cmdJson.optDouble("smallestDisplacement"), cmdJson.optInt("numUpdates"));
        AcLog.d(TAG, "parseRequestOptions: " + request);
        return request;
    }

    private boolean checkLbsPermission() {
        // Either fine or coarse permission is enough to allow local updates.
        boolean isPermissionGranted = SDKContext.hasPermission(SDKContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) || SDKContext.hasPermission(SDKContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!isPermissionGranted) {
            Pair<Integer, String> missLbsPermission = ErrorCode.WARNING_SDK_LACK_OF_LOCATION_PERMISSION;
            // The warning goes to the monitor and to both kinds of player listener on every failed
            // check, so repeated requests repeat it.
            SDKContext.getMonitorService().reportError("event_onWarning", missLbsPermission.first, missLbsPermission.second, -1, "", "warning");
            IGamePlayerListener iGamePlayerListener = getGamePlayerListener();
            if (iGamePlayerListener != null) {
                iGamePlayerListener.onWarning(missLbsPermission.first, missLbsPermission.second);
            }
            IPlayerListener iPlayerListener = getIPlayerListener();
            if (iPlayerListener != null) {
                iPlayerListener.onWarning(missLbsPermission.first, missLbsPermission.second);
            }
        }
        return isPermissionGranted;
    }

    /**
     * 用来监听本地手机(非云机)定位信息变化的回调
     */
    private final LocationProxy.ILocationListener mLocationListener = new LocationProxy.ILocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            // Under the NMEA strategy, fixes are not forwarded, because mNmeaListener sends the
            // raw sentences instead.
            if (mUseNmeaStrategy) {
                return;
            }
            if (mPrintGpsLog)
                AcLog.d(TAG, "onLocationChanged: location " + loc);
            if (mLocationServiceMode == GPS_LOCATION_SERVICE_MODE_SIMULATE_TEST) {
                // don't send location data in simulate test mode.
                return;
            }
            LocationBean.EventDataBean eventData = new LocationBean.EventDataBean();
            eventData.setProvider(loc.getProvider());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // These getters need API 26, so on older devices the accuracy fields stay unset.
                eventData.setAccuracyMeters((double) loc.getAccuracy());
                eventData.setBearingAccuracyDegrees((double) loc.getBearingAccuracyDegrees());
                eventData.setSpeedAccuracyMetersPerSecond((double) loc.getSpeedAccuracyMetersPerSecond());
                eventData.setVerticalAccuracyMeters((double) loc.getVerticalAccuracyMeters());
            }
            eventData.setAltitude(loc.getAltitude());
            // Bearing and speed are set only when the fix has them, so an absent value stays unset
            // rather than being sent as 0.
            if (loc.hasBearing()) eventData.setBearing((double) loc.getBearing());
            eventData.setElapsedRealtimeNanos(loc.getElapsedRealtimeNanos());
            eventData.setLatitude(loc.getLatitude());
            eventData.setLongitude(loc.getLongitude());
            if (loc.hasSpeed()) eventData.setSpeed((double) loc.getSpeed());

            eventData.setTime(loc.getTime());

            // 附带最新的gnss卫星信息
            eventData.setGnssSvInfo(mLatestSatelliteBean.get());

            // The fix is sent before the app is told, and it is sent even if no app listener is
            // set.
            sendLocationData(eventData);

            if (mLocationEventListener != null) {
                mLocationEventListener.onSentLocalLocation(new LocationInfo(loc.getLatitude(), loc.getLongitude()));
            }

            MonitorService monitorService = SDKContext.getMonitorService();
            // The monitor gets only the first sent fix per session, while the app listener gets
            // every one.
            if (!monitorService.checkReportStateInSession("event_onSentLocalLocation")) {
                monitorService.reportCategory("event_onSentLocalLocation", MapUtil.createMap(
                        Pair.create("latitude", loc.getLatitude()),
                        Pair.create("longitude", loc.getLongitude())));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            AcLog.d(TAG, "onStatusChanged provider " + provider + " status " + status + " extras " + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            AcLog.d(TAG, "onProviderEnabled provider " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            AcLog.d(TAG, "onProviderDisabled provider " + provider);
        }
    };

    /**
     * Holds the latest satellite snapshot. mStatusListener writes it and onLocationChanged reads
     * it without clearing, so the same snapshot rides along with every fix until a newer one
     * replaces it.
     */
    private final AtomicReference<SatelliteBean> mLatestSatelliteBean = new AtomicReference<>();

    private final SatelliteProxy.StatusListener mStatusListener = value -> {

        // 保存新的值，回收旧的对象
        SatelliteBean satellite = mLatestSatelliteBean.getAndSet(value);
        if (satellite != null) {
            SatelliteBean.recycle(satellite);
        }

        if (mPrintGpsLog)
            AcLog.d(TAG, "onSatelliteStatusChanged: " + value);
    };

    private final SatelliteProxy.GpsNmeaListener mNmeaListener = value -> {
        // The simulate-test check here mirrors onLocationChanged, so neither strategy sends data
        // in that mode.
        if (mLocationServiceMode == GPS_LOCATION_SERVICE_MODE_SIMULATE_TEST) {
            // don't send location data in simulate test mode.
            return;
        }

        if (mPrintNmeaLog)
            AcLog.d(TAG, "onNmeaReceived: " + value);

        LocationBean.EventDataBean eventData = new LocationBean.EventDataBean();
        // Only the nmea field is set; the pod gets no coordinates from this path.
        eventData.setNmea(value);

        sendLocationData(eventData);
    };

    private void sendLocationData(LocationBean.EventDataBean eventData) {
        DataChannel dataChannel = getDataChannel();
        // Data is dropped without a channel; nothing is queued for later.
        if (dataChannel == null) {
            return;
        }

        dataChannel.sendMsgBusinessLocation(getPodUid(), eventData);
    }
}
