package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the home gateway (192.168.0.10): the TCP protocol with the 40-byte header that
 * com.android.sdk.network.PPManager speaks on port 49000, the JPEG streams that
 * com.android.sdk.widget.SdkSurface reads on the video ports (49004-49012 and each camera's), and the
 * SIP registrar/proxy (UDP, the port answered to 0x1028) that the tccallmanager stand-in talks to.
 * State lives in memory (db), seeded from stubs/server/data/gateway.json (or -Dlido.gatewayData).
 * Run alone, console lines "alarm <detect point id>", "call <number>" and "bye" raise an alarm on a
 * detect point, ring the registered phone from that number and end the call.
 */
public class HomeGateway {

    public final JsonObject db;
    private final List<Conn> clients = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private DatagramSocket sip;
    /** The phone's SIP contact, learnt from its REGISTER. */
    private SocketAddress phone;
    private int callSeq;
    /** The camera stream (video port) each registered number watches, chosen by 0x102A. */
    private final Map<String, Integer> cameraOf = new ConcurrentHashMap<>();
    /** Frame numbers rise across connections: SdkSurface drops a frame not above the last shown. */
    private final AtomicInteger frameSeq = new AtomicInteger();

    /** One app connection; user is set once it registered. */
    private static class Conn {
        final Socket s;
        String user;

        Conn(Socket s) {
            this.s = s;
        }
    }

    public HomeGateway() throws IOException {
        db = seed();
    }

    private static JsonObject seed() throws IOException {
        String data = System.getProperty("lido.gatewayData", "stubs/server/data/gateway.json");
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Listens on 127.0.0.1: port (49000 for the app), the video ports and the SIP port of the data. */
    public static HomeGateway start(int port) throws IOException {
        HomeGateway g = new HomeGateway();
        g.listen(port, g::serve);
        for (JsonElement p : g.db.getAsJsonArray("videoPorts")) g.video(p.getAsInt(), "door " + p.getAsInt(), false);
        for (JsonElement c : g.db.getAsJsonArray("cameras")) g.video(c.getAsJsonObject().get("videoPort").getAsInt(), str(c, "name"), true);
        g.sip = new DatagramSocket(g.db.get("sipPort").getAsInt(), InetAddress.getLoopbackAddress());
        daemon(g::sipLoop);
        return g;
    }

    public int sipPort() {
        return sip.getLocalPort();
    }

    /** Closes everything; connections are reset, so PPManager drops its link and can init again. */
    public void stop() {
        for (ServerSocket s : servers) close(s);
        for (Socket s : sockets) {
            try {
                s.setSoLinger(true, 0);
            } catch (IOException ignored) {
            }
            close(s);
        }
        sip.close();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HomeGateway g = start(args.length > 0 ? Integer.parseInt(args[0]) : 49000);
        System.out.println("home gateway stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "49000") + ", SIP udp " + g.sipPort()
                + "; commands: alarm <id> | call <number> | bye");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("alarm") && w.length > 1) g.raiseAlarm(Integer.parseInt(w[1]));
            else if (w[0].equals("call") && w.length > 1) g.call(w[1]);
            else if (w[0].equals("bye")) g.hangUp();
        }
        // stdin closed: keep serving
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    // ---- what a test (or the console) does

    /** Back to the seed data (a test's fresh start); connections and the phone's SIP contact stay. */
    public synchronized void reset() throws IOException {
        for (String k : new ArrayList<>(db.keySet())) db.remove(k);
        for (Map.Entry<String, JsonElement> e : seed().entrySet()) db.add(e.getKey(), e.getValue());
    }

    /** Resets the app connections, as a restart of the gateway would: PPManager drops its link and can init again. */
    public void disconnect() {
        for (Conn c : clients) {
            try {
                c.s.setSoLinger(true, 0);
            } catch (IOException ignored) {
            }
            close(c.s);
        }
    }

    /** A detect point goes off: it is marked alarming, logged in the history and 0x9007 is pushed. */
    public synchronized void raiseAlarm(int detectPoint) {
        JsonObject dp = find("detectPoints", detectPoint);
        dp.addProperty("alarm", 1);
        JsonObject h = new JsonObject();
        h.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        h.addProperty("info", str(dp, "name") + " 报警");
        db.getAsJsonArray("alarmHistory").add(h);
        push(0x9007, new Out().b(detectPoint).u16(db.get("alarmDuration").getAsInt()));
    }

    /** Rings the registered phone from number (a unit's number: "H102", "D1", "b1"...). */
    public synchronized void call(String number) {
        if (phone == null) {
            System.out.println("gateway: no phone registered for SIP");
            return;
        }
        JsonObject call = new JsonObject();
        call.addProperty("id", "gw-" + (++callSeq));
        call.addProperty("from", number);
        call.addProperty("to", "phone");
        call.addProperty("state", "ringing");
        db.add("call", call);
        sipSend(phone, "INVITE sip:phone SIP/2.0\r\nFrom: <sip:" + number + "@gateway>\r\nCall-ID: " + str(call, "id") + "\r\nCSeq: 1 INVITE\r\n");
    }

    /** The gateway's side ends the current call. */
    public synchronized void hangUp() {
        if (!db.has("call")) return;
        sipSend(phone, "BYE sip:phone SIP/2.0\r\nCall-ID: " + str(db.getAsJsonObject("call"), "id") + "\r\nCSeq: 2 BYE\r\n");
        db.remove("call");
    }

    // ---- the 40-byte-header protocol

    private void serve(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        Conn c = new Conn(s);
        clients.add(c);
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[40];
            while (true) {
                in.readFully(head);
                byte[] body = new byte[ByteBuffer.wrap(head, 36, 4).getInt()];
                in.readFully(body);
                synchronized (this) {
                    answer(c, ByteBuffer.wrap(head, 34, 2).getShort() & 0xffff, ByteBuffer.wrap(body));
                }
            }
        } finally {
            clients.remove(c);
        }
    }

    private void answer(Conn c, int type, ByteBuffer in) throws IOException {
        switch (type) {
        case 0x1000: { // register
            String user = s(in), pwd = s(in);
            if (pwd.equals(str(db.getAsJsonObject("users"), user))) {
                c.user = user;
                send(c, 0x5000, new Out().b(1).s(str(db, "broadcastNumber")).s(c.s.getLocalAddress().getHostAddress()));
            } else {
                send(c, 0x5000, new Out().b(2).b(1));
            }
            break;
        }
        case 0x100F: // keepalive
            send(c, 0x500F, new Out());
            break;
        case 0x1028:
            send(c, 0x5028, new Out().u16(sipPort()));
            break;
        case 0x1006:
            send(c, 0x5006, scenes());
            break;
        case 0x100A: {
            int id = in.get();
            JsonObject scene = find("scenes", id);
            if (scene != null) db.addProperty("currentScene", id);
            send(c, 0x500A, new Out().b(id).b(scene != null ? 1 : 2));
            if (scene == null) break;
            push(0x9005, scenes());
            // a scene's linked security profile (0: none) is applied with it
            JsonObject linked = num(scene, "profile") == 0 ? null : find("profiles", num(scene, "profile"));
            if (linked != null) applyProfile(linked);
            break;
        }
        case 0x9018:
            zwave(c, in);
            break;
        case 0x1015: {
            JsonArray ps = db.getAsJsonArray("profiles");
            Out o = new Out().b(ps.size()).b(db.get("currentProfile").getAsInt());
            for (JsonElement p : ps) o.b(num(p, "id")).s(str(p, "name"));
            send(c, 0x5015, o);
            break;
        }
        case 0x1008: { // set security profile
            int id = in.get();
            String pwd = s(in);
            JsonObject p = find("profiles", id);
            int result = !pwd.equals(str(db, "securityPassword")) ? 3 : p == null ? 2 : 1;
            send(c, 0x5008, new Out().b(id).b(result));
            if (result == 1) applyProfile(p);
            break;
        }
        case 0x1009:
            send(c, 0x5009, detectPoints());
            break;
        case 0x100E:
            send(c, 0x500E, history(s(in)));
            break;
        case 0x101A:
            send(c, 0x501A, new Out().b(s(in).equals(str(db, "securityPassword")) ? 1 : 2));
            break;
        case 0x1019: {
            String old = s(in), neu = s(in);
            if (old.equals(str(db, "securityPassword"))) {
                db.addProperty("securityPassword", neu);
                send(c, 0x5019, new Out().b(1));
            } else {
                send(c, 0x5019, new Out().b(2).b(1));
            }
            break;
        }
        case 0x1017:
            send(c, 0x5017, units());
            break;
        case 0x1001: { // open door: [doorId][requirePasswordFlag][pwd]
            int id = in.get(), flag = in.get();
            String pwd = s(in);
            JsonObject d = find("doors", id);
            boolean ok = d != null && (flag == 0 || pwd.equals(str(d, "password")));
            if (ok) d.addProperty("opened", num(d, "opened") + 1);
            send(c, 0x5001, new Out().b(id).b(ok ? 1 : 2));
            break;
        }
        case 0x3004: { // open a door station's door by its number
            String number = s(in);
            JsonObject d = null;
            for (JsonElement e : db.getAsJsonArray("doors")) if (number.equals(str(e, "number"))) d = e.getAsJsonObject();
            if (d != null) d.addProperty("opened", num(d, "opened") + 1);
            send(c, 0x7004, new Out().b(d != null ? 1 : 2).b(d != null ? 1 : 0));
            break;
        }
        case 0x1011: {
            JsonArray cams = db.getAsJsonArray("cameras");
            Out o = new Out().b(cams.size());
            for (JsonElement e : cams) {
                o.b(num(e, "id")).b(num(e, "type")).b(num(e, "subType")).s(str(e, "name")).s(str(e, "ip")).s(str(e, "port"))
                        .s(str(e, "user")).s(str(e, "password"));
            }
            send(c, 0x5011, o);
            break;
        }
        case 0x102A: { // camera video: the camera's stream port
            int camType = in.get();
            String ip = s(in), port = s(in), user = s(in), pwd = s(in);
            JsonElement cam = db.getAsJsonArray("cameras").get(0);
            for (JsonElement e : db.getAsJsonArray("cameras")) if (ip.equals(str(e, "ip")) && port.equals(str(e, "port"))) cam = e;
            send(c, 0x502A, new Out().b(camType).s(ip).s(port).s(user).s(pwd).s(str(cam, "videoPort")));
            cameraOf.put(c.user, num(cam, "videoPort"));
            break;
        }
        default:
            System.out.println("gateway: no answer to 0x" + Integer.toHexString(type));
        }
    }

    /** Z-Wave tunnel 0x9018 -> 0x9019: devices by type, and setting a device's value. */
    private void zwave(Conn c, ByteBuffer in) throws IOException {
        int sub = in.getShort() & 0xffff;
        if (sub == 0x0004) {
            int typeId = in.get();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : db.getAsJsonArray("devices")) if (typeId == -1 || num(e, "type") == typeId) list.add(e.getAsJsonObject());
            send(c, 0x9019, devices(new Out().u16(0x5004).b(typeId), list));
        } else if (sub == 0xA001) {
            String id = s(in), value = s(in);
            for (JsonElement e : db.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (!id.equals(str(d, "id"))) continue;
                if (num(d, "type") == 7) { // air conditioner: stored "on|off,temp,mode", set as "mode,temp" or "power"
                    String[] cur = str(d, "value").split(","), set = value.split(",");
                    value = value.equals("power") ? "off," + cur[1] + "," + cur[2] : "on," + set[1] + "," + set[0];
                }
                d.addProperty("value", value);
                push(0x9019, devices(new Out().u16(0xD001).b(0), List.of(d)));
            }
        } else {
            System.out.println("gateway: no answer to z-wave 0x" + Integer.toHexString(sub));
        }
    }

    private static Out devices(Out o, List<JsonObject> list) {
        o.b(list.size());
        for (JsonObject d : list) o.s(str(d, "id")).b(num(d, "type")).s(str(d, "name")).s(str(d, "value"));
        return o;
    }

    /** Makes p the current security profile, clears the alarms and tells every link (0x9002). */
    private void applyProfile(JsonObject p) {
        db.addProperty("currentProfile", num(p, "id"));
        for (JsonElement dp : db.getAsJsonArray("detectPoints")) dp.getAsJsonObject().addProperty("alarm", 0);
        push(0x9002, new Out().b(num(p, "id")).u16(num(p, "delay")));
    }

    private Out scenes() {
        JsonArray ss = db.getAsJsonArray("scenes");
        Out o = new Out().b(ss.size()).b(db.get("currentScene").getAsInt());
        for (JsonElement e : ss) o.b(num(e, "id")).s(str(e, "name")).b(num(e, "status")).b(num(e, "profile"));
        return o;
    }

    private Out detectPoints() {
        JsonArray dps = db.getAsJsonArray("detectPoints"), ps = db.getAsJsonArray("profiles");
        Out o = new Out().b(dps.size());
        for (JsonElement e : dps) o.b(num(e, "id")).s(str(e, "name")).b(num(e, "type")).b(num(e, "delay")).b(num(e, "alarm"));
        o.b(ps.size()).b(db.get("currentProfile").getAsInt());
        for (JsonElement p : ps) {
            o.b(num(p, "id")).s(str(p, "name"));
            JsonArray active = p.getAsJsonObject().getAsJsonArray("points");
            for (JsonElement e : dps) o.b(num(e, "id")).b(active.contains(e.getAsJsonObject().get("id")) ? 1 : 0).b(0);
        }
        return o;
    }

    /** q is "" for all records or "<start> <end>" (dates, any separators); newest first. */
    private Out history(String q) {
        String[] range = q.trim().isEmpty() ? null : q.trim().split("\\s+");
        List<JsonObject> hits = new ArrayList<>();
        JsonArray all = db.getAsJsonArray("alarmHistory");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject h = all.get(i).getAsJsonObject();
            String day = day(str(h, "time"));
            if (range == null || day.compareTo(day(range[0])) >= 0 && day.compareTo(day(range[range.length - 1])) <= 0) hits.add(h);
        }
        Out o = new Out().s(q).u16(hits.size());
        for (int i = 0; i < hits.size(); i++) o.u16(i + 1).b(0).s(str(hits.get(i), "time")).s(str(hits.get(i), "info"));
        return o;
    }

    /** "2024-5-1 08:00" or "2024/05/01" -> "20240501". */
    private static String day(String date) {
        Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})\\D*(\\d{1,2})").matcher(date);
        return m.find() ? String.format("%s%02d%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : date;
    }

    /** Units grouped by type (1 indoor, 2 door station, 3 phone, 4 IP phone, 5 IP TV). */
    private Out units() {
        Out groups = new Out();
        int n = 0;
        for (int type = 1; type <= 5; type++) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : db.getAsJsonArray("units")) if (num(e, "type") == type) list.add(e.getAsJsonObject());
            if (list.isEmpty()) continue;
            n++;
            groups.b(type).b(list.size());
            for (JsonObject u : list) {
                groups.b(num(u, "id")).s(str(u, "name")).s(str(u, "number")).b(num(u, "subType")).b(num(u, "status")).s(str(u, "ip"));
            }
        }
        return new Out().b(n).put(groups.toByteArray());
    }

    private void push(int type, Out payload) {
        for (Conn c : clients) {
            if (c.user == null) continue;
            try {
                send(c, type, payload);
            } catch (IOException e) {
                clients.remove(c);
            }
        }
    }

    /** Header and payload in one write: PPManager reads the 40 bytes with one read. */
    private static void send(Conn c, int type, Out payload) throws IOException {
        byte[] p = payload.toByteArray();
        ByteBuffer f = ByteBuffer.allocate(40 + p.length);
        f.putShort((short) 3).put(10, (byte) 3).position(34);
        f.putShort((short) type).putInt(p.length).put(p);
        synchronized (c) {
            c.s.getOutputStream().write(f.array());
        }
    }

    // ---- video: SdkSurface sends 40 bytes (tag, number), then reads [seq][len][jpeg] frames

    private void video(int port, String source, boolean camera) throws IOException {
        listen(port, s -> {
            try (OutputStream out = s.getOutputStream()) {
                byte[] head = new byte[40];
                new DataInputStream(s.getInputStream()).readFully(head);
                String number = new String(head, 13, head[12], StandardCharsets.UTF_8);
                float hue = (source.hashCode() & 0xffff) / 65536f;
                // a camera's stream ends once its viewer chose another camera (SdkSurface then reconnects on the new port)
                while (!camera || port == cameraOf.getOrDefault(number, port)) {
                    int seq = frameSeq.incrementAndGet();
                    byte[] jpeg = frame(hue, seq);
                    out.write(ByteBuffer.allocate(8 + jpeg.length).putInt(seq).putInt(jpeg.length).put(jpeg).array());
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        });
    }

    /** A 320x240 picture in the source's colour with a square that moves from frame to frame. */
    private static byte[] frame(float hue, int seq) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.5f, 0.7f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect(seq * 8 % 280, 100, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- SIP (plain text over UDP): REGISTER, calls both ways

    private void sipLoop() {
        byte[] buf = new byte[4096];
        while (!sip.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                sip.receive(p);
            } catch (IOException e) {
                return;
            }
            String m = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            synchronized (this) {
                sipHandle(m, p.getSocketAddress());
            }
        }
    }

    private void sipHandle(String m, SocketAddress from) {
        String callId = header(m, "Call-ID");
        JsonObject call = db.has("call") ? db.getAsJsonObject("call") : null;
        boolean thisCall = call != null && str(call, "id").equals(callId);
        if (m.startsWith("REGISTER ")) {
            String user = sipUser(header(m, "From"));
            boolean ok = header(m, "Authorization").equals(str(db.getAsJsonObject("users"), user));
            if (ok) phone = from;
            sipReply(from, m, ok ? "200 OK" : "403 Forbidden");
        } else if (m.startsWith("INVITE ")) { // the phone calls a unit
            String to = sipUser(m.substring(7));
            JsonObject unit = null;
            for (JsonElement e : db.getAsJsonArray("units")) if (to.equals(str(e, "number"))) unit = e.getAsJsonObject();
            if (unit == null || num(unit, "status") == 0 || call != null) { // unknown, offline or busy
                sipReply(from, m, unit == null ? "404 Not Found" : num(unit, "status") == 0 ? "480 Temporarily Unavailable" : "486 Busy Here");
                return;
            }
            call = new JsonObject();
            call.addProperty("id", callId);
            call.addProperty("from", sipUser(header(m, "From")));
            call.addProperty("to", to);
            call.addProperty("state", "ringing");
            db.add("call", call);
            sipReply(from, m, "180 Ringing");
            final JsonObject ringing = call;
            daemon(() -> { // the unit answers after a while
                Thread.sleep(db.get("answerAfterMs").getAsLong());
                synchronized (this) {
                    if (db.get("call") == ringing && str(ringing, "state").equals("ringing")) {
                        ringing.addProperty("state", "connected");
                        sipReply(from, m, "200 OK");
                    }
                }
            });
        } else if (m.startsWith("CANCEL ") || m.startsWith("BYE ")) {
            sipReply(from, m, "200 OK");
            if (thisCall) db.remove("call");
        } else if (m.startsWith("SIP/2.0 ") && thisCall && header(m, "CSeq").endsWith("INVITE")) { // the phone answers our call
            int code = Integer.parseInt(m.substring(8, 11));
            if (code == 200) call.addProperty("state", "connected");
            else if (code >= 300) db.remove("call");
        }
    }

    private void sipReply(SocketAddress to, String request, String status) {
        sipSend(to, "SIP/2.0 " + status + "\r\nFrom: " + header(request, "From") + "\r\nCall-ID: " + header(request, "Call-ID")
                + "\r\nCSeq: " + header(request, "CSeq") + "\r\n");
    }

    private void sipSend(SocketAddress to, String m) {
        if (to == null) {
            System.out.println("gateway: no phone registered for SIP");
            return;
        }
        byte[] b = (m + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        try {
            sip.send(new DatagramPacket(b, b.length, to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String header(String m, String name) {
        Matcher h = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(m);
        return h.find() ? h.group(1) : "";
    }

    /** "<sip:101@127.0.0.1>" or "sip:H101@127.0.0.1:5060 SIP/2.0" -> the user part. */
    private static String sipUser(String s) {
        Matcher u = Pattern.compile("sip:([^@>\\s]+)").matcher(s);
        return u.find() ? u.group(1) : "";
    }

    // ---- helpers

    interface Job {
        void run() throws Exception;
    }

    interface Handler {
        void serve(Socket s) throws Exception;
    }

    private void listen(int port, Handler h) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        daemon(() -> {
            while (true) {
                Socket s = server.accept();
                sockets.add(s);
                daemon(() -> {
                    try {
                        h.serve(s);
                    } finally {
                        sockets.remove(s);
                        close(s);
                    }
                });
            }
        });
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // socket closed: the connection or the server ended
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** The item of db list `name` with this id, or null. */
    private JsonObject find(String name, int id) {
        for (JsonElement e : db.getAsJsonArray(name)) if (num(e, "id") == id) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement o, String name) {
        JsonElement e = o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonElement o, String name) {
        JsonElement e = o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** [len byte][UTF-8 bytes]. */
    private static String s(ByteBuffer in) {
        byte[] b = new byte[in.get() & 0xff];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** A payload: bytes, u16 big-endian, strings as [len byte][UTF-8]. */
    private static class Out extends ByteArrayOutputStream {
        Out b(int v) {
            write(v);
            return this;
        }

        Out u16(int v) {
            return b(v >> 8).b(v);
        }

        Out s(String v) {
            byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            return b(b.length).put(b);
        }

        Out put(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }
}
