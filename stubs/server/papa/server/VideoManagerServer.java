/*
 * Stand-in for the app's backend (video_manager/...): the HTTP service behind the app's two hosts
 * (written from what the app sends and reads). Serves the app's 27 endpoints, the QQ sign-in endpoint
 * Android_QQLogin, the reviewers' endpoint Admin_SetAuditStatic and the uploaded media
 * (GET /video_manager/upload/..., with Range support), on 127.0.0.1 only. Every answer comes from what
 * was posted; the state is kept in <dataDir>/db.json (rewritten after each change), media in <dataDir>/upload/.
 * Started by VideoManagerServer.start(port, dir): the README's start and the tests.
 */
package papa.server;

import com.google.common.html.HtmlEscapers;
import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpServer routes every request under PREFIX to handle. Paths under upload/ go to serveFile,
 * outside the lock. Any other request is parsed into text fields p and file parts, and passed to
 * api by name while lock is held. All shared state is db, plus its copy in db.json, which save
 * rewrites while the same lock is still held.
 */
public class VideoManagerServer {
    // ---- stored records; field names are the app's model keys ----
    static class User { String _id, nick, icon, sex, token, mood; int gold; }
    /**
     * like is a count kept as a string and recomputed on each like change. audit_static starts as
     * "new", and the public lists show only works whose value is "pass". path and image are
     * relative to dataDir.
     */
    static class Work { String _id, video_user_id, user_nick, user_icon, title, type, image, path, like, audit_static; }
    /**
     * Each record is one follower-to-followed pair. attention_state is "attention", or "at_at"
     * when the followed user also follows back.
     */
    static class Attention { String attention_user_id, attention_user_at_id, attention_state, attention_spare, user_nick, user_icon, time; }
    static class Collect { String video_audio_id, user_id, user_nick, user_icon, time; }
    /**
     * A comment is identified by commenter, work and time together (see findComment).
     * comment_spare "pass" marks it as read; anything else counts as unread.
     */
    static class Comment { String comment_video_audio_id, comment_user_id, comment_reply_text, comment_spare, user_nick, user_icon, time; int comment_praise; }
    static class Like { String like_video_audio_id, like_user_id, user_icon, user_nick, time; }
    /**
     * state stays "unread" until Android_UpdateReward_History_State marks the receiver's rewards
     * "read".
     */
    static class Reward { String user_id, user_nick, reward_by_user_id, video_audio_id, video_audio_title, time, state; int reward_gold; }
    /**
     * Holds a multipart part that carried a filename, with its raw bytes exactly as received.
     */
    static class Part { String filename; byte[] data; }

    /** Whole state, oldest first in every list (lists are answered newest first). */
    static class Db {
        /**
         * One counter is shared by every newId kind, so "u1" and "w2" can never collide. It is
         * persisted with the rest, so ids are not reused after a restart.
         */
        long seq;
        /**
         * The openid index is what makes a repeated sign-in return the same user instead of
         * registering a new one.
         */
        Map<String, String> openids = new LinkedHashMap<>(); // QQ openid -> user _id
        List<User> users = new ArrayList<>();
        List<Work> works = new ArrayList<>();
        List<Attention> attentions = new ArrayList<>();
        List<Collect> collects = new ArrayList<>();
        List<Like> likes = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Reward> rewards = new ArrayList<>();
    }

    static final int START_GOLD = 100; // a new user's gold
    /**
     * ISO-8859-1 maps each byte to one char and back, so boundary strings turn into the exact
     * bytes to search for in the body.
     */
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    static final String PREFIX = "/video_manager/";
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Guards db and each save, so one request's change and its save are never interleaved with
     * another's.
     */
    private final Object lock = new Object();
    private final File dataDir, dbFile;
    private final HttpServer server;
    private final ExecutorService pool;
    private Db db = new Db();

    private VideoManagerServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.dbFile = new File(dataDir, "db.json");
        // upload/ must exist before addWork writes media into it.
        new File(dataDir, "upload").mkdirs();
        if (dbFile.isFile()) db = gson.fromJson(new String(Files.readAllBytes(dbFile.toPath()), UTF8), Db.class);
        // Binds to the loopback address only. Port 0 gives an ephemeral port, which getPort reads
        // back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext(PREFIX, this::handle);
        // The cached pool lets a long media download run alongside API calls. API calls still take
        // turns on lock.
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Returns only after the server is listening, so callers can use getBaseUrl straight away.
     */
    public static VideoManagerServer start(int port, File dataDir) throws IOException { return new VideoManagerServer(port, dataDir); }

    public int getPort() { return server.getAddress().getPort(); }

    /** e.g. http://127.0.0.1:PORT/video_manager/ (ends with '/', like the app's bases). */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + PREFIX; }

    /**
     * stop(0) does not wait for open exchanges, and shutdownNow interrupts the worker threads.
     */
    public void stop() { server.stop(0); pool.shutdownNow(); }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            // getPath is already decoded. For example, /video_manager/Android_GetNew gives the
            // name "Android_GetNew".
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            // Media requests skip body parsing and never touch db.
            if (name.startsWith("upload/")) { serveFile(ex, name); return; }
            Map<String, String> p = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            // Query fields go in first and body fields second, so a body field overwrites a query
            // field of the same name.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ByteStreams.toByteArray(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            // For example, `multipart/form-data; boundary="xyz"` captures xyz. A null header is
            // matched against "" so that b is never null.
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
            if (ct != null && ct.toLowerCase().startsWith("multipart/") && b.find()) parseMultipart(body, b.group(1), p, files);
            else parseForm(new String(body, UTF8), p);
            Object r;
            // api and save run under one lock, so db.json always holds the state after whole
            // requests, never half of one.
            synchronized (lock) {
                r = api(name, p, files);
                // every endpoint except the readers (names with _Get / _Query) changes the state
                if (r != null && !name.contains("_Get") && !name.contains("_Query")) save();
            }
            // String results ("ok", or the reward codes "0", "1", "2") go out as plain text; lists
            // and records go out as JSON.
            if (r == null) send(ex, 404, "text/plain", "unknown endpoint or record");
            else if (r instanceof String) send(ex, 200, "text/plain", (String) r);
            else send(ex, 200, "application/json", gson.toJson(r));
        } catch (Exception e) {
            // Anything thrown becomes a 400: a missing JSON field from json, malformed JSON, or a
            // non-numeric Range number in serveFile.
            send(ex, 400, "text/plain", "bad request: " + e);
        } finally {
            // The exchange is closed on every path, including after an error.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        // For HttpExchange, a length of -1 means no body, while 0 would mean chunked, so an empty
        // text is sent as -1.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /**
     * The full JSON goes to a temporary file first, and only then replaces db.json, so the old
     * file stays in place while the new text is written.
     */
    private void save() throws IOException {
        File tmp = new File(dataDir, "db.json.tmp");
        Files.write(tmp.toPath(), gson.toJson(db).getBytes(UTF8));
        Files.move(tmp.toPath(), dbFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Only the first '=' splits a pair: "x=a=b" gives x -> "a=b". A pair with no '=' or
            // with an empty key, such as "b" or "=2", is dropped.
            if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        // URLDecoder turns '+' into a space and throws on a bad % sequence; in that case the raw
        // text is kept.
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } // the app does not encode GET queries
    }

    /** multipart/form-data: text parts into p (UTF-8), parts with a filename into files (bytes as sent). */
    private static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, Part> files) {
        // The delimiter includes the CRLF before "--boundary", because that CRLF ends each part's
        // data and must not be left in it.
        byte[] delim = ("\r\n--" + boundary).getBytes(LATIN1);
        // The first boundary line has no CRLF before it, so the search for it drops the first two
        // bytes of the delimiter.
        int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        // pos now points just past "--boundary": either at the CRLF before a part's headers or at
        // the "--" of the closing line.
        pos += delim.length - 2;
        // The closing delimiter is "--boundary--", so finding "--" right after a delimiter ends
        // the loop.
        while (pos + 1 < b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
            // The headers end at the first blank line. The part's data runs from there to the next
            // delimiter. If either is missing, parsing stops with whatever was read so far.
            int he = indexOf(b, "\r\n\r\n".getBytes(LATIN1), pos);
            int de = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (de < 0) return;
            // This header text still starts with the CRLF left after the delimiter; attr's
            // whitespace match absorbs it.
            String headers = new String(b, pos, he - pos, UTF8);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            byte[] data = Arrays.copyOfRange(b, he + 4, de);
            // A filename attribute, even an empty one (""), sends the part to files rather than p.
            // A later part with the same name overwrites an earlier one.
            if (filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.data = data;
                files.put(name, part);
            } else if (name != null) p.put(name, new String(data, UTF8));
            // Jumps past CRLF--boundary, to the spot the while condition checks for "--".
            pos = de + delim.length;
        }
    }

    private static String attr(String headers, String key) {
        // The key must follow ';' or whitespace and have a quoted value. That is why "name" does
        // not match inside "filename", where 'e' comes before it.
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Plain byte-by-byte search. It returns -1 when the pattern is longer than what remains after
     * from, and a negative from counts as 0.
     */
    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Static media with single-range support (206), for MediaPlayer streaming. */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        // rel is the path after PREFIX, e.g. "upload/w3_media.mp4", resolved under dataDir.
        File f = new File(dataDir, rel);
        // Any name containing "..", and any directory or missing file, gets a 404.
        if (rel.contains("..") || !f.isFile()) { send(ex, 404, "text/plain", "not found"); return; }
        long len = f.length(), from = 0, to = len - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", mime(rel));
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single "bytes=" range is honoured. A list with a comma, or another unit, is
        // ignored and the whole file is sent with 200.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            // The -1 limit keeps a trailing empty field: "500-" splits to ["500", ""].
            String[] r = range.substring(6).trim().split("-", -1);
            // A suffix range asks for the last N bytes. For a 1200-byte file, "bytes=-500" gives
            // from 700 to 1199.
            if (r[0].isEmpty()) from = Math.max(0, len - Long.parseLong(r[1]));
            else {
                from = Long.parseLong(r[0]);
                // An end past the file is clamped. For a 1200-byte file, "bytes=0-99999" gives to
                // 1199.
                if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            }
            if (from >= len || from > to) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        // For example, "bytes=100-199" gives n 100. Without a Range header, n is the file length.
        long n = to - from + 1;
        // HEAD replies carry the length the GET would send, but no body.
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // n is 0 only for a 200 on an empty file; a 206 always has from <= to, so n is at least 1.
        ex.sendResponseHeaders(code, n == 0 ? -1 : n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            // Copies in chunks of up to 64 KiB, never more than n bytes, and stops early if the
            // file returns fewer bytes.
            for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) o.write(buf, 0, k);
        }
    }

    private static String mime(String name) {
        // A name with no dot makes lastIndexOf return -1, so the whole name is taken as the
        // extension, which falls to octet-stream.
        String e = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (e) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "amr": case "arm": return "audio/amr"; // the app names its AMR recordings *.arm
            default: return "application/octet-stream";
        }
    }

    // ---- small helpers ----
    private static int num(String s, int def) {
        // A null, empty or non-numeric value gives def; surrounding spaces are allowed.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    /** Rows [start, start+count); start<0 or count<=0 (e.g. start=-1&pageCount=0) means "to the end". */
    private static <T> List<T> page(List<T> l, String start, String count) {
        // A bad start counts as 0, and a start past the end gives an empty list. For 10 rows,
        // start=8 and count=5 give rows 8 and 9. The copy stops later changes to l from showing
        // through.
        int s = Math.max(0, num(start, 0)), c = num(count, 0);
        return new ArrayList<>(l.subList(Math.min(s, l.size()), c <= 0 ? l.size() : Math.min(l.size(), s + c)));
    }

    /**
     * Walks from the end, so the oldest-first stored lists come back newest first, keeping only
     * the rows that pass f.
     */
    private static <T> List<T> newest(List<T> l, Predicate<T> f) {
        List<T> r = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) if (f.test(l.get(i))) r.add(l.get(i));
        return r;
    }

    private static <T> T first(List<T> l, Predicate<T> f) {
        for (T t : l) if (f.test(t)) return t;
        return null;
    }

    private static boolean eq(String a, String b) { return a == null ? b == null : a.equals(b); }

    /**
     * Increments before use, so the first id of a fresh db is kind + "1". Callers hold lock, and
     * the new seq is saved with the change.
     */
    private String newId(String kind) { return kind + (++db.seq); }

    /**
     * Milliseconds since the epoch, as a string. Times are compared by string equality when
     * matching comments.
     */
    private static String now() { return String.valueOf(System.currentTimeMillis()); }

    /**
     * user(null) finds nothing, because equals(null) is false. Android_QQLogin relies on this for
     * an openid it has not seen.
     */
    private User user(String id) { return first(db.users, u -> u._id.equals(id)); }

    private Work work(String id) { return first(db.works, w -> w._id.equals(id)); }

    /**
     * Gson gives null for a null string, so a missing key becomes a 400 rather than a null record.
     */
    private <T> T json(Map<String, String> p, String key, Class<T> c) {
        T t = gson.fromJson(p.get(key), c);
        if (t == null) throw new IllegalArgumentException("missing " + key);
        return t;
    }

    /**
     * Two comments are the same only if commenter, work and time all match, nulls included. This
     * lets a resent comment be recognised.
     */
    private Comment findComment(Comment c) {
        return first(db.comments, x -> eq(x.comment_user_id, c.comment_user_id)
                && eq(x.comment_video_audio_id, c.comment_video_audio_id) && eq(x.time, c.time));
    }

    private Attention follow(String from, String to) {
        return first(db.attentions, a -> eq(a.attention_user_id, from) && eq(a.attention_user_at_id, to));
    }

    /**
     * Gathers every user me follows, then keeps their passed works, newest first.
     */
    private List<Work> followedWorks(String me) {
        Set<String> followed = new HashSet<>();
        for (Attention a : db.attentions) if (eq(a.attention_user_id, me)) followed.add(a.attention_user_at_id);
        return newest(db.works, w -> "pass".equals(w.audit_static) && followed.contains(w.video_user_id));
    }

    /** Does a comment text reply to nick ("回复:NICK", raw or HTML-escaped as the clients build it)? */
    private static boolean addresses(String text, String nick) {
        // An empty nick returns false, because "回复:" + "" would otherwise match every reply.
        if (text == null || nick == null || nick.isEmpty()) return false;
        // For example, nick "A&B" matches "回复:A&B", "回复:A&amp;B" or the doubly escaped
        // "回复:A&amp;amp;B".
        String esc = HtmlEscapers.htmlEscaper().escape(nick);
        return text.contains("回复:" + nick) || text.contains("回复:" + esc) || text.contains("回复:" + esc.replace("&", "&amp;"));
    }

    /**
     * Removes the work's likes, comments and collects, but leaves rewards for it in place. The
     * media and cover files are deleted by their stored relative paths, and the result of delete
     * is not checked.
     */
    private void deleteWork(Work w) {
        db.works.remove(w);
        db.likes.removeIf(l -> w._id.equals(l.like_video_audio_id));
        db.comments.removeIf(c -> w._id.equals(c.comment_video_audio_id));
        db.collects.removeIf(c -> w._id.equals(c.video_audio_id));
        new File(dataDir, w.path).delete();
        new File(dataDir, w.image).delete();
    }

    private static String ext(String filename, String def) {
        // "clip.mp4" gives ".mp4" and "a.tar.gz" gives ".gz". A name with no dot, or an extension
        // that is empty or longer than 5 characters after stripping non-alphanumerics, gives def.
        String e = filename.substring(filename.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "");
        return filename.contains(".") && !e.isEmpty() && e.length() <= 5 ? "." + e : def;
    }

    private Object addWork(Map<String, String> p, Map<String, Part> files) throws IOException {
        Part media = files.get("videoFile"), cover = files.get("videoThumbnailFile");
        String uid = p.get("user_id"), title = p.get("videoInfo"), type = p.get("type");
        if (media == null || cover == null || uid == null || type == null) throw new IllegalArgumentException("missing part");
        // To find a repeat, each stored media file of the same user, title and type is read in
        // full and compared with the upload's bytes.
        for (Work w : db.works) // a resent upload (same user, text, type and media bytes) is not added twice
            if (uid.equals(w.video_user_id) && eq(title, w.title) && type.equals(w.type)
                    && Arrays.equals(media.data, Files.readAllBytes(new File(dataDir, w.path).toPath()))) return w;
        // An unknown uploader still gets a work, with an empty nick and icon.
        User u = user(uid);
        Work w = new Work();
        w._id = newId("w");
        w.video_user_id = uid;
        w.user_nick = u == null ? "" : u.nick;
        w.user_icon = u == null ? "" : u.icon;
        w.title = title;
        w.type = type;
        // Stored names come from the new id, not the client's name: id w7 with "v.mp4" gives
        // "upload/w7_media.mp4".
        w.path = "upload/" + w._id + "_media" + ext(media.filename, ".bin");
        w.image = "upload/" + w._id + "_cover" + ext(cover.filename, ".jpg");
        w.like = "0";
        // The work stays out of the public lists until Admin_SetAuditStatic sets it to "pass".
        w.audit_static = "new";
        // The files are written before the record is added; handle saves db.json after this
        // returns.
        Files.write(new File(dataDir, w.path).toPath(), media.data);
        Files.write(new File(dataDir, w.image).toPath(), cover.data);
        db.works.add(w);
        return w;
    }

    // ---- endpoints; null = 404 ----
    private Object api(String name, Map<String, String> p, Map<String, Part> files) throws IOException {
        switch (name) {
            // A known openid returns the stored user unchanged, even if the posted nick or icon
            // differ. A new user gets token equal to _id and START_GOLD gold.
            case "Android_QQLogin": { // sign-in: find by openid or register
                String openid = p.get("openid");
                if (openid == null || openid.isEmpty()) throw new IllegalArgumentException("missing openid");
                User u = user(db.openids.get(openid));
                if (u == null) {
                    u = new User();
                    u._id = u.token = newId("u");
                    u.nick = p.get("nick");
                    u.icon = p.get("icon");
                    u.sex = p.get("sex");
                    u.mood = "";
                    u.gold = START_GOLD;
                    db.users.add(u);
                    db.openids.put(openid, u._id);
                }
                return u;
            }
            // An unknown _id returns null, so the reply is 404 and nothing is saved.
            case "Admin_SetAuditStatic": { // reviewers: "new" | "pass" | any rejection text
                Work w = work(p.get("_id"));
                if (w != null) w.audit_static = p.get("audit_static");
                return w;
            }
            // A type that is missing or "newfind" lists passed works of every type.
            case "Android_GetNew": {
                String t = p.get("type");
                return page(newest(db.works, w -> "pass".equals(w.audit_static)
                        && (t == null || "newfind".equals(t) || t.equals(w.type))), p.get("start"), p.get("pageCount"));
            }
            // Here _id is the author's user id, not a work id.
            case "Android_GetOneData": {
                String id = p.get("_id"), t = p.get("type");
                return page(newest(db.works, w -> "pass".equals(w.audit_static) && eq(id, w.video_user_id)
                        && (t == null || "newfind".equals(t) || t.equals(w.type))), p.get("start"), p.get("pageCount"));
            }
            // Unlike the public lists, this one includes the user's works in every audit state.
            case "Android_GetUserWorksVideoAudio": {
                String id = p.get("userId");
                return page(newest(db.works, w -> eq(id, w.video_user_id)), p.get("start"), p.get("pageCount"));
            }
            case "Android_DeleteUser_Works": {
                // Only _id is read from the posted work. An unknown id still answers "ok".
                Work w = work(json(p, "deleteVideoAudio", Work.class)._id);
                if (w != null) deleteWork(w);
                return "ok";
            }
            case "Android_QueryUserAttentionVideoAudio":
                // This endpoint takes its page size from "page", not "pageCount".
                return page(followedWorks(json(p, "user", User.class)._id), p.get("start"), p.get("page"));
            case "Android_Query_Collect_Retransmission": {
                String me = json(p, "user", User.class)._id;
                List<Work> r = new ArrayList<>();
                // Collects whose work no longer exists are skipped. The result keeps the
                // newest-collected-first order.
                for (Collect c : newest(db.collects, c -> eq(me, c.user_id))) if (work(c.video_audio_id) != null) r.add(work(c.video_audio_id));
                return page(r, p.get("start"), p.get("page"));
            }
            case "Android_AddUserCollect": {
                Collect c = json(p, "addCollect", Collect.class);
                // A collect is stored at most once per user and work; a repeat is ignored but
                // still answers "ok".
                if (first(db.collects, x -> eq(x.user_id, c.user_id) && eq(x.video_audio_id, c.video_audio_id)) == null) db.collects.add(c);
                return "ok";
            }
            case "Android_GetUserInfo": { // always an object
                User u = user(p.get("userId"));
                if (u == null) {
                    u = new User();
                    u._id = p.get("userId");
                    u.nick = u.icon = u.sex = u.token = u.mood = "";
                }
                return u;
            }
            case "Android_QueryUserAttention": {
                Attention q = json(p, "attention", Attention.class);
                // A null side in the query matches any value, so a query with both sides null
                // returns every follow.
                return newest(db.attentions, a -> (q.attention_user_id == null || q.attention_user_id.equals(a.attention_user_id))
                        && (q.attention_user_at_id == null || q.attention_user_at_id.equals(a.attention_user_at_id)));
            }
            case "Android_AddUserAttention": {
                Attention a = json(p, "addUserAttention", Attention.class);
                if (a.attention_user_id == null || a.attention_user_at_id == null) throw new IllegalArgumentException("missing ids");
                // A follow already present is left as is. If B follows A and A then follows B,
                // both records become "at_at".
                if (follow(a.attention_user_id, a.attention_user_at_id) == null) {
                    Attention back = follow(a.attention_user_at_id, a.attention_user_id);
                    a.attention_state = back != null ? "at_at" : "attention";
                    if (back != null) back.attention_state = "at_at";
                    if (a.time == null) a.time = now();
                    db.attentions.add(a);
                }
                return "ok";
            }
            case "Android_DeleteUserAttention": {
                Attention a = json(p, "removeUserAttention", Attention.class);
                // Removing a follow that does not exist does nothing, but a reverse follow is
                // still set back to "attention".
                db.attentions.remove(follow(a.attention_user_id, a.attention_user_at_id));
                Attention back = follow(a.attention_user_at_id, a.attention_user_id);
                if (back != null) back.attention_state = "attention";
                return "ok";
            }
            case "Androit_GetAttentionUser": {
                String me = json(p, "attention", Attention.class).attention_user_id;
                return page(newest(db.attentions, a -> eq(me, a.attention_user_id)), p.get("start"), p.get("pageCount"));
            }
            case "Android_GetUserVermiclli": { // fans, shown with the fan's nick/icon
                String me = p.get("userId");
                List<Attention> r = new ArrayList<>();
                // Paging happens first. Each row is copied through JSON so that filling in the
                // fan's nick and icon leaves the stored record untouched.
                for (Attention a : page(newest(db.attentions, a -> eq(me, a.attention_user_at_id)), p.get("start"), p.get("pageCount"))) {
                    Attention c = gson.fromJson(gson.toJson(a), Attention.class);
                    User fan = user(a.attention_user_id);
                    c.user_nick = fan == null ? "" : fan.nick;
                    c.user_icon = fan == null ? "" : fan.icon;
                    r.add(c);
                }
                return r;
            }
            case "Android_GetUserAllAttention": {
                String id = p.get("userId");
                // Any value other than "attention_user_id", including none, matches on the
                // followed side.
                boolean byFollower = "attention_user_id".equals(p.get("attention_name"));
                return page(newest(db.attentions, a -> eq(id, byFollower ? a.attention_user_id : a.attention_user_at_id)),
                        p.get("start"), p.get("pageCount"));
            }
            case "Android_GetLikeInfo": {
                String wid = json(p, "getVideo_Audio_Like", Like.class).like_video_audio_id;
                return page(newest(db.likes, l -> eq(wid, l.like_video_audio_id)), p.get("start"), p.get("pageCount"));
            }
            case "Android_AddLikeInfo":
            case "Android_DeleteLikeInfo": {
                boolean add = name.equals("Android_AddLikeInfo");
                Like l = json(p, add ? "addVideo_Audio_Like" : "deleteVideo_Audio_Like", Like.class);
                // A like is unique per work and user: adding twice keeps one, and deleting a
                // missing like does nothing.
                Like old = first(db.likes, x -> eq(x.like_video_audio_id, l.like_video_audio_id) && eq(x.like_user_id, l.like_user_id));
                if (add && old == null) db.likes.add(l);
                if (!add) db.likes.remove(old);
                Work w = work(l.like_video_audio_id);
                // The count is rebuilt from the stored likes. A work with 3 likes gets like "3"
                // after each add or delete.
                if (w != null) w.like = String.valueOf(newest(db.likes, x -> w._id.equals(x.like_video_audio_id)).size());
                return "ok";
            }
            case "Android_GetVideo_AudioComment": {
                String wid = json(p, "get_comment", Comment.class).comment_video_audio_id;
                return page(newest(db.comments, c -> eq(wid, c.comment_video_audio_id)), p.get("start"), p.get("pageCount"));
            }
            case "Android_Add_Comment_Reply": {
                Comment c = json(p, "add_comment_reply", Comment.class);
                // Stored comments always get a time. Because of this, a posted comment with no
                // time never matches an existing one and is always added.
                if (findComment(c) == null) {
                    if (c.time == null) c.time = now();
                    // The "空" default is not "pass", so a new comment starts unread.
                    if (c.comment_spare == null) c.comment_spare = "空";
                    db.comments.add(c);
                }
                return "ok";
            }
            case "Android_Add_PrsCount": {
                Comment c = json(p, "updatePraise", Comment.class), old = findComment(c);
                // The praise count is set to the client's number, not incremented.
                if (old != null) old.comment_praise = c.comment_praise;
                return "ok";
            }
            case "Android_GetUserVideoAudioCommentReply": { // "about me"
                Comment q = json(p, "get_comment", Comment.class);
                String me = q.comment_user_id;
                User u = user(me);
                // The nick sent in the query wins; otherwise the stored user's nick is used.
                String nick = q.user_nick != null ? q.user_nick : u == null ? null : u.nick;
                List<Object> r = new ArrayList<>();
                for (Comment c : newest(db.comments, c -> true)) {
                    Work w = work(c.comment_video_audio_id);
                    // The first matching case wins. The user's own comments are always "comment";
                    // unread comments on the user's works are "comment_reply"; unread comments
                    // addressed to the nick are "reply". Comments on deleted works are skipped.
                    boolean unread = !"pass".equals(c.comment_spare);
                    String k = w == null ? null : eq(me, c.comment_user_id) ? "comment"
                            : unread && eq(me, w.video_user_id) ? "comment_reply" : unread && addresses(c.comment_reply_text, nick) ? "reply" : null;
                    if (k == null) continue;
                    Map<String, Object> e = new LinkedHashMap<>();
                    // For a "reply" the row is
                    // {"hashMapComment_Reply":{"reply":c},"hashMapVideoAudioUser":{"reply_VideoAudio":w}};
                    // a "comment_reply" row uses the key "video_audio" instead.
                    e.put("hashMapComment_Reply", Collections.singletonMap(k, c));
                    e.put("hashMapVideoAudioUser", Collections.singletonMap(k.equals("comment_reply") ? "video_audio" : k + "_VideoAudio", w));
                    r.add(e);
                }
                return r;
            }
            case "Android_UpdateCommentReplyStatic": {
                // Only items sent back with comment_spare "pass" change anything; other values
                // leave the stored comment alone.
                for (Comment c : json(p, "comment_reply_list", Comment[].class)) {
                    Comment old = findComment(c);
                    if (old != null && "pass".equals(c.comment_spare)) old.comment_spare = "pass"; // as marked read; the "my comments" tab sends its items back as they came
                }
                return "ok";
            }
            case "Android_RewardVideoAudio": { // user_id pays, the work's author receives
                // A missing or non-numeric amount becomes 0, which answers "2".
                int gold = num(p.get("reward_gold"), 0);
                User payer = user(p.get("user_id"));
                Work w = work(p.get("video_audio_id"));
                // The work's author receives the gold when the work exists; otherwise
                // reward_by_user_id does.
                User to = user(w != null ? w.video_user_id : p.get("reward_by_user_id"));
                // "2" means no amount or no recipient, "1" means the payer is unknown or short of
                // gold, and "0" means paid. For example, with 100 gold a reward of 30 leaves the
                // payer 70 and adds 30 to the author.
                if (gold <= 0 || to == null) return "2";
                if (payer == null || payer.gold < gold) return "1";
                payer.gold -= gold;
                to.gold += gold;
                Reward r = new Reward();
                r.user_id = payer._id;
                r.user_nick = payer.nick;
                r.reward_by_user_id = to._id;
                r.video_audio_id = p.get("video_audio_id");
                r.video_audio_title = w != null ? w.title : p.get("video_audio_title");
                r.reward_gold = gold;
                r.time = now();
                r.state = "unread";
                db.rewards.add(r);
                return "0";
            }
            case "Android_GetReward_BY_User": {
                String id = p.get("reward_by_user_id");
                // Paging here reads "startPage" rather than "start".
                return page(newest(db.rewards, r -> eq(id, r.reward_by_user_id)), p.get("startPage"), p.get("pageCount"));
            }
            case "Android_GetReward_By_User_All": {
                String id = p.get("userId");
                // Every reward received by userId, newest first, with no paging.
                return newest(db.rewards, r -> eq(id, r.reward_by_user_id));
            }
            case "Android_UpdateReward_History_State": {
                // Marks every reward received by userId as read, whatever it was before.
                for (Reward r : db.rewards) if (eq(p.get("userId"), r.reward_by_user_id)) r.state = "read";
                return "ok";
            }
            case "Android_Add_Video": // multipart; answers the new (or already stored) work
                return addWork(p, files);
            default:
                return null;
        }
    }
}
