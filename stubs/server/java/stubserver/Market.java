/*
 * Serves one port with a hand-written HTTP/1.1 reader. Each accepted socket gets a daemon thread
 * that reads the header block, then either completes a websocket handshake on /ws and hands the
 * stream to a Connection, or answers two market HTTP paths from Server.data and closes. A second
 * daemon thread ticks once a second: move() shifts the prices and every open Connection gets push,
 * with a ping on every fifth tick. Reads and writes of Server.data lock Server.class, the same
 * lock Server's static synchronized handlers hold; each Connection also locks its subscriptions
 * map and serialises its frame writes in send.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Port 9000 of the replacement backend (Config.serverBaseUrl, Config.websocketUrl, Config.indexTickerUrl):
 * the market HTTP calls and the websocket /ws share the port, so both are answered here over one
 * ServerSocket. Subscribed tickers and the index are pushed every second, "ping" every five.
 */
public class Market {
    /**
     * The index's key in the same exchange_symbol form as tickers; push and http answer it from
     * Data.index instead of the ticker map.
     */
    static final String INDEX = "MARKETNEWS_INDEX_DA";
    /**
     * A copy-on-write list lets the tick thread iterate while reader threads add and remove
     * connections at the same time.
     */
    public static final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    /** Websocket connections accepted so far, for the tests. */
    public static final AtomicInteger accepted = new AtomicInteger();

    static void start(int port) throws IOException {
        // Binds to the address userapi.example resolves to, with a backlog of 50.
        final ServerSocket serverSocket = new ServerSocket(port, 50, Server.address());
        daemon(() -> {
            // The accept loop never ends; an accept error is printed and the next accept follows.
            while (true) {
                try {
                    final Socket socket = serverSocket.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        daemon(() -> {
            // tick starts at 1, so pings go out on ticks 5, 10, 15 and so on; an interrupt ends
            // the thread.
            for (int tick = 1; ; tick++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                move();
                for (Connection connection : connections) {
                    connection.push(tick % 5 == 0);
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Reads byte by byte up to the blank line ending the headers, so nothing past the head
            // is consumed: the same stream then carries websocket frames. End of stream first
            // closes the socket.
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    socket.close();
                    return;
                }
                head.write(b);
            }
            // Header names are lower-cased so lookups such as "upgrade" match any case; a request
            // line "GET /ws?a=1 HTTP/1.1" gives target "/ws?a=1", path "/ws" and query "a=1".
            String[] lines = head.toString("UTF-8").split("\r\n");
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
            }
            String target = lines[0].split(" ")[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> p = Server.params(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
            if (path.equals("/ws") && "websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                // Sec-WebSocket-Accept is the base64 SHA-1 of the client's key joined with the
                // fixed GUID of RFC 6455.
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                        (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + Base64.getEncoder().encodeToString(sha1) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // read blocks this thread for the whole life of the websocket.
                new Connection(socket, out).read(in);
                return;
            }
            Server.Reply reply = http(path, p);
            // Any status other than 200 is sent with the reason "Not Found"; every HTTP reply ends
            // with closing the socket.
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
            socket.close();
        } catch (Exception e) {
            // Any failure, such as a malformed request line or a reset peer, only closes the
            // socket.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Server.Reply http(String path, Map<String, String> p) {
        // Locking Server.class keeps these reads from interleaving with move() and with Server's
        // static synchronized handlers.
        synchronized (Server.class) {
            Data data = Server.data;
            if (path.equals("/market/v1/secondclass")) {
                String[][] rows = data.secondclass.get(p.get("key"));
                // An unknown key gives an empty array rather than null in "data".
                return Server.json(200, Server.map("data", rows == null ? new String[0][] : rows));
            }
            // Only the index is answered here: exchange=MARKETNEWS with symbol=INDEX_DA joins to
            // INDEX; any other ticker request gets the 404.
            if (path.equals("/market/v1/ticker") && INDEX.equals(p.get("exchange") + "_" + p.get("symbol"))) {
                return Server.json(200, Server.map("exchange", "MARKETNEWS", "symbol", "INDEX_DA", "market_type", "INDEX",
                        "last", data.index.last, "open", data.index.open));
            }
            return Server.json(404, Server.map("code", "404"));
        }
    }

    /** One step of a small random walk for every ticker and the index. */
    private static void move() {
        synchronized (Server.class) {
            for (Data.Ticker t : Server.data.tickers.values()) {
                // Steps at most 0.1% either way, rounded to cents: last 100.00 with a random 0.9
                // gives 100 × (1 + 0.4/500) = 100.08.
                t.last = Math.round(t.last * (1 + (Server.RANDOM.nextDouble() - 0.5) / 500) * 100) / 100.0;
                t.high = Math.max(t.high, t.last);
                t.low = Math.min(t.low, t.last);
                // Volume only grows, by up to 5 a tick, rounded to one decimal.
                t.volume = Math.round((t.volume + Server.RANDOM.nextDouble() * 5) * 10) / 10.0;
            }
            Data.Index index = Server.data.index;
            // The index moves half as far, at most 0.05% a step; its open never changes and only
            // high_7d follows it.
            index.last = Math.round(index.last * (1 + (Server.RANDOM.nextDouble() - 0.5) / 1000) * 100) / 100.0;
            index.high_7d = Math.max(index.high_7d, index.last);
        }
    }

    public static class Connection {
        final Socket socket;
        final OutputStream out;
        /** "pong" replies received, for the tests. */
        public volatile int pongs;
        /** key (exchange_symbol[_subinfo]) to {exchange, symbol, subinfo or null} */
        public final Map<String, String[]> subscriptions = new LinkedHashMap<String, String[]>();

        Connection(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        /** Reads frames until the client closes; text frames carry the (un)subscriptions. */
        void read(DataInputStream in) throws IOException {
            // Registered before the first frame so the tick thread sees it once subscriptions
            // arrive; the finally block removes it whatever ends the loop.
            connections.add(this);
            accepted.incrementAndGet();
            try {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.readUnsignedByte();
                    int b1 = in.readUnsignedByte();
                    // Seven length bits; 126 means a 16-bit length follows and 127 a 64-bit one,
                    // so a 300-byte payload arrives as 126 then 0x012C.
                    long length = b1 & 0x7f;
                    if (length == 126) {
                        length = in.readUnsignedShort();
                    } else if (length == 127) {
                        length = in.readLong();
                    }
                    byte[] mask = new byte[4];
                    // Client frames carry a mask; an unmasked frame keeps the all-zero array, so
                    // the XOR below leaves it unchanged.
                    if ((b1 & 0x80) != 0) {
                        in.readFully(mask);
                    }
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                    int opcode = b0 & 0x0f;
                    // Opcode 8 (close) is echoed and ends the loop, 9 (ping) is answered with 10
                    // (pong) and the same payload, 0 to 2 are gathered until a frame has the FIN
                    // bit; other opcodes are dropped.
                    if (opcode == 8) {
                        send(8, payload);
                        break;
                    } else if (opcode == 9) {
                        send(10, payload);
                    } else if (opcode <= 2) {
                        message.write(payload);
                        if ((b0 & 0x80) != 0) {
                            try {
                                // A message that fails to parse or lacks a field is logged and
                                // dropped; the connection stays open.
                                receive(message.toString("UTF-8"));
                            } catch (RuntimeException e) {
                                System.out.println("websocket: ignored message " + message.toString("UTF-8"));
                            }
                            message.reset();
                        }
                    }
                }
            } finally {
                connections.remove(this);
                socket.close();
            }
        }

        private void receive(String text) throws IOException {
            // Text that is not JSON is only counted when it is exactly "pong".
            if (!text.trim().startsWith("[") && !text.trim().startsWith("{")) {
                if (text.equals("pong")) {
                    pongs++;
                }
                return;
            }
            JsonElement element = JsonParser.parseString(text);
            // A single object is wrapped into an array so both forms run through the same loop;
            // {"event":"subscribe","exchange":"A","symbol":"B","market_subinfo":"C"} gives the key
            // A_B_C.
            JsonArray array = element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
            if (element.isJsonObject()) {
                array.add(element);
            }
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                String exchange = o.get("exchange").getAsString();
                String symbol = o.get("symbol").getAsString();
                String subinfo = o.has("market_subinfo") ? o.get("market_subinfo").getAsString() : null;
                String key = exchange + "_" + symbol + (subinfo == null ? "" : "_" + subinfo);
                String event = o.get("event").getAsString();
                synchronized (subscriptions) {
                    if (event.equals("subscribe")) {
                        subscriptions.put(key, new String[]{exchange, symbol, subinfo});
                    } else {
                        subscriptions.remove(key);
                    }
                }
                // Every entry gets its own reply echoing its event.
                sendText(Server.GSON.toJson(Server.map("event", event, "status", "success")));
            }
        }

        /** Sends the subscribed tickers and the index, and "ping" when asked. */
        void push(boolean ping) {
            List<String> messages = new ArrayList<String>();
            // The locks are always taken Server.class first, then subscriptions; receive takes
            // only the latter, so the two cannot wait on each other. Messages are built under the
            // locks and sent after them, so a slow socket does not hold Server.class.
            synchronized (Server.class) {
                synchronized (subscriptions) {
                    for (Map.Entry<String, String[]> entry : subscriptions.entrySet()) {
                        String[] s = entry.getValue();
                        Data.Ticker t = Server.data.tickers.get(entry.getKey());
                        Data.Index i = Server.data.index;
                        // Three shapes: the index key gets index fields; a ticker key with subinfo
                        // gets a FUTURE with numeric fields; a plain ticker gets last, open and
                        // volume as strings. A subscription with no matching ticker sends nothing.
                        if (entry.getKey().equals(INDEX)) {
                            messages.add(Server.GSON.toJson(Server.map("exchange", s[0], "symbol", s[1], "last", i.last, "open", i.open,
                                    "high_7d", i.high_7d, "volume_7d", i.volume_7d, "total_market_value", i.total_market_value,
                                    "market_value_7d", i.market_value_7d)));
                        } else if (t != null && s[2] != null) {
                            messages.add(Server.GSON.toJson(Server.map("exchange", s[0], "symbol", s[1], "market_type", "FUTURE",
                                    "market_subinfo", s[2], "last", t.last, "open", t.open, "high", t.high, "low", t.low, "volume", t.volume)));
                        } else if (t != null) {
                            messages.add(Server.GSON.toJson(Server.map("exchange", s[0], "symbol", s[1], "last", String.valueOf(t.last),
                                    "open", String.valueOf(t.open), "high", t.high, "low", t.low, "volume", String.valueOf(t.volume))));
                        }
                    }
                }
            }
            if (ping) {
                messages.add("ping");
            }
            try {
                for (String message : messages) {
                    sendText(message);
                }
            } catch (IOException e) {
                // A failed write drops the connection here; the reader thread then fails on its
                // socket and its finally block repeats the removal and close.
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void sendText(String text) throws IOException {
            send(1, text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Synchronized so frames from the tick thread and the reader thread (pongs, close echoes,
         * subscription replies) never interleave.
         */
        synchronized void send(int opcode, byte[] payload) throws IOException {
            // FIN bit plus opcode; server frames go out unmasked.
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                // Payloads from 126 to 65535 bytes take a 16-bit big-endian length after the 126
                // marker.
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                // Longer payloads take the 127 marker and a 64-bit big-endian length, highest byte
                // first.
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    out.write((int) ((long) payload.length >> shift) & 0xff);
                }
            }
            out.write(payload);
            out.flush();
        }
    }
}
