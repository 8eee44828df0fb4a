// Part of the stand-in for the app's web server (see ReplacementServer): the handle through which
// any class loader of the JVM (a test sandbox, the start command) finds the one running server.
package com.normerix.pregnant.server;

public interface ReplacementServerMBean {
    /** The server's root, http://127.0.0.1:PORT/yunyu. */
    String getBase();

    boolean isOnline();

    /** Offline the port refuses connections; back online the server listens on the same port. */
    void setOnline(boolean online);

    /** The version checkVersion answers from now on (the app's own is its versionName). */
    void setVersion(String version);

    /** The status and body the next request to path (under /yunyu) is answered with, in place of the server's own. */
    void setNextAnswer(String path, int status, String body);
}
