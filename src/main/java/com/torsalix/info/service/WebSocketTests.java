/*
 * A JUnit test of a websocket round trip. setUp starts an AsyncHttpServer on port 9000 whose "/ws"
 * route logs every string it receives, and it fails the test on any server error.
 * testSubscribeTicker connects a client socket, sends a ticker subscription as JSON, and then
 * blocks on a semaphore. The semaphore is released only when the client receives a string.
 * tearDown stops the server, so each test gets a fresh listener.
 */
package com.torsalix.info.service;

import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketTests extends TestCase {

    /**
     * Upper bound, in milliseconds, that the test waits for a reply before it fails.
     */
    private static final long REQUEST_TIMEOUT_MS = 10000;


    /**
     * Created in setUp and stopped in tearDown, so the server lives exactly as long as one test
     * method.
     */
    AsyncHttpServer server;
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        server = new AsyncHttpServer();
        server.setErrorCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                // Any error reported by the server fails the running test at once.
                Assert.fail();
            }
        });

        // Binds on the library's default AsyncServer event loop; port 9000 must match the port in
        // the client URL of the test.
        server.listen(AsyncServer.getDefault(), 9000);


        // The route is a pattern for the request path, not a URL.
        server.websocket("/ws", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(final WebSocket socket, AsyncHttpServerRequest req) {
                socket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        // The server side only logs incoming text and does not write anything back
                        // on this socket.
                        Log.e("TAG", "++++++++++++" + s);
                    }
                });
            }
        });
    }

    public void testSubscribeTicker() throws Exception {
        // Starts with zero permits, so tryAcquire below blocks until the string callback calls
        // release at least once.
        final Semaphore semaphore = new Semaphore(0);

        AsyncHttpClient.getDefaultInstance().websocket("ws://192.168.2.129:9000/ws", null, new AsyncHttpClient.WebSocketConnectCallback()
        {
            @Override
            public void onCompleted(Exception ex, final WebSocket webSocket)
            {
                // A failed connect has no socket: nothing arrives and tryAcquire below fails.
                if (ex != null) {
                    // Returning here leaves the semaphore untouched, so the test fails after the
                    // timeout rather than immediately.
                    ex.printStackTrace();
                    return;
                }
                //{"event":"subscribe","channel":"ticker","exchange":"BINFINEX","symbol":"BTC_USD"}
                JSONObject jsObj = new JSONObject();
                try {
                    jsObj.put("event","subscribe");
                    jsObj.put("channel","ticker");
                    jsObj.put("exchange","BINFINEX");
                    jsObj.put("symbol","BTC_USD");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The object is wrapped in brackets, so the payload is a one-element JSON array,
                // for example [{"event":"subscribe",...}].
                webSocket.send("["+jsObj+"]");
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        Log.e("TAG", "---------"+s);
                        // The first string received from the peer releases one permit, which is
                        // what lets the assertion pass.
                        semaphore.release();
                    }
                });
            }
        });
        // Waits up to REQUEST_TIMEOUT_MS, that is 10 seconds, for a permit and asserts that one
        // arrived.
        assertTrue(semaphore.tryAcquire(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS));

    }




    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        server.stop();
    }
}
