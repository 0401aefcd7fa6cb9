/*
 * Stand-in for the Cocos script bridge. The game's script is not here: the JavaScript it would
 * evaluate is printed on standard output, one line each, which is what the script receives.
 */
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String javascript) {
        System.out.println(javascript);
    }
}
