/*
 * Tests several users sharing one session: roles in a game through MultiUserService, and per-user
 * control in a cloud phone through UserService. The Room and Control listeners and the role
 * callback all append strings to the shared heard list. The tests wait on the contents and order
 * of that list, and also check what the pod receives. setUp prepares a session before each test,
 * and tearDown stops it.
 */
package com.volcengine.cloudcore.service.multiuser;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.volcengine.cloudcore.common.mode.Role;
import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudphone.apiservice.UserService;
import com.volcengine.cloudphone.apiservice.outinterface.MultiUserService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsgBusiness.BusinessControlNotify;
import cg.protocol.CgProtocolMsgBusiness.BusinessControlRoleType;
import cg.protocol.CgProtocolMsgIo.InputKeyARM;
import standin.cloud.Pod;

/**
 * Several users in one session on the stand-ins: roles (a game's protobuf channel) and control
 * (a cloud phone's JSON channel).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiUserSessionTest {

    /**
     * The inner Room and Control classes write here, and each test object gets a fresh list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameSession.prepare();
    }

    @After
    public void tearDown() {
        GameSession.stop();
    }

    @Test
    public void aRoleChangeReachesThePodAndAViewersInputIsHeldBack() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        CloudManagerImpl manager = GameSession.manager();
        MultiUserService users = manager.getMultiUserService();
        users.setRoomListener(new Room());
        // Each result is logged as uid, role and result code, and 0 is the success code the waits
        // look for.
        MultiUserService.ChangeRoleCallBack changed = (uid, role, result) -> heard.add(uid + " is " + role + " " + result);

        users.changeRole("user-1", Role.VIEWER, changed);
        // "player " with nothing after it means onPlayerChanged reported an empty player.
        GameSession.await(() -> heard.contains("user-1 is VIEWER 0") && heard.contains("player "), "the viewer's role");
        assertEquals(Role.VIEWER, users.getCurrentRole());
        // This key press is made as a viewer and must never reach the pod.
        manager.volumeUp();

        users.changeRole("user-1", Role.PLAYER, changed);
        GameSession.await(() -> heard.contains("player user-1"), "the new player");
        // After the change back to player, the pod receives a control notify message.
        GameSession.await(() -> !pod.receivedOf(BusinessControlNotify.class).isEmpty(), "the player's ack");
        assertEquals(Role.PLAYER, users.getCurrentRole());
        manager.volumeDown();
        // The wait needs two key messages; mapped to key codes and made distinct, they hold only
        // VOLUME_DOWN, so the earlier volume-up never arrived.
        GameSession.await(() -> pod.receivedOf(InputKeyARM.class).size() == 2, "the player's key press");
        assertEquals("the viewer's key press was held back", List.of(KeyEvent.KEYCODE_VOLUME_DOWN),
                pod.receivedOf(InputKeyARM.class).stream().map(InputKeyARM::getKeyCode).distinct().toList());
    }

    @Test
    public void theRoomsRolesAtTheStartReachTheListenerUnlessNoPlayerIsNamed() throws Exception {
        Pod pod = GameSession.play(new Player(), new Stream());
        MultiUserService users = GameSession.manager().getMultiUserService();
        users.setRoomListener(new Room());
        // A start naming no player adds nothing to heard, so the viewer entry for user-2 is the
        // only one.
        pod.startControl(BusinessControlRoleType.RolePlayer);
        pod.startControl(BusinessControlRoleType.RoleViewer, "user-2");
        GameSession.await(() -> heard.contains("joined VIEWER 0 user-2"), "the role in the room");
        assertEquals(List.of("joined VIEWER 0 user-2"), heard);
        assertEquals(Role.VIEWER, users.getCurrentRole());
    }

    @Test
    public void controlIsEnabledAndQueriedPerUser() {
        CloudManagerImpl phone = GameSession.playPhone(new Player(), new Stream());
        UserService users = phone.getUserService();
        users.setControlListener(new Control());

        // enableControl returns 0 at once; the result callback comes first and the state change
        // second, as the get(1) check relies on.
        assertEquals(0, users.enableControl("user-2", false));
        GameSession.await(() -> heard.contains("enabled 0 user-2 false"), "the enable result");
        assertEquals("state user-2 false", heard.get(1));
        users.hasControl("user-2");
        GameSession.await(() -> heard.contains("has 0 user-2 false"), "the user's control");
        users.getAllControls();
        GameSession.await(() -> heard.stream().anyMatch(h -> h.startsWith("all 0")), "every user's control");
        // The first line, "all 0", is skipped and the rest is sorted, so the check does not depend
        // on the order of the states.
        assertEquals(List.of("user-1 true", "user-2 false"), heard.stream().filter(h -> h.startsWith("all 0"))
                .findFirst().get().lines().skip(1).sorted().toList());


        // this user's own control taken away holds back its touches, given back lets them through
        Pod pod = GameSession.server().lastSession().pod;
        users.enableControl("user-1", false);
        GameSession.await(() -> heard.contains("state user-1 false"), "control taken away");
        // This tap is made while the user has no control.
        GameSession.tap(phone.getConfig().requireContainer());
        users.enableControl("user-1", true);
        GameSession.await(() -> heard.contains("state user-1 true"), "control given back");
        GameSession.tap(phone.getConfig().requireContainer());
        GameSession.await(() -> touches(pod) >= 2, "the touch with control");
        // drain lets anything still pending arrive, so the exact count of 2 shows that only the
        // tap with control produced touch messages.
        pod.drain();
        assertEquals("the touch without control was held back", 2, touches(pod));
    }

    private static long touches(Pod pod) {
        // Counts JSON messages whose event is 0; a message with no event field reads as -1 and is
        // skipped.
        return pod.receivedOf(JSONObject.class).stream().filter(m -> m.optInt("event", -1) == 0).count();
    }

    private final class Room implements MultiUserService.RoomListener {
        @Override
        public void onPlayerChanged(String player) {
            heard.add("player " + player);
        }

        @Override
        public void onJoinRoomRoleResult(Role role, int result, String player) {
            heard.add("joined " + role + " " + result + " " + player);
        }
    }

    private final class Control implements UserService.ControlListener {
        @Override
        public void onUserJoin(String userId) {
        }

        @Override
        public void onUserLeave(String userId) {
        }

        @Override
        public void onEnableControlResult(int code, UserService.ControlState state, String msg) {
            heard.add("enabled " + code + " " + state.userId + " " + state.enable);
        }

        @Override
        public void onControlStateChanged(UserService.ControlState state) {
            heard.add("state " + state.userId + " " + state.enable);
        }

        @Override
        public void onAllControlsResult(int code, List<UserService.ControlState> states, String msg) {
            StringBuilder all = new StringBuilder("all " + code);
            // Each state goes on its own line after the "all <code>" header, which the test's line
            // split depends on.
            for (UserService.ControlState s : states) all.append('\n').append(s.userId).append(' ').append(s.enable);
            heard.add(all.toString());
        }

        @Override
        public void onHasControlResult(int code, UserService.ControlState state, String msg) {
            heard.add("has " + code + " " + state.userId + " " + state.enable);
        }
    }
}
