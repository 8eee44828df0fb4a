/*
 * Replaces the handler constructor in tests. It first adds the new handler to a shared list capped
 * at 64 entries, then runs the real constructor. A handler therefore stays strongly reachable
 * until 64 newer handlers have been made.
 */
package com.normerix.pregnant;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Test-only shadow (robolectric.properties): android-async-http 1.4.4 hands each answer to the main looper through a
 * weak reference to its response handler, so a garbage collection before the looper runs drops the answer. The tests
 * keep the newest handlers reachable, so that no answer is lost to the collector's timing.
 */
@Implements(AsyncHttpResponseHandler.class)
public class KeptResponseHandlers {
	private static final LinkedList<Object> KEPT = new LinkedList<>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		// Locks on the list itself, so constructions on different threads cannot corrupt it.
		synchronized (KEPT) {
			KEPT.add(real);
			if (KEPT.size() > 64) {
				KEPT.removeFirst();
			}
		}
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}
}
