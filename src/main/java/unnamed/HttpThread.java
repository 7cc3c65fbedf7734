package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One GET request. status: 0 idle, 1 opening (the phone may be asking for network permission,
 * so no timeout), 2 waiting for or holding the reply, -1 failed, -4 network access refused.
 * onReceive dispatches a reply while status is 2 and NetworkRequester.responseData is set, unless
 * the request has a handler of its own (ListView.forType), which reads the reply itself.
 */
public final class HttpThread implements Runnable {
    public static int status = 0;
    // the request in progress; a WML gateway page instead of the reply re-runs it
    public static HttpThread instance = null;
    public ByteSink handler;
    private HttpConnection connection = null;
    private boolean cancelled = false;

    // The first argument is true at every call site; each request gets a fresh thread.
    public static HttpThread create(boolean unused, ByteSink handler) {
        HttpThread thread = new HttpThread();
        thread.handler = handler;
        instance = thread;
        return thread;
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void cancel() {
        cancelled = true;
        try {
            if (connection != null) connection.close();
        } catch (Exception e) {
        }
    }

    public final void run() {
        String url = NetworkRequester.pendingBody;
        NetworkRequester.pendingBody = null;
        if (url != null && NetworkRequester.requestType < 10) {
            // a sign-in goes first: the request with its own address (a picture) is run after it
            NetworkRequester.fullUrl = url;
            url = null;
        }
        if (url == null) {
            url = new StringBuffer("http://").append(NetworkRequester.host).append(NetworkRequester.path).append(NetworkRequester.query).toString();
        }
        status = 1;
        byte[] data = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            NetworkRequester.lastRequestTime = System.currentTimeMillis();
            status = 2;
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) throw new java.io.IOException();
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (SecurityException e) {
            if (!cancelled) status = -4;
        } catch (Exception e) {
            if (!cancelled) status = -1;
        } finally {
            try {
                if (in != null) in.close();
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
            connection = null;
        }
        // A reply that timed out (status reset to 0) or was replaced is dropped.
        if (data != null && !cancelled && status == 2) {
            NetworkRequester.responseData = data;
            handler.write(data);
        }
    }
}
