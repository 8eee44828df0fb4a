/*
 * Shares one server and its helpers among test classes. await pumps the main looper, and answer
 * turns a listener callback into a return value. The server controls go through a JMX proxy, so
 * they work from any class loader.
 */
package com.normerix.pregnant;

import android.os.Looper;

import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.server.ReplacementServer;
import com.normerix.pregnant.server.ReplacementServerMBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.management.JMX;
import javax.management.ObjectName;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the server replacement. Its static initializer starts the server
 * (once per JVM) and so sets pregnant.baseurl before any test loads Constants.
 */
public abstract class ServerTest {
    protected static final String BASE = ReplacementServer.start();

    /** Runs the main looper's posted work until done holds, for at most 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        // The condition is checked first, so one that is already true returns without pumping. On
        // timeout the method simply returns, and the caller must check the result.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs the work already posted to the main looper, where the HTTP answers are
            // delivered. The sleep then gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Makes an asynchronous call and waits for the map its listener gets (null if none came). */
    public static HashMap<String, Object> answer(Consumer<ISessionResultListener> call) throws InterruptedException {
        AtomicReference<HashMap<String, Object>> answer = new AtomicReference<>();
        // The listener is answer::set, so the first non-null map delivered ends the wait.
        call.accept(answer::set);
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** The running server, whichever class loader started it. */
    public static ReplacementServerMBean server() throws Exception {
        // The registered object may come from another class loader, so a typed proxy is used
        // instead of a cast.
        return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                new ObjectName(ReplacementServer.MBEAN_NAME), ReplacementServerMBean.class);
    }

    /** Takes the server off line (its port refuses connections) or back on line. */
    public static void setServerOnline(boolean online) throws Exception {
        server().setOnline(online);
    }

    /** Answers the next request to path (under /yunyu) with body in place of the server's own answer. */
    public static void setNextAnswer(String path, String body) throws Exception {
        server().setNextAnswer(path, 200, body);
    }
}
