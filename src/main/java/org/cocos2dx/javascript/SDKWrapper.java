/*
 * Sends calls from Java into the game's script and logs each one under a single tag.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SDKWrapper {
    private static final String TAG = "SDKWrapper";

    public static void n7jlog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 调用游戏脚本中的函数，参数作为一个字符串传入
     */
    public static void n7calltojs(String function, String arg) {
        // JSON quoting escapes the argument, so function f with argument a"b yields the script
        // f("a\"b");.
        String script = function + "(" + JSON.toJSONString(arg) + ");";
        n7jlog("n7calltojs: " + script);
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
