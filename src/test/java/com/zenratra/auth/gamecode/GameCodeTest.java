/*
 * Drives GameCodeFacade's query, activate, reward-query and reissue calls against StandInServer
 * and checks each asynchronous outcome in turn. Every callback writes one line of text to the
 * shared queue, and next() takes those lines one at a time, so each assertion matches the
 * callbacks in the order they fire. setUp starts the server and clears the in-land setting before
 * init. tearDown clears it again, since the facade's state is static and outlives a single test.
 */
package com.zenratra.auth.gamecode;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenratra.auth.api.ActivateCallback;
import com.zenratra.auth.api.GameCodeInfo;
import com.zenratra.auth.api.QueryCallback;
import com.zenratra.auth.api.QueryRewardCallback;
import com.zenratra.auth.api.ReissueCallback;
import com.zenratra.auth.api.RewardItem;
import com.zenratra.auth.p4.GameCodeFacade;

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

/** The game-code and reward flows as YFGameCodeSDK and its callbacks run them through GameCodeFacade. */
@RunWith(RobolectricTestRunner.class)
public class GameCodeTest {
    /**
     * LinkedBlockingQueue lets callbacks add lines from whichever thread delivers them while the
     * test thread waits in poll.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        StandInServer.start();
        GameCodeFacade.setInLand(false);
        GameCodeFacade.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GameCodeFacade.setInLand(false);
    }

    private String next() throws InterruptedException {
        // poll returns null after 20 seconds with nothing queued, and the assertion turns that
        // into a no-callback failure rather than a hang.
        String event = events.poll(20, SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    private ActivateCallback activateCallback() {
        return new ActivateCallback() {
            public void onSuccess(String code) { events.add("used " + code); }
            public void onFailure(String code, int errorCode, String message) { events.add("use refused " + code + " " + errorCode); }
        };
    }

    /** Query; when found, report it and, if activate, use the code as GameCodeQueryCallback does. */
    private void query(String userId, String code, boolean activate) {
        GameCodeFacade.query(code, new QueryCallback() {
            public void onSuccess(GameCodeInfo info) {
                events.add("found " + info.getGameCode() + " " + info.getContent());
                // Activation starts only from the query's success, so a used or refused line
                // always comes after the found line.
                if (activate) GameCodeFacade.activate(userId, code, activateCallback());
            }
            public void onFailure(int errorCode, String message) { events.add("query refused " + errorCode); }
        });
    }

    @Test
    public void unknownOrMeanwhileUsedCodeIsRefused() throws Exception {
        query("u1", "NOSUCHCODE", true);
        // The unknown code fails at the query, so activate is never called and no second line
        // follows.
        assertEquals("query refused 404", next());
        // Two players look the same code up; the second to use it is refused.
        query("u1", "CHEF100", false);
        assertEquals("found CHEF100 {\"diamond\":100}", next());
        GameCodeFacade.activate("u1", "CHEF100", activateCallback());
        assertEquals("used CHEF100", next());
        // u1 already used the code, so u2's attempt ends in onFailure, and the test expects error
        // code 409 there.
        GameCodeFacade.activate("u2", "CHEF100", activateCallback());
        assertEquals("use refused CHEF100 409", next());
    }

    private void claim(int[] ids, String userId) {
        GameCodeFacade.reissueReward(ids, userId, new ReissueCallback() {
            public void onSuccess(int[] claimed) { events.add("claimed " + Arrays.toString(claimed)); }
            public void onFailure(int[] claimed, int code, String message) { events.add("claim refused " + Arrays.toString(claimed) + " " + code); }
        });
    }

    /** Query the rewards, then claim all of them as RewardQueryCallback does. */
    private void queryAndClaim(String userId) {
        GameCodeFacade.queryReward(userId, "demostrongbid", new QueryRewardCallback() {
            public void onSuccess(ArrayList<RewardItem> rewards) {
                // ids keeps the order in which the server listed the rewards, and the claim sends
                // them in that same order.
                int[] ids = new int[rewards.size()];
                for (int i = 0; i < ids.length; i++) {
                    RewardItem item = rewards.get(i);
                    ids[i] = item.getReissueRewardId();
                    events.add(item.getTitle() + "|" + item.getContentDesc() + "|" + item.getDiamond() + "|" + item.getGold() + "|"
                            + item.getLevel() + "|" + item.getProp() + "|" + item.getGiftPack() + "|" + item.getCustom());
                }
                // The claim is sent only after the loop has queued every reward line, so its
                // result line comes last.
                claim(ids, userId);
            }
            public void onFailure(int code, String message) { events.add("query refused " + code); }
        });
    }

    @Test
    public void rewardsAreQueriedThenClaimedOnce() throws Exception {
        queryAndClaim("u7");
        assertEquals("Maintenance|Sorry for the downtime|50|1000||[\"apron\",\"pan\"]||{\"note\":\"thanks\"}", next());
        // Empty slots between the bars are fields this reward leaves blank; here they are gold,
        // prop and custom.
        assertEquals("Lost order|Your missing gift pack|0||3||starter_pack|", next());
        assertEquals("claimed [11, 12]", next());
        queryAndClaim("u7");
        // After the claim, a new query lists nothing, so claim gets an empty array and the test
        // expects it to succeed with an empty list.
        assertEquals("claimed []", next());
        claim(new int[] {11}, "u7");
        // Claiming id 11 again by hand is refused, and the failure callback passes back the ids it
        // was asked to claim.
        assertEquals("claim refused [11] 409", next());
    }
}
