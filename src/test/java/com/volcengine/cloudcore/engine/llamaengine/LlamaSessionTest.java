package com.volcengine.cloudcore.engine.llamaengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.volcengine.cloudcore.pluginimpl.CloudManagerImpl;
import com.volcengine.cloudgame.GameSession;
import com.volcengine.cloudgame.GameSession.Player;
import com.volcengine.cloudgame.GameSession.Stream;
import com.volcengine.cloudgame.VeGameEngine;
import com.volcengine.cloudphone.apiservice.IMessageChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cg.protocol.CgProtocolMsgBusiness.BusinessMsgChannel;
import standin.cloud.Pod;

/**
 * A game on the LM engine (its native stand-in, built by the pom) when the start reply names the
 * LM media provider: first frame, a message each way, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class LlamaSessionTest {

    @Before
    public void setUp() throws Exception {
        GameSession.prepare().setMediaProvider("llama");
    }

    @After
    public void tearDown() {
        VeGameEngine.getInstance().stop();
        GameSession.server().setMediaProvider(null);
    }

    @Test
    public void aGameOnTheLmEnginePlaysExchangesMessagesAndStops() throws Exception {
        VeGameEngine engine = VeGameEngine.getInstance();
        List<String> fromPod = new CopyOnWriteArrayList<>();
        engine.getMessageChannel().setMessageListener((IMessageChannel.IMessageReceiver) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IMessageChannel.IMessageReceiver.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onReceiveMessage")) {
                        fromPod.add(((IMessageChannel.IChannelMessage) args[0]).getPayload());
                    }
                    return null;
                }));

        Stream stream = new Stream();
        Pod pod = GameSession.play(new Player(), stream);
        assertTrue("stream started", stream.started);
        assertTrue("the LM engine plays it", coreEngine() instanceof CoreLlamaEngine);

        engine.getMessageChannel().sendMessage("{\"cmd\":\"hello\"}", false);
        GameSession.await(() -> hasText(pod.receivedOf(BusinessMsgChannel.class), "{\"cmd\":\"hello\"}"), "pod gets the message");
        pod.sendToClient("{\"cmd\":\"from pod\"}");
        GameSession.await(() -> fromPod.contains("{\"cmd\":\"from pod\"}"), "client gets the pod's message");

        engine.stop();
        assertEquals(2, engine.getStatus());
        GameSession.await(pod::ended, "the pod hears the session close");
    }

    private static Object coreEngine() throws ReflectiveOperationException {
        Field field = CloudManagerImpl.class.getDeclaredField("mCoreEngine");
        field.setAccessible(true);
        return field.get(GameSession.manager());
    }

    private static boolean hasText(List<BusinessMsgChannel> messages, String text) {
        for (BusinessMsgChannel m : messages) {
            if (text.equals(m.getPayload().getText())) return true;
        }
        return false;
    }
}
