package com.lorrinia.sport.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN FOR THE CAMERA DEVICE (the Wi-Fi action camera), for tests and runs on this machine; not
 * part of the app. It listens on 127.0.0.1 only and answers, on one port, the app's control link
 * (UNTool frames "UNIO"|type|sid|size|payload, little-endian) and HTTP GET/HEAD with Range for the
 * card's files. Every answer is computed from the request and from the folder that plays the
 * camera's TF card (device path /mnt/extsd): the file list, the card's capacity (its disk; a
 * missing folder is "no card"), file URLs, delete, format, thumbnails found beside the videos
 * (&lt;dir&gt;/.thumb/&lt;name&gt;.bmp), settings, time, Wi-Fi password, factory reset, Wi-Fi off and
 * the firmware fetched from the phone's address. Its own state lives in &lt;card&gt;/.camera/:
 * settings.properties (settings, time offset, Wi-Fi password; removed by factory reset),
 * device.properties (uid, ssid, firmware; optional) and firmware.bin (the last firmware received).
 * GET /live.mp4 serves the newest video, as the camera's live picture.
 * <p>
 * Start by hand: java stubs/camera/com/lorrinia/sport/standin/CameraStandIn.java &lt;card folder&gt; &lt;port&gt;
 */
public class CameraStandIn {

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CameraStandIn <card folder> [port]");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        int port = camera.start();
        System.out.println("camera stand-in on 127.0.0.1:" + port + ", card " + camera.card.getAbsolutePath()
                + " (app: -Dun.device.address=127.0.0.1:" + port + ")");
    }

    static final int SEARCH = 30001;
    static final int SEARCH_RESP = 30002;
    static final int DISCONNECT = 30003;
    static final String DEVICE_ROOT = "/mnt/extsd";
    static final int LIST_PART_BYTES = 1024;
    static final int MAX_PAYLOAD = 65536;

    /** Setting commands, in the order 41013 reports them. */
    static final int[] SETTINGS = {40961, 40963, 40965, 40967, 40969, 40973, 40989, 40993, 41028, 41034,
            41036, 41038, 41040, 41042, 41046, 41048};
    /** On/off settings. */
    static final Set<Integer> TOGGLES = new HashSet<>(Arrays.asList(40973, 40989, 41042, 41046));
    /** Settings that exclude each other: setting one to a value clears the others. */
    static final int[][] EXCLUSIVE = {{40963, 41028}, {41036, 41038, 41048}};

    private final File card;
    private final File stateDir;
    private final int wantedPort;
    private final Properties settings = new Properties();
    private final Properties identity = new Properties();
    private final Set<Integer> issuedSids = new HashSet<>();
    private int nextSid = 1;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private volatile boolean running;

    public CameraStandIn(File card, int port) {
        this.card = card;
        this.stateDir = new File(card, ".camera");
        this.wantedPort = port;
    }

    /** Binds 127.0.0.1 (port 0 = any free port) and returns the port. */
    public synchronized int start() throws IOException {
        load(settings, new File(stateDir, "settings.properties"));
        load(identity, new File(stateDir, "device.properties"));
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort));
        running = true;
        thread("camera-accept", this::acceptLoop);
        thread("camera-card-watch", this::watchCard);
        log("listening on 127.0.0.1:" + server.getLocalPort());
        return server.getLocalPort();
    }

    /** Closes the port and every connection (as when the camera's Wi-Fi goes off). */
    public synchronized void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(false);
        t.start();
    }

    private static void log(String msg) {
        System.out.println("[camera stand-in] " + msg);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                thread("camera-conn", () -> serve(socket));
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    /** Control frames start with "UNIO"; anything else is HTTP. */
    private void serve(Socket socket) {
        try {
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(4);
            byte[] magic = new byte[4];
            int n = in.readNBytes(magic, 0, 4);
            in.reset();
            if (n == 4 && Arrays.equals(magic, "UNIO".getBytes(StandardCharsets.US_ASCII))) {
                Session session = new Session(socket);
                sessions.add(session);
                try {
                    session.readLoop(new DataInputStream(in));
                } finally {
                    sessions.remove(session);
                    session.close();
                }
            } else {
                serveHttp(socket, in);
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    // ------------------------------------------------------------------ control link

    private class Session {
        final Socket socket;
        final OutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }

        void send(int type, int sid, byte[] payload) {
            ByteBuffer frame = le(16 + payload.length);
            frame.put("UNIO".getBytes(StandardCharsets.US_ASCII)).putInt(type).putInt(sid).putInt(payload.length).put(payload);
            synchronized (out) {
                try {
                    out.write(frame.array());
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void readLoop(DataInputStream in) throws IOException {
            byte[] header = new byte[16];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                h.position(4);
                int type = h.getInt();
                int sid = h.getInt();
                int size = h.getInt();
                if (size < 0 || size > MAX_PAYLOAD) {
                    throw new IOException("bad size " + size);
                }
                byte[] payload = new byte[size];
                in.readFully(payload);
                log("command " + type + " (" + size + " bytes)");
                if (!handle(this, type, sid, payload)) {
                    return;
                }
            }
        }
    }

    /** Answers one command; false ends the session. */
    private boolean handle(Session s, int type, int sid, byte[] payload) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(payload, Math.max(payload.length, 256))).order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case SEARCH: {
                int prevSid = in.getInt();
                boolean known;
                synchronized (this) {
                    known = prevSid != 0 && issuedSids.contains(prevSid);
                    sid = known ? prevSid : nextSid++;
                    issuedSids.add(sid);
                }
                ByteBuffer r = le(164).putInt(sid);
                putText(r, identity.getProperty("uid", "UNCAM0001"), 64);
                putText(r, identity.getProperty("ssid", "UN-CAM"), 64);
                putText(r, identity.getProperty("firmware", "V1.0.0"), 32);
                s.send(SEARCH_RESP, sid, r.array());
                if (known) {
                    s.send(841, sid, new byte[0]); // the session goes on after a reconnect
                }
                return true;
            }
            case DISCONNECT:
                return false;
            case 41002: { // TF card capacity in MiB
                boolean present = card.isDirectory();
                s.send(41003, sid, le(16).putLong(present ? card.getUsableSpace() >> 20 : 0)
                        .putLong(present ? card.getTotalSpace() >> 20 : 0).array());
                return true;
            }
            case 40997: // file list
                sendFileList(s, sid);
                return true;
            case 40999: { // a file's URL
                File f = toFile(text(in, 256));
                String url = f != null && f.isFile()
                        ? "http://127.0.0.1:" + s.socket.getLocalPort() + toDevicePath(f) : "";
                ByteBuffer r = le(256);
                putText(r, url, 256);
                s.send(41000, sid, r.array());
                return true;
            }
            case 41004: { // delete a file and its thumbnail
                File f = toFile(text(in, 256));
                boolean ok = f != null && f.isFile() && f.delete();
                if (ok) {
                    thumbnailOf(f).delete();
                }
                resp(s, 41005, sid, ok);
                return true;
            }
            case 41032: { // a video's thumbnail
                File f = toFile(text(in, 256));
                File thumb = f == null ? null : thumbnailOf(f);
                ByteBuffer r = le(256);
                putText(r, thumb != null && thumb.isFile() ? toDevicePath(thumb) : "", 256);
                s.send(41033, sid, r.array());
                return true;
            }
            case 40991: // format
                resp(s, 40992, sid, card.isDirectory() && deleteContents(card));
                return true;
            case 41012: { // all settings
                ByteBuffer r = le(SETTINGS.length * 8);
                synchronized (settings) {
                    for (int t : SETTINGS) {
                        r.putInt(t).putInt(Integer.parseInt(settings.getProperty(String.valueOf(t), "0")));
                    }
                }
                s.send(41013, sid, r.array());
                return true;
            }
            case 40977: { // time sync: kept as the offset from this machine's clock
                boolean ok;
                try {
                    LocalDateTime t = LocalDateTime.of(in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt());
                    long offset = t.atZone(ZoneId.systemDefault()).toEpochSecond() - System.currentTimeMillis() / 1000;
                    ok = t.getYear() >= 1970 && store("time_offset", String.valueOf(offset));
                } catch (RuntimeException e) {
                    ok = false;
                }
                resp(s, 40978, sid, ok);
                return true;
            }
            case 41026: { // Wi-Fi password: 8 to 63 printable ASCII characters (WPA2)
                String pwd = text(in, 64);
                boolean ok = pwd.length() >= 8 && pwd.length() <= 63 && pwd.chars().allMatch(c -> c >= 0x20 && c <= 0x7e)
                        && store("wifi_password", pwd);
                resp(s, 41027, sid, ok);
                return true;
            }
            case 41044: { // factory reset
                synchronized (settings) {
                    settings.clear();
                }
                File f = new File(stateDir, "settings.properties");
                resp(s, 41045, sid, !f.exists() || f.delete());
                return true;
            }
            case 41008: // Wi-Fi off: the camera leaves the network
                log("Wi-Fi off");
                stop();
                return false;
            case 41058: { // fetch the firmware from the phone
                String ip = text(in, 64);
                String port = text(in, 16);
                resp(s, 12321, sid, fetchFirmware(ip, port));
                return true;
            }
            case 41052: // preview off
            case 41054: // preview on
            case 41022: // session set up again after 841
                resp(s, type + 1, sid, true);
                return true;
            default:
                if (Arrays.stream(SETTINGS).anyMatch(t -> t == type)) {
                    int value = in.getInt();
                    boolean ok = value >= 0 && (!TOGGLES.contains(type) || value <= 1) && storeSetting(type, value);
                    resp(s, type + 1, sid, ok);
                } else {
                    log("unknown command " + type);
                    resp(s, type + 1, sid, false);
                }
                return true;
        }
    }

    private void resp(Session s, int type, int sid, boolean ok) {
        s.send(type, sid, le(4).putInt(ok ? 0 : -1).array());
    }

    /** The list "path:size;..." sorted by name (newest last), in parts cut after a ';'. */
    private void sendFileList(Session s, int sid) {
        List<byte[]> parts = new ArrayList<>();
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        for (File f : mediaFiles()) {
            byte[] entry = (toDevicePath(f) + ":" + f.length() + ";").getBytes(StandardCharsets.UTF_8);
            if (part.size() > 0 && part.size() + entry.length > LIST_PART_BYTES) {
                parts.add(part.toByteArray());
                part.reset();
            }
            part.write(entry, 0, entry.length);
        }
        parts.add(part.toByteArray());
        for (int i = 0; i < parts.size(); i++) {
            byte[] list = parts.get(i);
            s.send(40998, sid, le(8 + list.length).putInt(i).putInt(parts.size()).put(list).array());
        }
    }

    /** Photos and videos on the card, by file name; hidden folders are skipped. */
    private List<File> mediaFiles() {
        List<File> files = new ArrayList<>();
        collect(card, files);
        files.sort((a, b) -> a.getName().equals(b.getName()) ? a.getPath().compareTo(b.getPath())
                : a.getName().compareTo(b.getName()));
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, files);
            } else if (name.matches("[^:;]+\\.(jpg|JPG|jpeg|JPEG|png|PNG|mp4|MP4)")) {
                files.add(f);
            }
        }
    }

    private static File thumbnailOf(File video) {
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        return new File(new File(video.getParentFile(), ".thumb"), (dot < 0 ? name : name.substring(0, dot)) + ".bmp");
    }

    private String toDevicePath(File f) {
        String rel = card.getAbsoluteFile().toPath().relativize(f.getAbsoluteFile().toPath()).toString();
        return DEVICE_ROOT + "/" + rel.replace(File.separatorChar, '/');
    }

    /** The card's file for a device path (slashes collapsed), or null outside the card. */
    private File toFile(String devicePath) {
        String path = devicePath.replaceAll("/+", "/");
        if (!path.startsWith(DEVICE_ROOT + "/")) {
            return null;
        }
        try {
            File base = card.getCanonicalFile();
            File f = new File(base, path.substring(DEVICE_ROOT.length() + 1)).getCanonicalFile();
            return f.toPath().startsWith(base.toPath()) && !f.equals(base) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Empties the card but keeps the camera's own state folder. */
    private boolean deleteContents(File dir) {
        boolean ok = true;
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            if (f.equals(stateDir)) {
                continue;
            }
            if (f.isDirectory()) {
                ok &= deleteContents(f);
            }
            ok &= f.delete();
        }
        return ok;
    }

    private boolean storeSetting(int type, int value) {
        synchronized (settings) {
            for (int[] group : EXCLUSIVE) {
                if (Arrays.stream(group).anyMatch(t -> t == type)) {
                    for (int other : group) {
                        settings.setProperty(String.valueOf(other), "0");
                    }
                }
            }
            return store(String.valueOf(type), String.valueOf(value));
        }
    }

    /** Keeps a value and saves the settings file (kept in memory only while there is no card). */
    private boolean store(String key, String value) {
        synchronized (settings) {
            settings.setProperty(key, value);
            if (!card.isDirectory()) {
                return true;
            }
            stateDir.mkdirs();
            try (OutputStream os = new FileOutputStream(new File(stateDir, "settings.properties"))) {
                settings.store(os, "camera stand-in settings");
                return true;
            } catch (IOException e) {
                log("settings not saved: " + e);
                return false;
            }
        }
    }

    private static void load(Properties props, File file) {
        if (file.isFile()) {
            try (InputStream is = new FileInputStream(file)) {
                props.load(is);
            } catch (IOException e) {
                log("cannot read " + file + ": " + e);
            }
        }
    }

    /** Reads the firmware from ip:port to its end into .camera/firmware.bin; true if any arrived. */
    private boolean fetchFirmware(String ip, String port) {
        if (!card.isDirectory()) {
            return false;
        }
        stateDir.mkdirs();
        File tmp = new File(stateDir, "firmware.bin.part");
        long received = 0;
        try (Socket socket = connectPhone(ip, Integer.parseInt(port))) {
            socket.setSoTimeout(10000);
            try (InputStream in = socket.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                received = in.transferTo(out);
            }
        } catch (IOException | RuntimeException e) {
            log("firmware fetch from " + ip + ":" + port + " failed: " + e);
            tmp.delete();
            return false;
        }
        log("firmware received: " + received + " bytes");
        File fw = new File(stateDir, "firmware.bin");
        fw.delete();
        return received > 0 && tmp.renameTo(fw);
    }

    /** Connects to the phone's server, trying again for up to 3 s while it is not listening yet. */
    private static Socket connectPhone(String ip, int port) throws IOException {
        for (int tries = 1; ; tries++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), 5000);
                return socket;
            } catch (ConnectException e) {
                socket.close();
                if (tries == 30) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** Tells every connected phone when the card comes or goes (41050 / 41051). */
    private void watchCard() {
        boolean present = card.isDirectory();
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            boolean now = card.isDirectory();
            if (now != present) {
                present = now;
                for (Session s : sessions) {
                    s.send(now ? 41050 : 41051, 0, new byte[0]);
                }
            }
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void putText(ByteBuffer buf, String text, int length) {
        byte[] field = new byte[length];
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, field, 0, Math.min(b.length, length - 1));
        buf.put(field);
    }

    /** A NUL-padded UTF-8 field read from the buffer's position. */
    private static String text(ByteBuffer buf, int length) {
        byte[] b = new byte[length];
        buf.get(b);
        int end = 0;
        while (end < length && b[end] != 0) {
            end++;
        }
        return new String(b, 0, end, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ HTTP

    private void serveHttp(Socket socket, InputStream in) throws IOException {
        String requestLine = readLine(in);
        String range = null;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("range")) {
                range = line.substring(colon + 1).trim();
            }
        }
        OutputStream out = socket.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2) {
            return;
        }
        log("HTTP " + requestLine);
        String method = parts[0];
        if (!method.equals("GET") && !method.equals("HEAD")) {
            head(out, "405 Method Not Allowed", 0, null, null);
            return;
        }
        String path = parts[1];
        int q = path.indexOf('?');
        path = URLDecoder.decode((q < 0 ? path : path.substring(0, q)).replace("+", "%2B"), "UTF-8").replaceAll("/+", "/");
        File file;
        if (path.equals("/live.mp4")) {
            List<File> media = mediaFiles();
            media.removeIf(f -> !f.getName().toLowerCase(Locale.US).endsWith(".mp4"));
            file = media.isEmpty() ? null : media.get(media.size() - 1);
        } else {
            file = toFile(path);
        }
        if (file == null || !file.isFile()) {
            head(out, "404 Not Found", 0, null, null);
            return;
        }
        sendFile(out, file, range, method.equals("HEAD"));
    }

    private static void sendFile(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String status = "200 OK";
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
            boolean ok = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (ok && m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else if (ok) {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
            }
            if (!ok || start >= length || start > end) {
                head(out, "416 Range Not Satisfiable", 0, null, "Content-Range: bytes */" + length + "\r\n");
                return;
            }
            status = "206 Partial Content";
        }
        long count = end - start + 1;
        head(out, status, count, contentType(file.getName()),
                range == null ? null : "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n");
        if (headOnly) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
        out.flush();
    }

    private static void head(OutputStream out, String status, long length, String type, String extra) throws IOException {
        String h = "HTTP/1.1 " + status + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n")
                + "Content-Length: " + length + "\r\n"
                + "Accept-Ranges: bytes\r\n"
                + (extra == null ? "" : extra)
                + "Connection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".bmp")) {
            return "image/bmp";
        }
        return "application/octet-stream";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }
}
