/*
 * Collects the JSON reports a module hands to a UniJSCallback in a blocking queue, so that test
 * threads can wait for them. Waiting runs the Robolectric main looper, which delivers reports
 * posted to the main thread; invoke and invokeAndKeepAlive both enqueue, and next, status,
 * nextData and none build their assertions on that queue.
 */
package com.example.ost.showwifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A JS callback that keeps what it is handed, from any thread. */
class Recorder implements UniJSCallback {
    private final BlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();

    @Override
    public void invoke(Object data) {
        // Any argument that is not a JSONObject throws ClassCastException on the calling thread.
        got.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        invoke(data);
    }

    /** The next report, while the main looper runs (5 s at most). */
    JSONObject next() throws InterruptedException {
        // 500 rounds of a 10 ms poll give about 5 s of waiting, plus the time the looper takes to
        // idle.
        for (int i = 0; i < 500; i++) {
            // Tasks posted to the main looper run only when it is idled, so this happens before
            // every poll.
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject data = got.poll(10, TimeUnit.MILLISECONDS);
            if (data != null) {
                return data;
            }
        }
        throw new AssertionError("no report");
    }

    String status() throws InterruptedException {
        return next().getString("status");
    }

    /** The next report carries these bytes under the status. */
    void nextData(String status, String hexval) throws InterruptedException {
        JSONObject data = next();
        assertEquals(status, data.getString("status"));
        assertEquals(hexval, data.getString("hexval"));
        // len is the byte count, so "01a0" (4 hex digits) must come with len 2.
        assertEquals(hexval.length() / 2, (int) data.getInteger("len"));
    }

    void none() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles the looper once, then fails if any report arrives within the next 300 ms.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    }
}
