/*
 * Static helpers that return a node's predecessors or successors in a Graph by calling
 * predecessors and successors directly.
 */
package com.zenratra.auth.graph;

import com.google.common.graph.Graph;

public abstract class GraphNeighbors {
    public static Iterable predecessorsOf(Graph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successorsOf(Graph graph, Object node) {
        return graph.successors(node);
    }
}
