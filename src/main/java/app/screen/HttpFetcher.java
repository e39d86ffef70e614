package app.screen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher extends Thread {

    private String url;
    private long timeoutMillis = 180000;
    private int maxAttempts = 3;
    private int state;
    public static final int STATE_NONE   = -1;
    public static final int STATE_IDLE   =  0;
    public static final int STATE_SUCCEEDED = 1;
    public static final int STATE_DONE   =  2;
    public static final int STATE_FAILED =  3;

    public static final byte CODE_ONE  = 1;
    public static final byte CODE_ZERO = 0;

    private ResponseListener listener;
    private byte[] data;
    private String charset = null;
    private String expectedText = "";

    public static final byte FLAG_ZERO    = 0;
    public static final byte FLAG_ONE    = 1;
    public static final byte FLAG_TWO    = 0;

    private int attemptCount;
    private long startTime;

    public HttpFetcher() {
        expectedText = "";
    }

    public int getState() {
        return state;
    }

    /**
     * Thread.start may be called only once per thread, so a second connect on the same instance
     * throws IllegalThreadStateException; each request needs a new HttpFetcher.
     */
    public void connect(String connectUrl, long loadTimeMillis, int triedTimes, ResponseListener lsn) {
        state = STATE_NONE;
        url = connectUrl;
        timeoutMillis = loadTimeMillis;
        maxAttempts = triedTimes;
        listener = lsn;
        System.out.println("start to connect " + url);
        data = null;
            start();
    }

    public void run() {
        // When halted, the thread ends at once, leaves state at STATE_NONE and calls no listener
        // method.
        if (Kake2.Platform.isHalted()) return;
        state = STATE_IDLE;
        startTime = Kake2.Platform.currentTime();
        attemptCount = 0;
        // The loop ends on success, on SecurityException, or when checkLimits reports failure. An
        // IOException retries at once, with no delay.
        while (!checkLimits() && state != STATE_SUCCEEDED) {
            try {
                fetch();
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            } catch (SecurityException se) {
                listener.onFailure((byte) 27);
                state = STATE_DONE;
                return;
            }
            // A fetch that completes but lacks the expected text still counts against the attempt
            // limit, and the loop tries again.
            if (hasExpectedText()) {
                state = STATE_SUCCEEDED;
                listener.onSuccess();
                return;
            }
        }
    }

    /**
     * Checked before every attempt. maxAttempts 3 allows three fetches, and 0 or less leaves only
     * the timeout. The timeout is not checked while a fetch is blocked.
     */
    private boolean checkLimits() {
        boolean result = false;
        if (Kake2.Platform.currentTime() - startTime >= timeoutMillis) {
            result = true;
            System.out.println("Time out!");
            listener.onFailure((byte) 27);
        } else if (maxAttempts > 0 && attemptCount++ == maxAttempts) {
            result = true;
            System.out.println("Attempt is up!");
            listener.onFailure((byte) 27);
        }
        return result;
    }

    public final boolean isRunning() {
        return isAlive();
    }

    /**
     * With the default expectedText of "", any non-empty body matches, since indexOf of an empty
     * string returns 0. An empty or missing body never matches. An unsupported charset falls back
     * to the platform default encoding.
     */
    private boolean hasExpectedText() {
        boolean result = false;
        if (data != null && data.length > 0) {
            String dataStr = "";
            try {
                dataStr = new String(data, charset);
            } catch (UnsupportedEncodingException uee) {
                dataStr = new String(data);
            }
            if (dataStr.indexOf(expectedText) != -1) {
                result = true;
                System.out.println("Data is correct!");
            }
        }
        return result;
    }

    private void fetch() throws IOException, SecurityException {
        HttpConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            String host = "";
            String urlStr = url;
            if (urlStr.startsWith("http://")) {
                urlStr = urlStr.substring(7);
                host = urlStr.substring(0, urlStr.indexOf('/'));
                // the request goes through the gateway (the Gateway setting, 10.0.0.172 without
                // it); the real host is sent in X-Online-Host
                String gateway = Game.instance.midlet.getAppProperty("Gateway");
                urlStr = "http://" + (gateway == null ? "10.0.0.172" : gateway) + urlStr.substring(urlStr.indexOf('/'));
            }
            connection = (HttpConnection) Connector.open(urlStr);
            connection.setRequestProperty("X-Online-Host", host);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                throw new IOException("ResponseCode : " + responseCode);
            }
            // The charset is kept for hasExpectedText and getText; UTF-8 is assumed when the
            // response names none.
            charset = connection.getEncoding();
            if (charset == null) charset = "UTF-8";
            System.out.println("charCode = " + charset);
            inputStream = connection.openInputStream();
            bos = new ByteArrayOutputStream();
            // getLength returns -1 when the length is unknown, which selects the chunked read
            // below.
            int length = (int) connection.getLength();
            if (length > 0) {
                data = new byte[length];
                int i = 0, count = 0;
                // read may return fewer bytes than asked for, so the loop continues until length
                // bytes are in or the stream ends.
                while (i != length && count != -1) {
                    count = inputStream.read(data, i, length - i);
                    i += count;
                }
            } else {
                // When the length is unknown, the body is copied in chunks of up to 8 bytes until
                // the end of the stream.
                byte[] buf = new byte[8];
                int pos;
                while ((pos = inputStream.read(buf)) != -1) {
                    bos.write(buf, 0, pos);
                    bos.flush();
                }
                data = bos.toByteArray();
            }
        } catch (Exception e) {
            if (e instanceof IOException ) {
                throw new IOException();
            } else if (e instanceof SecurityException ) {
                throw new SecurityException();
            } else {
                throw new IOException(e.toString());
            }
        } finally {
            // Closes the stream, the buffer and the connection whether or not the read succeeded,
            // and ignores errors on close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {}
                inputStream = null;
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {}
                bos = null;
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {}
                connection = null;
            }
        }
        System.out.println("Data received : " + data.length + " bytes");
    }

    public void setExpectedText(String str) {
        expectedText = str;
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        // Returns null when Kake2.Platform.isDisabled(); otherwise decodes data with the charset
        // from the last fetch.
        if (Kake2.Platform.isDisabled()) return null;
        String text = null;
        try {
            text = new String(data, charset);
        } catch (UnsupportedEncodingException uee) {
            text = new String(data);
            uee.printStackTrace();
        }
        return text;
    }

}
