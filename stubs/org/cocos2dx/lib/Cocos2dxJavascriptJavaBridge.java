/*
 * Stand-in for the game engine's script bridge (the engine is not part of this project): it prints
 * each script call it is given and keeps it, instead of running it in the game's script engine.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> sEvaluated = new ArrayList<>();

    public static int evalString(String value) {
        System.out.println("[script] " + value);
        sEvaluated.add(value);
        return 1;
    }
}
