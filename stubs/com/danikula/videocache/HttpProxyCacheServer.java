/*
 * A loopback proxy that serves each request on its own thread from a copy fetched once into
 * video-cache. getProxyUrl returns a file URL once that copy exists.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * STAND-IN for the video cache library's HttpProxyCacheServer, which no registry here serves: a
 * local HTTP proxy on 127.0.0.1 that fetches a remote URL once into the app's cache dir and serves
 * that copy (a single "Range: bytes=N-" is honoured). A URL already cached is given as a file URL.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File dir;
    private final ServerSocket socket;

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        try {
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s), TAG).start();
                } catch (IOException e) {
                    Log.e(TAG, "accept: " + e);
                    return;
                }
            }
        }, TAG);
        accept.setDaemon(true);
        accept.start();
    }

    public String getProxyUrl(String url) {
        File f = cacheFile(url);
        if (f.exists()) {
            return Uri.fromFile(f).toString();
        }
        try {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the listening socket, which ends the accept thread. */
    public void shutdown() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "shutdown: " + e);
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, new BigInteger(1, md5).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Downloads the whole source before sending any byte and never evicts, unlike the library,
     * which streams while caching and trims by an LRU limit.
     */
    private synchronized File fetch(String url) throws IOException {
        File f = cacheFile(url);
        if (!f.exists()) {
            File tmp = new File(dir, f.getName() + ".download");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out, Long.MAX_VALUE);
            }
            tmp.renameTo(f);
        }
        return f;
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            BufferedReader head = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            String url = URLDecoder.decode(head.readLine().split(" ")[1].substring(1), "UTF-8");
            long from = 0;
            for (String line; (line = head.readLine()) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    from = Long.parseLong(line.substring(13, line.indexOf('-')).trim());
                }
            }
            File f = fetch(url);
            long len = f.length();
            String status = from > 0 ? "206 Partial Content\r\nContent-Range: bytes " + from + "-" + (len - 1) + "/" + len : "200 OK";
            OutputStream out = c.getOutputStream();
            // The type is always video/mp4 here, whereas the library passes on the source's MIME
            // type.
            out.write(("HTTP/1.1 " + status + "\r\nAccept-Ranges: bytes\r\nContent-Type: video/mp4\r\nContent-Length: "
                    + (len - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            try (InputStream in = new FileInputStream(f)) {
                in.skip(from);
                copy(in, out, len - from);
            }
        } catch (Exception e) {
            Log.e(TAG, "serve: " + e);
        }
    }

    private static void copy(InputStream in, OutputStream out, long max) throws IOException {
        byte[] b = new byte[8192];
        for (int n; max > 0 && (n = in.read(b, 0, (int) Math.min(b.length, max))) > 0; max -= n) {
            out.write(b, 0, n);
        }
    }
}
