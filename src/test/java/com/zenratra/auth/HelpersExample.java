/*
 * Example: calls a few of the com.zenratra.auth helpers the way a caller would and prints what comes
 * back. Run it with the command in README.md (section "Examples").
 */
package com.zenratra.auth;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.zenratra.auth.extractor.DefaultExtractorsFactory;
import com.zenratra.auth.fetcher.ByteArrayFetcher;
import com.zenratra.auth.fetcher.HttpUrlFetcher;
import com.zenratra.auth.graph.GraphNeighbors;
import com.zenratra.auth.hashing.HasherPuts;
import com.zenratra.auth.initlistener.InitListenerHelper;
import com.zenratra.auth.task.ReloadTask;
import com.zenratra.auth.task.Scheduler;

import java.nio.ByteBuffer;
import java.util.Collections;

import okhttp3.HttpUrl;

public class HelpersExample {
    public static void main(String[] args) {
        // The listener prints both callbacks, so the output shows which one
        // InitListenerHelper.onInitFailed invokes and with what code and message.
        InitListenerHelper.onInitFailed(new NetworkInitializationListener() {
            public void onInitSuccess() {
                System.out.println("network init: success");
            }

            public void onInitFailed(int code, String message) {
                System.out.println("network init failed: " + code + " " + message);
            }
        }, 508, "missing app key", Collections.emptyMap());

        // Each edge runs from a step to the step after it, so ads has two direct predecessors,
        // config and consent; geo is two hops back and is not among them.
        MutableGraph<String> steps = GraphBuilder.directed().build();
        steps.putEdge("geo", "config");
        steps.putEdge("config", "ads");
        steps.putEdge("consent", "ads");
        System.out.println("before ads: " + GraphNeighbors.predecessorsOf(steps, "ads"));

        // Values go into the SHA-256 hasher in call order, so changing the order or the charset
        // changes the printed hash.
        Hasher hasher = Hashing.sha256().newHasher();
        HasherPuts.putString(hasher, "level-3", UTF_8);
        HasherPuts.putInt(hasher, 42);
        System.out.println("cache key: " + hasher.hash());

        // Null is passed as the options here; HelpersTest shows that this fetcher returns the URL
        // as a string.
        System.out.println("url: " + new HttpUrlFetcher().fetch(HttpUrl.get("https://cdn.example/icons/a.png?v=2"), null));
        // The result is cast to ByteBuffer, so any other return type fails here with a
        // ClassCastException.
        ByteBuffer buffer = (ByteBuffer) new ByteArrayFetcher().fetch(new byte[] {1, 2, 3}, null);
        System.out.println("bytes: " + buffer.remaining() + " remaining");
        System.out.println("extractors: " + new DefaultExtractorsFactory().createExtractors().length);

        // The service is assigned before the task runs; HelpersTest shows that ReloadTask reads
        // the scheduler's current service on each run.
        Scheduler scheduler = new Scheduler();
        scheduler.service = () -> System.out.println("ads service reloaded");
        new ReloadTask(scheduler).run();
    }
}
