package com.zenratra.auth.gamecode;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenratra.auth.p4.a;
import com.zenratra.auth.p4.b;
import com.zenratra.auth.p4.c;
import com.zenratra.auth.p4.d;
import com.zenratra.auth.p4.e;
import com.zenratra.auth.p4.f;
import com.zenratra.auth.p4.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandInServer;

/** The game-code and reward flows as YFGameCodeSDK and its callbacks run them through p4.g. */
@RunWith(RobolectricTestRunner.class)
public class GameCodeTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        StandInServer.start();
        g.h(false);
        g.b(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        g.h(false);
    }

    private String next() throws InterruptedException {
        String event = events.poll(20, SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    private a activateCallback() {
        return new a() {
            public void a(String code) { events.add("used " + code); }
            public void b(String code, int errorCode, String message) { events.add("use refused " + code + " " + errorCode); }
        };
    }

    /** Query; when found, report it and, if activate, use the code as GameCodeQueryCallback does. */
    private void query(String userId, String code, boolean activate) {
        g.e(code, new b() {
            public void b(e info) {
                events.add("found " + info.a() + " " + info.b());
                if (activate) g.a(userId, code, activateCallback());
            }
            public void a(int errorCode, String message) { events.add("query refused " + errorCode); }
        });
    }

    @Test
    public void unknownOrMeanwhileUsedCodeIsRefused() throws Exception {
        query("u1", "NOSUCHCODE", true);
        assertEquals("query refused 404", next());
        // Two players look the same code up; the second to use it is refused.
        query("u1", "CHEF100", false);
        assertEquals("found CHEF100 {\"diamond\":100}", next());
        g.a("u1", "CHEF100", activateCallback());
        assertEquals("used CHEF100", next());
        g.a("u2", "CHEF100", activateCallback());
        assertEquals("use refused CHEF100 409", next());
    }

    private void claim(int[] ids, String userId) {
        g.g(ids, userId, new d() {
            public void b(int[] claimed) { events.add("claimed " + Arrays.toString(claimed)); }
            public void a(int[] claimed, int code, String message) { events.add("claim refused " + Arrays.toString(claimed) + " " + code); }
        });
    }

    /** Query the rewards, then claim all of them as RewardQueryCallback does. */
    private void queryAndClaim(String userId) {
        g.f(userId, "demostrongbid", new c() {
            public void b(ArrayList rewards) {
                int[] ids = new int[rewards.size()];
                for (int i = 0; i < ids.length; i++) {
                    f item = (f) rewards.get(i);
                    ids[i] = item.h();
                    events.add(item.i() + "|" + item.a() + "|" + item.c() + "|" + item.e() + "|" + item.f() + "|"
                            + item.g() + "|" + item.d() + "|" + item.b());
                }
                claim(ids, userId);
            }
            public void a(int code, String message) { events.add("query refused " + code); }
        });
    }

    @Test
    public void rewardsAreQueriedThenClaimedOnce() throws Exception {
        queryAndClaim("u7");
        assertEquals("Maintenance|Sorry for the downtime|50|1000||[\"apron\",\"pan\"]||{\"note\":\"thanks\"}", next());
        assertEquals("Lost order|Your missing gift pack|0||3||starter_pack|", next());
        assertEquals("claimed [11, 12]", next());
        queryAndClaim("u7");
        assertEquals("claimed []", next());
        claim(new int[] {11}, "u7");
        assertEquals("claim refused [11] 409", next());
    }
}
