/*
 * Drives cloud archive jobs end to end against the server that StandInServer starts, with auto
 * sync switched on before each test. Helpers turn the callback APIs into CompletableFutures and
 * wait up to 20 seconds: register creates a device user, compare gets the compare code and save
 * uploads the local archive. Tests replace the shared ArchiveManager's storage with a fresh
 * GameStorage. They therefore depend on that singleton and on cache writes queued on TaskExecutor,
 * which drain waits for before the cache is read.
 */
package com.zenratra.auth.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenratra.auth.A4.ArchiveFacade;
import com.zenratra.auth.callback.LabelCallback;
import com.zenratra.auth.callback.SaveCallback;
import com.zenratra.auth.callback.StorageChoiceListener;
import com.zenratra.auth.callback.AuthCallback;
import com.zenratra.auth.executor.TaskExecutor;
import com.zenratra.auth.lifecycle.ForegroundMonitor;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.session.AuthFacade;
import com.zenratra.storage.m.GameStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Cloud archive jobs through ArchiveFacade -> ArchiveManager -> CloudArchiveClient -> the stand-in archive server. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveFlowTest {
    /**
     * Tests assign this instance's storage field directly to start from an empty archive, and rely
     * on ArchiveFacade acting on the same instance.
     */
    private final ArchiveManager manager = ArchiveManager.getInstance();

    @Before
    public void setUp() {
        // Auto sync is switched back on before every test because some tests turn it off.
        StandInServer.start();
        ArchiveFacade.onApplicationCreated(RuntimeEnvironment.getApplication());
        ArchiveFacade.setAutoSync(true);
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        // A callback that never fires makes get throw TimeoutException after 20 seconds, so the
        // test fails instead of hanging.
        return future.get(20, TimeUnit.SECONDS);
    }

    /** Waits for the cache writes already handed to the (single-thread) TaskExecutor. */
    private static void drain() throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        TaskExecutor.getInstance().execute(() -> done.complete(null));
        await(done);
    }

    /** The value under key in the local cache. */
    private static String cached(String key) {
        // Reads the storage saved under userid_default and gives null when none has been saved
        // yet.
        GameStorage cache = ArchiveStore.loadGameStorage("userid_default");
        return cache == null ? null : cache.getStringValue(key, null);
    }

    private static YFAutoUser register() throws Exception {
        CompletableFuture<YFAutoUser> future = new CompletableFuture<>();
        AuthFacade.registerDevice(UUID.randomUUID().toString(), "US", new AuthCallback() {
            public void onSuccess(YFAutoUser user) { future.complete(user); }
            // A failure completes the future exceptionally, so await throws an ExecutionException
            // that wraps the AssertionError carrying the code and message.
            public void onFailed(int code, String message) { future.completeExceptionally(new AssertionError(code + " " + message)); }
        });
        return await(future);
    }

    /** The compare code, then the remote archive's "a1" when a remote archive came back. */
    private static String compare(String userId, int archiveId, GameStorage[] remoteOut) throws Exception {
        CompletableFuture<String> future = new CompletableFuture<>();
        ArchiveFacade.syncCompareStorage(userId, archiveId, new StorageChoiceListener() {
            public void onStorageChoice(int code, GameStorage local, GameStorage remote) {
                // The remote archive is passed out through the one-element array so the test can
                // select it later.
                remoteOut[0] = remote;
                future.complete(code + (remote == null ? "" : " " + remote.getStringValue("a1")));
            }
            // A failure completes normally with "failed" and the code, so the test fails at the
            // assertEquals that compares it rather than with an exception.
            public void onChoiceFailed(int code, String message) { future.complete("failed " + code); }
        });
        return await(future);
    }

    private static SaveCallback result(CompletableFuture<String> future) {
        // Turns success into "ok" and a failure into its code as text, e.g. "8802", so results can
        // be compared with assertEquals directly.
        return new SaveCallback() {
            public void onSaveSuccess() { future.complete("ok"); }
            public void onSaveFailed(int code, String message) { future.complete(String.valueOf(code)); }
        };
    }

    private static String save(String userId, int archiveId) throws Exception {
        CompletableFuture<String> future = new CompletableFuture<>();
        ArchiveFacade.save(userId, archiveId, result(future));
        return await(future);
    }

    @Test
    public void compareCodesFollowWhichSideHoldsTheNewerArchive() throws Exception {
        YFAutoUser user = register();
        String id = user.getUserid();
        int archiveId = user.getArchive_id();
        GameStorage[] remote = new GameStorage[1];
        manager.storage = new GameStorage();
        // Codes traced through this test: 0 with empty local storage before any upload, and 3 once
        // a1 is set locally. After the save stamps a time the code is 1. It is 2, with the cloud
        // archive, when the local time is older or the local storage is empty.
        assertEquals("0", compare(id, archiveId, remote));
        assertTrue(ArchiveFacade.setArchive("a1", 5));
        // drain lets the cache write from setArchive finish before the next compare.
        drain();
        assertEquals("3", compare(id, archiveId, remote));
        assertEquals("ok", save(id, archiveId));
        // The successful save gives the local archive a positive time, which the label step and
        // the older-time case below compare against.
        long time = manager.getStorage().getTime();
        assertTrue(time > 0);
        assertEquals("1", compare(id, archiveId, remote));

        // A label takes a new cloud time, and the local archive follows it.
        CompletableFuture<String> label = new CompletableFuture<>();
        ArchiveFacade.putLabelArchive(id, archiveId, "lvl", "9", new LabelCallback() {
            public void onTimeReceived(long archiveTime) { label.complete("time " + archiveTime); }
            public void onLabelFailed(int code, String message) { label.complete(String.valueOf(code)); }
        });
        String labelled = await(label);
        assertEquals("time " + manager.getStorage().getTime(), labelled);
        assertTrue(manager.getStorage().getTime() > time);
        assertEquals("1", compare(id, archiveId, remote));

        // An older local archive, or none, gives 2 with the cloud's; selecting it adopts and caches it.
        manager.getStorage().updateStorageTime(time - 1);
        // Setting the local time one below the saved time is enough to make the cloud copy win,
        // and remote[0] then holds that copy with a1 = 5.
        assertEquals("2 5", compare(id, archiveId, remote));
        manager.storage = new GameStorage();
        assertEquals("2 5", compare(id, archiveId, remote));
        CompletableFuture<String> selected = new CompletableFuture<>();
        // lvl = 9 came only from the label call, so finding it after the selection shows that the
        // adopted copy is the cloud one and that it reached the cache.
        ArchiveFacade.setStorageDefault(remote[0], result(selected));
        assertEquals("ok", await(selected));
        assertEquals("5", ArchiveFacade.getStorageValue("a1"));
        assertEquals("9", cached("lvl"));
    }

    @Test
    public void setArchiveTakesLetterDigitKeysAndTheTwoReservedOnes() throws Exception {
        manager.storage = new GameStorage();
        // Accepted keys: one letter followed by one digit, plus the names xsx and xkx. Draining
        // after each write lets it reach the cache before the next one.
        for (String key : new String[] {"a1", "Z9", "xsx", "xkx"}) {
            assertTrue(key, ArchiveFacade.setArchive(key, 7));
            drain();
        }
        // Rejected: two letters, a letter with two digits, a digit first, another three-letter
        // name and the empty key.
        for (String key : new String[] {"ab", "a10", "1a", "xax", ""}) {
            assertFalse(key, ArchiveFacade.setArchive(key, 7));
        }
        // b1 fits the accepted key pattern, so this refusal comes from the value; the rejected key
        // ab leaves no value behind.
        assertFalse(ArchiveFacade.setArchive("b1", ""));
        assertNull(ArchiveFacade.getStorageValue("ab"));
        // Checking xkx in the cache shows that the reserved key is persisted like the others.
        assertEquals("7", cached("xkx"));
    }

    @Test
    public void uploadsOverTheSizeLimitsAreRefusedBeforeSending() throws Exception {
        // A refusal leaves every change marked changed, not syncing, for the next upload.
        manager.storage = new GameStorage();
        manager.getStorage().putArchive("a1", "v");
        manager.getStorage().putArchive("a2", "x".repeat(2 * 1024 * 1024 + 1));
        // A value one character over 2 MiB is refused with 8802. Three values of exactly 2 MiB
        // each get 8803 instead, so a single 2 MiB value passes the first check.
        assertEquals("8802", save("any-user", 1));
        assertEquals("1", manager.getStorage().getStringValue("a1_state"));
        manager.storage = new GameStorage();
        for (String key : new String[] {"a1", "a2", "a3"}) {
            manager.getStorage().putArchive(key, "x".repeat(2 * 1024 * 1024));
        }
        assertEquals("8803", save("any-user", 1));
        assertEquals("1", manager.getStorage().getStringValue("a1_state"));
    }

    @Test
    public void refusedSaveKeepsTheChangesForTheNextUpload() throws Exception {
        String known = register().getUserid();
        manager.storage = new GameStorage();
        manager.getStorage().putArchive("a1", "v");
        assertEquals("4041", save("unknown-user", 1));
        assertEquals("1", manager.getStorage().getStringValue("a1_state"));
        // With auto sync off, sync is reported as unavailable and even a registered user's save is
        // refused with 8801.
        ArchiveFacade.setAutoSync(false);
        assertFalse(ArchiveFacade.isSyncAvailable());
        assertEquals("8801", save(known, 1));
    }

    @Test
    public void goingToTheBackgroundSavesTheLocalCacheOnlyWithTheCloudOn() throws Exception {
        // A random value ensures that a cache entry left by an earlier test cannot match by
        // chance.
        String value = UUID.randomUUID().toString();
        manager.storage = new GameStorage();
        manager.getStorage().putArchive("c1", value);
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        ArchiveFacade.setAutoSync(false);
        // A start followed by a stop with auto sync off is a full foreground-to-background cycle,
        // yet nothing reaches the cache.
        monitor.onActivityStarted(null);
        monitor.onActivityStopped(null);
        drain();
        assertNotEquals(value, cached("c1"));
        ArchiveFacade.setAutoSync(true);
        // The game's activity started before the monitor was set up: its stop alone is the background.
        monitor.onActivityStopped(null);
        drain();
        assertEquals(value, cached("c1"));
    }
}
