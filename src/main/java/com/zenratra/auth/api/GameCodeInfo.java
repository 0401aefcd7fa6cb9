/* A looked-up game code and its content (p4.e is the name the script side reads it under). */
package com.zenratra.auth.api;

import com.zenratra.auth.p4.e;

public class GameCodeInfo implements e {
    private String gameCode;
    private String content;

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String a() {
        return gameCode;
    }

    @Override
    public String b() {
        return content;
    }
}
