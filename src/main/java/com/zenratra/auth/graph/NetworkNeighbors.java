/*
 * Static helpers that return a node's predecessors or successors in a Network by calling its
 * predecessors and successors.
 */
package com.zenratra.auth.graph;

import com.google.common.graph.Network;

public abstract class NetworkNeighbors {
    public static Iterable predecessorsOf(Network network, Object node) {
        return network.predecessors(node);
    }

    public static Iterable successorsOf(Network network, Object node) {
        return network.successors(node);
    }
}
