package com.zk.chameleon.channel;

import static org.junit.Assert.*;

import android.app.Activity;

import com.zk.chameleon.testing.Host;
import com.zk.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZKChannelInterfaceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initRunsTheUnionChannel() {
        Activity game = Host.game();
        Host.Answer<Integer> answer = new Host.Answer<>();
        ZKChannelInterface.init(game, answer);
        answer.await();
        assertTrue(answer.success);
        assertNotNull(server.last("/api/v1/game/activate"));
    }
}
