// Stand-in for the fr.maxcom libmedia library (not on Maven Central): only the members the app calls.
// Serves one local file over HTTP on 127.0.0.1 (a free port), decrypted through the CipherFactory's cipher
// (a stream cipher such as AES/CTR: same length as the file). HTTP Range requests are served by rebasing the
// counter: IV of getCipher() + offset/16, then skipping offset%16 decrypted bytes.
package fr.maxcom.http;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Construct it first, since the constructor binds the loopback port, then set the cipher factory
 * and call start(); each accepted connection is served on its own thread, and getURL can be called
 * at any time because it only swaps the file that all later requests read.
 */
public class LocalSingleHttpServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final ServerSocket serverSocket;
    private CipherFactory cipherFactory;
    private volatile File file;

    public LocalSingleHttpServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void setCipherFactory(CipherFactory cipherFactory) {
        this.cipherFactory = cipherFactory;
    }

    public void start() throws IOException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "LocalSingleHttpServer");
        t.setDaemon(true);
        t.start();
    }

    /** Makes path the file served and returns the URL to give to a player. */
    public String getURL(String path) {
        file = new File(path);
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + Uri.encode(file.getName());
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            String range = null;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            File f = file;
            if (requestLine == null || f == null || !f.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            long length = f.length();
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            Matcher m = range != null ? RANGE.matcher(range) : null;
            if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
                if (m.group(1).length() == 0) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (m.group(2).length() > 0) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    out.flush();
                    return;
                }
                partial = true;
            }
            long count = end - start + 1;
            StringBuilder head = new StringBuilder();
            head.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            String type = java.net.URLConnection.guessContentTypeFromName(f.getName());
            head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            head.append("Content-Length: ").append(count).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (!requestLine.startsWith("HEAD ")) {
                writeBody(f, start, count, out);
            }
            out.flush();
        } catch (Exception e) {
            // client went away or cipher failed: drop the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void writeBody(File f, long start, long count, OutputStream out) throws Exception {
        long blockStart = start - start % 16;
        int skip = (int) (start - blockStart);
        Cipher cipher = null;
        if (cipherFactory != null) {
            cipher = cipherFactory.getCipher();
            if (blockStart > 0) {
                cipher = cipherFactory.rebaseCipher(addToCounter(cipher.getIV(), blockStart / 16));
            }
        }
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(blockStart);
            byte[] buf = new byte[64 * 1024];
            long left = count;
            boolean end = false;
            while (left > 0 && !end) {
                int n = raf.read(buf);
                end = n == -1;
                byte[] data;
                int len;
                if (cipher == null) {
                    data = buf;
                    len = Math.max(n, 0);
                } else {
                    // the cipher may hold back a partial block until doFinal
                    data = end ? cipher.doFinal() : cipher.update(buf, 0, n);
                    len = data != null ? data.length : 0;
                }
                int from = Math.min(skip, len);
                skip -= from;
                int write = (int) Math.min(left, len - from);
                out.write(data, from, write);
                left -= write;
            }
        } finally {
            raf.close();
        }
    }

    /** iv + blocks, as a 128-bit big-endian counter (wrapping). */
    private static byte[] addToCounter(byte[] iv, long blocks) {
        BigInteger sum = new BigInteger(1, iv).add(BigInteger.valueOf(blocks));
        byte[] raw = sum.toByteArray();
        byte[] result = new byte[iv.length];
        int n = Math.min(raw.length, result.length);
        System.arraycopy(raw, raw.length - n, result, result.length - n, n);
        return result;
    }
}
