package stub.service;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The stand-in service's chat (stubs/service): GET /1/me/stream?token streams the signed-in user's
 * events, one JSON object a line (a blank line each second keeps it alive); POST /1/chat
 * (multipart: token, group, message, an optional image file) stores the message in the group and
 * streams it to each other member.
 */
public final class ChatRoutes {

    /** The messages posted, in order. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();

    private final NakamapService service;
    private final Map<NakamapService.User, List<BlockingQueue<JSONObject>>> streams =
            new ConcurrentHashMap<NakamapService.User, List<BlockingQueue<JSONObject>>>();

    ChatRoutes(NakamapService service) {
        this.service = service;
        service.route("/1/me/stream", this::stream);
        service.route("/1/chat", this::post);
    }

    /** Whether the user has a stream open. */
    public boolean streaming(NakamapService.User user) {
        final List<BlockingQueue<JSONObject>> open = streams.get(user);
        return open != null && !open.isEmpty();
    }

    private void stream(HttpExchange ex, Map<String, String> p) throws Exception {
        final NakamapService.User user = service.user(ex, p);
        if (user == null) {
            return;
        }
        final BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
        streams.computeIfAbsent(user, u -> new CopyOnWriteArrayList<BlockingQueue<JSONObject>>()).add(queue);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            while (true) {
                final JSONObject event = queue.poll(1, TimeUnit.SECONDS);
                out.write(((event == null ? "" : event.toString()) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            streams.get(user).remove(queue);
        }
    }

    private void post(HttpExchange ex, Map<String, String> p) throws Exception {
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        parseMultipart(ex, p, files);
        final NakamapService.User user = service.user(ex, p);
        if (user == null) {
            return;
        }
        NakamapService.Group group = null;
        for (NakamapService.Group g : service.groups) {
            if (g.id.equals(p.get("group"))) {
                group = g;
            }
        }
        final String text = p.get("message");
        final byte[] image = files.containsKey("image") ? files.get("image") : files.get("icon");
        if (group == null || !group.members.contains(user)) {
            NakamapService.error(ex, 403, "not a member of group " + p.get("group"));
        } else if ((text == null || text.isEmpty()) && image == null) {
            NakamapService.error(ex, 400, "message or image is required");
        } else {
            final JSONObject message = new JSONObject().put("id", messages.size() + 1).put("group", group.id)
                    .put("user", user.id).put("message", text == null ? "" : text)
                    .put("image_bytes", image == null ? 0 : image.length)
                    .put("created_at", System.currentTimeMillis() / 1000);
            messages.add(message);
            for (NakamapService.User member : group.members) {
                if (member != user && streams.containsKey(member)) {
                    for (BlockingQueue<JSONObject> queue : streams.get(member)) {
                        queue.add(message);
                    }
                }
            }
            NakamapService.reply(ex, 200, message);
        }
    }

    /** Adds a multipart/form-data body's text fields to params and its files to files. */
    private static void parseMultipart(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        final String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || type.indexOf("boundary=") < 0) {
            return;
        }
        final String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char a byte, so the parts' bytes come back unchanged.
        final String body = new String(NakamapService.readBody(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            final int end = part.indexOf("\r\n\r\n");
            final int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            final String key = part.substring(name + 6, part.indexOf('"', name + 6));
            final String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            final boolean file = part.substring(0, end).indexOf("filename=\"") > -1;
            if (file) {
                files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
