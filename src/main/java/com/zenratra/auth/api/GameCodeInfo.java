/* A looked-up game code and its content. */
package com.zenratra.auth.api;

/**
 * A plain mutable holder filled through setters, in the form QueryCallback.onSuccess receives it.
 * Both fields stay null until they are set.
 */
public class GameCodeInfo {
    private String gameCode;
    private String content;

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getContent() {
        return content;
    }
}
