/*
 * Replacement for the com.ansen.http library's settings (not served by a registry): what
 * HTTPCaller honours.
 */
package com.ansen.http.entity;

public class HttpConfig {
    private boolean agent;
    private boolean debug;
    private String tagName = "HTTPCaller";

    /**
     * Sends the system's http agent as User-Agent.
     */
    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isAgent() {
        return agent;
    }

    /**
     * Logs each request and its outcome under the tag name.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
