/*
 * Static helpers that return a node's predecessors or successors in a ValueGraph by calling its
 * predecessors and successors.
 */
package com.zenratra.auth.graph;

import com.google.common.graph.ValueGraph;

public abstract class ValueGraphNeighbors {
    public static Iterable predecessorsOf(ValueGraph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successorsOf(ValueGraph graph, Object node) {
        return graph.successors(node);
    }
}
