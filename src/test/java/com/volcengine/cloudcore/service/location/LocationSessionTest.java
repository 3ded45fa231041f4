/*
 * Checks the location service of a game session. The pod's BusinessLocationPod start and stop turn
 * the device's GPS updates on and off, and each fix goes to the pod as BusinessLocationClient; a
 * SensorDataLocation from the pod reaches the listener. Switched off, requests are dropped; in
 * mode 1 they go to the app's listener, not the device; without the permission the player is
 * warned. A last test runs a JSON session and checks the switch's round trip and another user's
 * switch. Events records the listener's callbacks.
 */
package com.volcengine.cloudcore.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.volcengine.cloudcore.common.constant.ErrorCode;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.LocationService;
import com.volcengine.cloudphone.base.CloudConfig;
import com.volcengine.common.SDKContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import cg.protocol.CgProtocolMsg.MsgType;
import cg.protocol.CgProtocolMsgBusiness.BusinessLocationClient;
import cg.protocol.CgProtocolMsgBusiness.BusinessLocationPod;
import cg.protocol.CgProtocolMsgBusiness.MsgBusinessType;
import cg.protocol.CgProtocolMsgSensor.MsgSensorType;
import cg.protocol.CgProtocolMsgSensor.SensorDataLocation;
import standin.cloud.Pod;

/**
 * Location in a game session on the stand-ins: the pod asks for the device's location and gets it
 * until it stops asking; the pod's own location reaches the listener; the service's switch and mode.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSessionTest {

    private Application app;
    private ShadowLocationManager device;

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
        // the SDK's context: the application it was prepared with
        app = (Application) SDKContext.getContext();
        // Fine location is granted up front, so requests are served unless a test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric's shadow location manager shows the registered listeners and takes injected
        // fixes.
        device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
    }

    @Test
    public void theDevicesLocationGoesToThePodFromItsRequestUntilItStops() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();
        Events events = new Events();
        manager.getLocationServiceImpl().setLocationEventListener(events);
        // Switched on before the pod asks; while off, its requests are dropped.
        manager.enableLocationService(true);

        request(pod, BusinessLocationPod.Action.start);
        // A GPS listener registered on the device shows the request was honoured.
        GameSession.await(() -> !device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(),
                "the device's location asked for");
        device.simulateLocation(fix(31.23, 121.47));
        GameSession.await(() -> !pod.receivedOf(BusinessLocationClient.class).isEmpty(), "the location at the pod");
        BusinessLocationClient sent = pod.receivedOf(BusinessLocationClient.class).get(0);
        assertEquals(LocationManager.GPS_PROVIDER, sent.getProvider());
        // The pod's copy is compared to 1e-4, the listener's to 1e-9.
        assertEquals(31.23, sent.getLatitude(), 1e-4);
        assertEquals(121.47, sent.getLongitude(), 1e-4);
        // The fix's accuracy of 5 arrives as accuracyMeters.
        assertEquals(5f, sent.getAccuracyMeters(), 1e-4);
        assertEquals(31.23, events.sent.get(0).latitude, 1e-9);

        request(pod, BusinessLocationPod.Action.stop);
        // The stop must unregister the device listener.
        GameSession.await(() -> device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(),
                "the device's updates stopped");
        // A fix injected after the stop must go nowhere.
        device.simulateLocation(fix(30.0, 120.0));
        // An always-true condition only lets the main looper run, so a stray forward would happen
        // before the count.
        GameSession.await(() -> true, "the main looper");
        pod.drain();
        assertEquals("nothing sent after the stop", 1, pod.receivedOf(BusinessLocationClient.class).size());
    }

    @Test
    public void thePodsLocationReachesTheListenerAndAMockIsForCloudPhonesOnly() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();
        Events events = new Events();
        LocationService location = manager.getLocationServiceImpl();
        location.setLocationEventListener(events);

        // The pod sends floats; 39.9f is not exactly 39.9 as a double, hence the 1e-4 tolerance
        // below.
        pod.sendPb(MsgType.MsgSensors_VALUE, MsgSensorType.MsgSensorData_VALUE,
                SensorDataLocation.newBuilder().setLatitude(39.9f).setLongitude(116.4f).build());
        GameSession.await(() -> !events.remote.isEmpty(), "the pod's location at the listener");
        assertEquals(39.9, events.remote.get(0).latitude, 1e-4);
        assertEquals(116.4, events.remote.get(0).longitude, 1e-4);

        // Counted first, so the refused mock can be shown to send nothing.
        int sizeBefore = pod.received().size();
        // In a game session setRemoteLocationMock returns -1.
        assertEquals("a game refuses a mock location", -1,
                location.setRemoteLocationMock(new LocationService.LocationInfo(1.0, 2.0)));
        pod.drain();
        assertEquals(sizeBefore, pod.received().size());
    }

    @Test
    public void switchedOffOrSimulatedTheDeviceIsNotAskedAndWithoutPermissionTheAppIsWarned() throws Exception {
        Player player = new Player();
        Pod pod = GameSession.play(player, new Stream());
        CloudManagerImpl manager = GameSession.manager();
        Events events = new Events();
        LocationService location = manager.getLocationServiceImpl();
        location.setLocationEventListener(events);

        // Off: the request must reach neither the listener nor the device.
        manager.enableLocationService(false);
        assertFalse(location.isLocationServiceEnabled());
        request(pod, BusinessLocationPod.Action.start);
        // drain and a looper turn let the request be fully handled before asserting nothing came
        // of it.
        pod.drain();
        GameSession.await(() -> true, "the main looper");
        assertTrue("switched off: the request is dropped", events.requests.isEmpty());
        assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        manager.enableLocationService(true);
        // Mode 1 hands requests to the listener: it gets the provider and a minTime of 1000, the
        // interval sent, while the device stays unasked.
        location.setLocationServiceMode(1);
        request(pod, BusinessLocationPod.Action.start);
        GameSession.await(() -> !events.requests.isEmpty(), "simulated: the request at the listener");
        assertEquals(LocationManager.GPS_PROVIDER, events.requests.get(0).provider);
        assertEquals(1000, events.requests.get(0).minTime);
        request(pod, BusinessLocationPod.Action.stop);
        // ended counts onRemoteLocationRequestEnded calls; the stop must give one.
        GameSession.await(() -> events.ended > 0, "simulated: the request's end at the listener");
        assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // Back to mode 0 with the permission taken away: the start must register no device
        // listener and must warn the player.
        location.setLocationServiceMode(0);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        request(pod, BusinessLocationPod.Action.start);
        // The first element of the ErrorCode entry is the code the player records.
        GameSession.await(() -> player.warnings.contains(ErrorCode.WARNING_SDK_LACK_OF_LOCATION_PERMISSION.first),
                "the permission warning");
        assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void inAJsonSessionTheSwitchReachesThePodItsAnswerTheListenerAndAnotherUsersSwitchHolds() throws Exception {
        // a game whose data channel speaks JSON (the debug setting use_pb off), started on the manager
        CloudConfig config = new CloudConfig.Builder().serviceType(1).userId("user-1").ak("ak").sk("sk").token("token")
                .gameId("game-1").roundId("round-1").container(GameSession.container()).videoStreamProfile(19)
                .streamListener(new Stream()).debugConfig(new JSONObject().put("use_pb", false)).build();
        Player player = new Player();
        CloudManagerImpl manager = GameSession.manager();
        // Played on the manager directly so this config, with use_pb off, is the one used.
        manager.play(config, null, player);
        GameSession.await(() -> player.playing, "first frame");
        // Taken from the server's last session, since this play returns no pod.
        Pod pod = GameSession.server().lastSession().pod;
        LocationService location = manager.getLocationServiceImpl();
        List<String> states = new CopyOnWriteArrayList<>();
        location.setLocationServiceStateListener(new LocationService.LocationServiceStateListener() {
            @Override
            public void onLocationServiceStateChanged(String uid, boolean enable, int code, String msg) {
                states.add("changed " + uid + " " + enable);
            }

            @Override
            public void onGetLocationServiceState(boolean enable, int code, String msg) {
                states.add("state " + enable);
            }
        });

        // Switching on and querying give two answers: a change for user-1 and the current state.
        location.setLocationServiceState(true);
        location.getLocationServiceState();
        GameSession.await(() -> states.size() == 2, "the pod's answers");
        assertEquals(List.of("changed user-1 true", "state true"), states);
        assertTrue(location.isLocationServiceEnabled());

        // JSON message 56, action 0, from user-2 turning the service on: the listener logs a third
        // state and this client no longer holds the service.
        pod.sendJson(56, new JSONObject().put("action", 0).put("callUserId", "user-2").put("type", 20)
                .put("enable", true).put("code", 0));
        GameSession.await(() -> states.size() == 3, "another user's switch");
        assertFalse("another user took the location", location.isLocationServiceEnabled());
    }

    private static void request(Pod pod, BusinessLocationPod.Action action) {
        // A GPS request with interval 1000 and numUpdates 0; start and stop differ only in the
        // action.
        pod.sendPb(MsgType.MsgBusiness_VALUE, MsgBusinessType.MsgBusinessLocation_VALUE, BusinessLocationPod.newBuilder()
                .setAction(action).setProvider(LocationManager.GPS_PROVIDER).setInterval(1000).setNumUpdates(0).build());
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy 5 is the value the pod must receive as accuracyMeters.
        fix.setAccuracy(5f);
        fix.setVerticalAccuracyMeters(12f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static final class Events implements LocationService.LocationEventListener {
        /**
         * Requests delivered in mode 1, with their provider and minTime.
         */
        final List<LocationService.RequestOptions> requests = new CopyOnWriteArrayList<>();
        final List<LocationService.LocationInfo> sent = new CopyOnWriteArrayList<>();
        final List<LocationService.LocationInfo> remote = new CopyOnWriteArrayList<>();
        /**
         * volatile so the await on the test thread sees the increments made by the callback.
         */
        volatile int ended;

        @Override
        public void onReceivedRemoteLocationRequest(LocationService.RequestOptions options) {
            requests.add(options);
        }

        @Override
        public void onRemoteLocationRequestEnded() {
            ended++;
        }

        @Override
        public void onSentLocalLocation(LocationService.LocationInfo info) {
            sent.add(info);
        }

        @Override
        public void onRemoteLocationUpdated(LocationService.LocationInfo info) {
            remote.add(info);
        }
    }
}
