/*
 * Tests the com.zenratra.auth helper classes under Robolectric, so Android types such as Uri,
 * Context and the app's resources resolve. All the fakes write to one list, calls. Proxies from
 * recorder append each invoked method name with its arguments, and hand-written fakes append their
 * own entries, so each test can assert on both the contents and the order. The tests cover
 * listener-forwarding helpers, media extractor helpers, fetchers for URIs, resource ids and URLs,
 * graph neighbour helpers, hashing helpers, a SQLite helper and a reload task.
 */
package com.zenratra.auth;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.DataReader;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

import com.google.common.graph.*;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.*;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.zenratra.auth.adapter.*;
import com.zenratra.auth.db.SqliteHelper;
import com.zenratra.auth.extractor.*;
import com.zenratra.auth.fetcher.*;
import com.zenratra.auth.graph.*;
import com.zenratra.auth.hashing.HasherPuts;
import com.zenratra.auth.i2.FetchOptions;
import com.zenratra.auth.initlistener.InitListenerHelper;
import com.zenratra.auth.task.ReloadTask;
import com.zenratra.auth.task.Scheduler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpersTest {
    /**
     * JUnit creates a new test instance for every test method, so entries never carry over from
     * one test to the next.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds a proxy for any interface that records each call and returns null. A call with no
     * arguments records just the name, and a call with arguments adds them in Arrays.toString
     * form, e.g. onAdShowFailed[3, no fill]. Returning null works for void methods; a method
     * returning a primitive would throw NullPointerException on unboxing.
     */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    @Test
    public void adapterAndInitHelpersForwardEachEventToItsCallback() {
        AdapterAdListener ad = recorder(AdapterAdListener.class);
        AdapterListenerCallbacks.notifyAdLoadSuccess(ad, null);
        AdapterListenerCallbacks.notifyAdShowFailed(ad, 3, "no fill", null);
        AdapterListenerCallbacks.notifyAdClicked(ad, null);
        AdapterListenerCallbacks.notifyAdOpened(ad, null);
        AdapterListenerCallbacks.notifyAdLoadFailed(ad, null, 7, "timeout", null);
        AdapterAdInteractionListener play = recorder(AdapterAdInteractionListener.class);
        AdapterInteractionCallbacks.notifyAdVisible(play, null);
        AdapterInteractionCallbacks.notifyAdStarted(play, null);
        AdapterInteractionCallbacks.notifyAdEnded(play, null);
        AdapterInteractionCallbacks.notifyAdClosed(play, null);
        AdapterRewardCallbacks.notifyAdRewarded(recorder(AdapterAdRewardListener.class), null);
        AdapterAdViewListener view = recorder(AdapterAdViewListener.class);
        AdapterViewCallbacks.notifyAdScreenPresented(view, null);
        AdapterViewCallbacks.notifyAdScreenDismissed(view, null);
        AdapterViewCallbacks.notifyAdLeftApplication(view, null);
        AdapterViewCallbacks.notifyAdLoadSuccess(view, null, null, null);
        NetworkInitializationListener init = recorder(NetworkInitializationListener.class);
        InitListenerHelper.onInitSuccess(init, null);
        InitListenerHelper.onInitFailed(init, 5, "bad key", null);
        // The expected strings show that the last argument given to each helper never reaches the
        // listener. So notifyAdShowFailed(ad, 3, "no fill", null) arrives as onAdShowFailed[3, no
        // fill], and the view's notifyAdLoadSuccess(view, null, null, null) arrives as
        // onAdLoadSuccess[null, null].
        assertEquals(Arrays.asList("onAdLoadSuccess", "onAdShowFailed[3, no fill]", "onAdClicked", "onAdOpened",
                "onAdLoadFailed[null, 7, timeout]", "onAdVisible", "onAdStarted", "onAdEnded", "onAdClosed",
                "onAdRewarded", "onAdScreenPresented", "onAdScreenDismissed", "onAdLeftApplication",
                "onAdLoadSuccess[null, null]", "onInitSuccess", "onInitFailed[5, bad key]"), calls);
    }

    @Test
    public void extractorDefaultsMakeNoExtractorsAndTrackOutputGetsPartZero() {
        DefaultExtractorsFactory factory = new DefaultExtractorsFactory();
        // Both setters return the factory itself, so calls on it can be chained.
        assertSame(factory, factory.setSubtitleParserFactory(null));
        assertSame(factory, factory.experimentalSetTextTrackTranscodingEnabled(true));
        // With default settings no extractors are created for the URI, and ExtractorUtils gives an
        // empty list for null.
        assertEquals(0, factory.createExtractors(Uri.parse("https://cdn.example/v.mp4"), Collections.emptyMap()).length);
        assertTrue(ExtractorUtils.getExtractorList(null).isEmpty());

        IOException eof = new IOException("eof");
        // The fake shows which part number the helper passes: the write records length/part, and
        // the read returns length plus part. The read throws the shared eof when allowEndOfInput
        // is true, so the test can see whether the exception comes through unwrapped.
        TrackOutput out = new TrackOutput() {
            public void sampleData(ParsableByteArray data, int length, int part) {
                calls.add(length + "/" + part);
            }

            public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
                if (allowEndOfInput) throw eof;
                return length + part;
            }
        };
        // Passing 4 records 4/0, so the helper writes with part 0.
        TrackOutputHelper.writeSampleData(out, null, 4);
        assertEquals(Collections.singletonList("4/0"), calls);
        // The result is 9 + 0, which confirms part 0 on the read path too.
        assertEquals(9, TrackOutputHelper.readSampleData(out, null, 9, false));
        // assertSame shows that the helper rethrows the very exception the fake threw, not a
        // wrapper.
        assertSame(eof, assertThrows(IOException.class, () -> TrackOutputHelper.readSampleData(out, null, 9, true)));
    }

    @Test
    public void fetchersMapUrisResourcesAndUrls() {
        Context context = RuntimeEnvironment.getApplication();
        FetchOptions options = new FetchOptions(context);
        Fetcher file = new FileUriFetcher();
        // FileUriFetcher maps both a file: URI and a bare path to a File, but returns null for the
        // android_asset path and for an https URI.
        assertEquals(new File("/sdcard/a.png"), file.fetch(Uri.parse("file:///sdcard/a.png"), options));
        assertEquals(new File("/sdcard/a.png"), file.fetch(Uri.parse("/sdcard/a.png"), options));
        assertNull(file.fetch(Uri.parse("file:///android_asset/a.png"), options));
        assertNull(file.fetch(Uri.parse("https://cdn.example/a.png"), options));

        String pkg = context.getPackageName();
        Uri byId = Uri.parse("android.resource://" + pkg + "/" + R.layout.abc_layout_gdpr);
        // The resource id is passed as a boxed Long and comes back as an android.resource URI of
        // the package and the numeric id. The next call passes an int literal, which is boxed as
        // an Integer, and the id 0x7f7f0001 yields null.
        assertEquals(byId, new ResourceIdFetcher().fetch((long) R.layout.abc_layout_gdpr, options));
        assertNull(new ResourceIdFetcher().fetch(0x7f7f0001, options));
        Fetcher byName = new ResourceUriFetcher();
        // ResourceUriFetcher resolves a type/name URI to the same id URI. A path with no type
        // segment gives null, and a name that does not resolve, layout/missing, throws.
        assertEquals(byId, byName.fetch(Uri.parse("android.resource://" + pkg + "/layout/abc_layout_gdpr"), options));
        assertNull(byName.fetch(Uri.parse("android.resource://" + pkg + "/abc_layout_gdpr"), options));
        assertThrows(IllegalStateException.class,
                () -> byName.fetch(Uri.parse("android.resource://" + pkg + "/layout/missing"), options));

        // HttpUrlFetcher returns the URL's string form, and StringUriFetcher parses a string into
        // a Uri.
        assertEquals("https://cdn.example/a?b=1", new HttpUrlFetcher().fetch(HttpUrl.get("https://cdn.example/a?b=1"), options));
        assertEquals(Uri.parse("content://x/y"), new StringUriFetcher().fetch("content://x/y", options));
    }

    @Test
    public void graphHelpersGiveNeighbours() {
        // With edges a→b→c, b's only predecessor is a and its only successor is c. The value-graph
        // and network variants answer the same way for edges that carry a value or an edge id.
        MutableGraph<String> graph = GraphBuilder.directed().build();
        graph.putEdge("a", "b");
        graph.putEdge("b", "c");
        assertEquals(Set.of("a"), GraphNeighbors.predecessorsOf(graph, "b"));
        assertEquals(Set.of("c"), GraphNeighbors.successorsOf(graph, "b"));
        MutableValueGraph<String, Integer> values = ValueGraphBuilder.directed().build();
        values.putEdgeValue("a", "b", 1);
        assertEquals(Set.of("a"), ValueGraphNeighbors.predecessorsOf(values, "b"));
        assertEquals(Set.of("b"), ValueGraphNeighbors.successorsOf(values, "a"));
        MutableNetwork<String, String> network = NetworkBuilder.directed().build();
        network.addEdge("a", "b", "ab");
        assertEquals(Set.of("a"), NetworkNeighbors.predecessorsOf(network, "b"));
        assertEquals(Set.of("b"), NetworkNeighbors.successorsOf(network, "a"));
    }

    @Test
    public void hasherPutsFeedTheHasherInOrder() {
        HashFunction sha = Hashing.sha256();
        Hasher hasher = sha.newHasher();
        // putInt returns the same hasher it was given, so calls can be chained.
        assertSame(hasher, HasherPuts.putInt(hasher, 7));
        HasherPuts.putBytesRange(hasher, new byte[] {1, 2, 3, 4}, 1, 2);
        HasherPuts.putString(hasher, "é", UTF_8);
        HasherPuts.putUnencodedChars(hasher, "é");
        HasherPuts.putLong(hasher, 9L);
        // The expected hasher shows what each helper feeds in. putBytesRange(bytes, 1, 2) adds the
        // two bytes starting at index 1, which are 2 and 3. putString adds the UTF-8 bytes of é,
        // and putUnencodedChars adds é as a single char. The final hashes match only if the order
        // and encoding match as well.
        Hasher expected = sha.newHasher().putInt(7).putBytes(new byte[] {2, 3}).putBytes("é".getBytes(UTF_8))
                .putChar('é').putLong(9L);
        assertEquals(expected.hash(), hasher.hash());
    }

    @Test
    public void sqliteHelperRejectsNullSqlAndHasNoPerConnectionSql() {
        // A null SQL string throws NullPointerException, and a statement with a null database
        // throws UnsupportedOperationException; isAvailable reports false for null.
        assertThrows(NullPointerException.class, () -> SqliteHelper.execute(null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> SqliteHelper.execute(null, "PRAGMA foreign_keys=ON", new Object[0]));
        assertFalse(SqliteHelper.isAvailable(null));
    }

    @Test
    public void reloadTaskReloadsTheServiceSetWhenItRuns() {
        // The task is built once and the service is swapped between runs, so the recorded first
        // then second proves that run reads the scheduler's current service each time.
        Scheduler scheduler = new Scheduler();
        ReloadTask task = new ReloadTask(scheduler);
        scheduler.service = () -> calls.add("first");
        task.run();
        scheduler.service = () -> calls.add("second");
        task.run();
        assertEquals(Arrays.asList("first", "second"), calls);
    }
}
