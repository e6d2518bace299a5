/*
 * Stand-in for the project's back ends (sign-in, push, the upload service, the OSS subset, the chat
 * user centre and its IM socket, Baidu's place search): a JDK HttpServer on loopback, in memory, seeded from stubs/data/. Tests and the example start it in-process with ensureRunning();
 * on its own: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServer
 */
package standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class StandInServer {
    /** The port that the manifest's loopback settings name. */
    public static final int PORT = 18088;
    /** The port of the OSS subset (the manifest's OSS_URL). */
    public static final int OSS_PORT = 18089;
    /** The port of the IM socket, where the IM client (stubs' IMService) connects. */
    public static final int IM_PORT = 18091;
    private static StandInServer instance;

    private final Gson gson = new Gson();
    private final JsonArray users;
    private final Map<String, JsonObject> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> multipartUploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> ossObjects = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> groups = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> conversationProfiles = new ConcurrentHashMap<>();
    private int nextGroupId = 5001;
    private final Map<String, JsonObject> imTokens = new ConcurrentHashMap<>();
    private final Map<Integer, List<PrintWriter>> imSessions = new ConcurrentHashMap<>();
    private final Map<Long, List<PrintWriter>> rooms = new ConcurrentHashMap<>();
    /** What each path was sent, in order; GET /standin/received answers it as [[path, body], ...]. */
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    private StandInServer() throws IOException {
        users = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/users.json")), StandardCharsets.UTF_8), JsonArray.class);
    }

    /** Starts the server in this process unless one already listens; null when another process serves. */
    public static synchronized StandInServer ensureRunning() throws IOException {
        if (instance == null) {
            StandInServer server = new StandInServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                ServerSocket oss = new ServerSocket(OSS_PORT, 50, InetAddress.getLoopbackAddress());
                ServerSocket im = new ServerSocket(IM_PORT, 50, InetAddress.getLoopbackAddress());
                http.createContext("/", server::handle);
                http.start();
                new Thread(() -> server.serveOss(oss), "StandInServer OSS").start();
                new Thread(() -> server.serveIm(im), "StandInServer IM").start();
            } catch (BindException alreadyServed) {
                return null;
            }
            instance = server;
        }
        return instance;
    }

    /**
     * For the host's OkHttp client: sends requests for the service hosts that the code names
     * (https://upload.example, Baidu's place web service) to this server, path and query kept; a
     * '|' in the query (Baidu's filter) is escaped, as the JDK's server refuses it bare.
     */
    public static Interceptor hostsToLoopback() {
        return chain -> {
            okhttp3.Request request = chain.request();
            if (request.url().host().equals("upload.example") || request.url().host().equals("api.map.baidu.com")) {
                HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(PORT)
                        .encodedQuery(request.url().encodedQuery() == null ? null : request.url().encodedQuery().replace("|", "%7C")).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        };
    }

    public static void main(String[] args) throws IOException {
        ensureRunning();
        System.out.println("StandInServer listening on 127.0.0.1:" + PORT + ", " + OSS_PORT + " and " + IM_PORT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json;charset=utf-8", gson.toJson(error("server_error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = read(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        int status = 200;
        Object answer;
        if (path.equals("/standin/received")) {
            send(exchange, 200, "application/json;charset=utf-8", gson.toJson(received).getBytes(StandardCharsets.UTF_8));
            return;
        }
        received.add(new String[]{path, body});
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            send(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
            return;
        } else if (path.equals("/MobileBusiness/FileUploadService/api/upload")) {
            answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
            status = answer instanceof JsonArray ? 200 : 400;
        } else if (path.equals("/OAuthServices/token")) {
            answer = token(form(body));
        } else if (path.startsWith("/OAuthServices/account/")) {
            JsonObject user = accessTokens.get(bearer(exchange));
            if (user == null) {
                status = 401;
                answer = error("unauthorized", "Authorization has been denied for this request.");
            } else if (path.endsWith("/imKey")) {
                answer = imKey(user);
            } else {
                accessTokens.remove(bearer(exchange));
                answer = true;
            }
        } else if (path.startsWith("/SelreRo.IM.UserCenter/")) {
            JsonObject user = accessTokens.get(bearer(exchange));
            if (user == null) {
                status = 401;
                answer = error("unauthorized", "Authorization has been denied for this request.");
            } else {
                answer = userCentre(path.substring("/SelreRo.IM.UserCenter".length()), user,
                        body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class));
            }
        } else if (path.equals("/place/v2/search")) {
            answer = places(form(exchange.getRequestURI().getRawQuery()));
        } else if (path.startsWith("/NewPushService/")) {
            answer = ok(null);
        } else {
            status = 404;
            answer = error("not_found", path);
        }
        send(exchange, status, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The OSS subset that OSSClient uses with a path-style IP endpoint (/<bucket>/<key>): initiate a
     * multipart upload, upload a part, complete it (answering its location), get an object. It has
     * its own plain socket listener because the SDK reads "Content-Type" by its exact case, which
     * HttpServer rewrites.
     */
    private void serveOss(ServerSocket listener) {
        while (true) {
            try (Socket socket = listener.accept()) {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                String[] request = readLine(in).split(" ");
                int length = 0;
                for (String header; !(header = readLine(in)).isEmpty(); ) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                URI uri = URI.create(request[1]);
                received.add(new String[]{uri.getPath(), ""});
                // No request is checked for a signature, and the method is looked at only for a
                // plain GET; OSS refuses an unsigned write to a private bucket, and it initiates
                // or completes a multipart upload only on a POST.
                String[] answer = oss(request[0], uri.getPath().substring(1), String.valueOf(uri.getQuery()), body);
                byte[] content = answer[2] == null ? ossObjects.get(uri.getPath().substring(1)) : answer[2].getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                // The ETag is the hex of Java's Arrays.hashCode over the answer, or over the
                // request body when the answer is empty, as after a part upload; OSS sends an MD5
                // of the data instead.
                out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "\r\nContent-Length: " + content.length
                        + "\r\nETag: \"" + Integer.toHexString(Arrays.hashCode(content.length == 0 ? body : content)) + "\"\r\nx-oss-request-id: standin\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.flush();
            } catch (IOException | RuntimeException e) {
                System.err.println("StandInServer OSS: " + e);
            }
        }
    }

    /** Status line, content type and XML (null: the stored object) of one OSS request. */
    private String[] oss(String method, String key, String query, byte[] body) throws IOException {
        Matcher uploadId = Pattern.compile("uploadId=([^&]+)").matcher(query);
        Matcher partNumber = Pattern.compile("partNumber=(\\d+)").matcher(query);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        // The answer has no Bucket element, and its Key is the whole path with the bucket in
        // front, where OSS answers Bucket, Key (the object name alone) and UploadId.
        if (query.equals("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            multipartUploads.put(id, new TreeMap<Integer, byte[]>());
            return new String[]{"200 OK", "application/xml", xml + "<InitiateMultipartUploadResult><Key>" + key + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>"};
        } else if (uploadId.find() && multipartUploads.containsKey(uploadId.group(1))) {
            Map<Integer, byte[]> parts = multipartUploads.get(uploadId.group(1));
            if (partNumber.find()) {
                parts.put(Integer.valueOf(partNumber.group(1)), body);
                return new String[]{"200 OK", "application/xml", ""};
            }
            // Completion ignores the request's XML part list and joins every part received, in
            // ascending part number as the TreeMap keeps them; OSS joins only the listed parts and
            // checks each one's ETag.
            ByteArrayOutputStream object = new ByteArrayOutputStream();
            for (byte[] part : multipartUploads.remove(uploadId.group(1)).values()) {
                object.write(part);
            }
            ossObjects.put(key, object.toByteArray());
            // The answer leaves out the Bucket and ETag elements that OSS's
            // CompleteMultipartUploadResult carries.
            return new String[]{"200 OK", "application/xml", xml + "<CompleteMultipartUploadResult><Location>http://127.0.0.1:" + OSS_PORT + "/" + key
                    + "</Location><Key>" + key + "</Key></CompleteMultipartUploadResult>"};
        } else if (method.equals("GET") && ossObjects.containsKey(key)) {
            return new String[]{"200 OK", "application/octet-stream", null};
        }
        return new String[]{"404 Not Found", "application/xml", xml + "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                + "<RequestId>standin</RequestId><HostId>standin</HostId></Error>"};
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Stores each file part of a multipart upload under <bucketName>/<file name> and answers their
     * paths, which GET /files/<path> serves; refuses an upload with no bucket or no file.
     */
    private Object upload(String contentType, byte[] raw) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String delimiter = boundary.find() ? "--" + boundary.group(1) : null;
        for (String part : delimiter == null ? new String[0] : text.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                parts.put(fileName.group(1), content);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        if (isEmpty(fields.get("bucketName")) || parts.isEmpty()) {
            return error("invalid_request", "An upload needs a bucketName and at least one file");
        }
        JsonArray paths = new JsonArray();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            String stored = fields.get("bucketName") + "/" + part.getKey();
            files.put(stored, part.getValue());
            paths.add(stored);
        }
        return paths;
    }

    private JsonObject token(Map<String, String> form) {
        JsonObject user = null;
        if ("password".equals(form.get("grant_type"))) {
            for (JsonElement e : users) {
                JsonObject u = e.getAsJsonObject();
                boolean byPassword = u.get("username").getAsString().equals(form.get("username"))
                        && u.get("password").getAsString().equals(form.get("password"));
                boolean byOpenId = !isEmpty(form.get("openId")) && u.get("openId").getAsString().equals(form.get("openId"));
                if (byPassword || byOpenId) {
                    user = u;
                }
            }
        } else if ("refresh_token".equals(form.get("grant_type")) && form.get("refresh_token") != null) {
            user = refreshTokens.remove(form.get("refresh_token"));
        }
        if (user == null) {
            return error("invalid_grant", "The user name or password is incorrect");
        }
        JsonObject answer = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 7200);
        answer.addProperty("expires_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000L)));
        answer.addProperty("open_id", user.get("openId").getAsString());
        return answer;
    }

    /**
     * The chat user centre: users, and groups kept in memory. A refusal (unknown group, a member who
     * is not in it, a change only the master may make) answers IsSuccess false with its Message.
     */
    private synchronized JsonObject userCentre(String route, JsonObject user, JsonObject request) {
        int me = user.get("userId").getAsInt();
        if (route.equals("/User/GetSeagullUsersByIds")) {
            JsonArray found = new JsonArray();
            for (JsonElement id : request.getAsJsonArray("Ids")) {
                JsonObject known = userById(id.getAsInt());
                if (known != null) {
                    found.add(userInfo(known));
                }
            }
            return ok(found);
        } else if (route.equals("/User/QuerySeagullUserList")) {
            JsonObject filter = request.has("Data") ? request.getAsJsonObject("Data") : new JsonObject();
            String logonName = filter.has("Logon_Name") && !filter.get("Logon_Name").isJsonNull() ? filter.get("Logon_Name").getAsString() : "";
            List<JsonObject> matching = new ArrayList<>();
            for (JsonElement e : users) {
                if (e.getAsJsonObject().get("username").getAsString().contains(logonName)) {
                    matching.add(userInfo(e.getAsJsonObject()));
                }
            }
            int size = Math.max(1, request.has("PageSize") ? request.get("PageSize").getAsInt() : 20);
            int index = Math.max(1, request.has("PageIndex") ? request.get("PageIndex").getAsInt() : 1);
            JsonObject answer = ok(gson.toJsonTree(matching.subList(Math.min(matching.size(), (index - 1) * size), Math.min(matching.size(), index * size))));
            answer.addProperty("PageIndex", index);
            answer.addProperty("PageSize", size);
            answer.addProperty("TotalCount", matching.size());
            answer.addProperty("PageCount", (matching.size() + size - 1) / size);
            return answer;
        } else if (route.equals("/User/UpdateUserProfile")) {
            // the keys come capitalised or not; the sender is the caller unless named
            JsonObject given = new JsonObject();
            for (String field : request.keySet()) {
                given.add(Character.toUpperCase(field.charAt(0)) + field.substring(1), request.get(field));
            }
            int sender = given.has("SenderId") ? given.get("SenderId").getAsInt() : me;
            String key = sender + "-" + given.get("RecieverId").getAsInt();
            JsonObject profile = conversationProfiles.containsKey(key) ? conversationProfiles.get(key) : new JsonObject();
            for (String flag : given.keySet()) {
                profile.add(flag, given.get(flag));
            }
            profile.addProperty("SenderId", sender);
            conversationProfiles.put(key, profile);
            return ok(profile);
        } else if (route.equals("/Group/CreateGroup")) {
            JsonObject group = new JsonObject();
            group.addProperty("GroupId", nextGroupId++);
            group.addProperty("AppId", 7);
            group.addProperty("Master", me);
            group.addProperty("Super", request.has("IsSuper") && request.get("IsSuper").getAsBoolean());
            group.addProperty("Name", request.has("GroupName") ? request.get("GroupName").getAsString() : "");
            group.add("Announcement", request.get("Announcement"));
            group.add("Photo", request.get("GroupPhoto"));
            group.addProperty("Status", 1);
            group.add("Members", new JsonArray());
            addMember(group, me);
            for (JsonElement member : request.has("Members") ? request.getAsJsonArray("Members") : new JsonArray()) {
                addMember(group, member.getAsInt());
            }
            groups.put(group.get("GroupId").getAsInt(), group);
            notifyGroup(group, 1);
            return ok(group);
        } else if (route.equals("/Message/NotifyStartVideoConnect")) {
            JsonObject call = new JsonObject();
            call.addProperty("Sender", me);
            call.addProperty("CurrentUserName", user.get("userName").getAsString());
            call.addProperty("AvatarURL", user.get("photo").getAsString());
            call.add("ReceivID", request.get("ReceivID"));
            call.add("ChannelID", request.get("ChannelID"));
            call.add("MessageType", request.get("cmd"));
            JsonObject voip = new JsonObject(); // the callee hears of the call over IM: command 1 voice, 9 video
            voip.addProperty("command", request.get("cmd").getAsInt() == 0 ? 1 : 9);
            voip.add("channel_id", request.get("ChannelID"));
            voip.add("userName", user.get("userName"));
            voip.add("avatarURL", user.get("photo"));
            JsonObject content = new JsonObject();
            content.add("voip", voip);
            JsonObject packet = new JsonObject();
            packet.addProperty("cmd", "rt");
            packet.addProperty("sender", me);
            packet.add("receiver", request.get("ReceivID"));
            packet.addProperty("content", content.toString());
            imSend(request.get("ReceivID").getAsInt(), packet, null);
            return ok(call);
        } else if (route.equals("/Group/GetUserAllUsefulGroupInfos")) {
            JsonArray mine = new JsonArray();
            for (JsonObject group : groups.values()) {
                if (memberIndex(group, me) >= 0) {
                    mine.add(group);
                }
            }
            return ok(mine);
        }
        JsonObject group = request.has("GroupId") ? groups.get(request.get("GroupId").getAsInt()) : null;
        if (group == null) {
            return refused("The group does not exist");
        } else if (memberIndex(group, me) < 0) {
            return refused("You are not a member of this group");
        }
        boolean master = group.get("Master").getAsInt() == me;
        switch (route) {
            case "/Group/GetUserGroupInfoById":
                return ok(group);
            case "/Group/ChangeGroupInfo":
                int[] operations = {0, 6, 5};
                String[] fields = {"Name", "Announcement", "Photo"};
                for (int i = 0; i < fields.length; i++) {
                    if (request.has(fields[i]) && !request.get(fields[i]).isJsonNull() && !request.get(fields[i]).equals(group.get(fields[i]))) {
                        group.add(fields[i], request.get(fields[i]));
                        notifyGroup(group, operations[i]);
                    }
                }
                return ok(group);
            case "/Group/ChangeGroupSettings":
                for (String flag : new String[]{"IsTop", "IsDisturb", "IsSaveAddressBook", "isShowNembersName"}) {
                    if (request.has(flag)) {
                        group.add(flag, request.get(flag));
                    }
                }
                return ok(group);
            case "/Group/JoinInGroup":
                for (JsonElement member : request.getAsJsonArray("MemberIds")) {
                    addMember(group, member.getAsInt());
                }
                notifyGroup(group, 3);
                return ok(group);
            case "/Group/ExitGroup":
                JsonElement exited = group.getAsJsonArray("Members").remove(memberIndex(group, me));
                if (master && group.getAsJsonArray("Members").size() > 0) {
                    group.addProperty("Master", group.getAsJsonArray("Members").get(0).getAsJsonObject().get("UserId").getAsInt());
                }
                notifyGroup(group, -3, exited);
                return ok(group);
            case "/Group/RemoveMember":
            case "/Group/ChangeGroupSuper":
            case "/Group/disbandgroup":
                if (!master) {
                    return refused("Only the group's master may do this");
                } else if (route.equals("/Group/ChangeGroupSuper")) {
                    group.addProperty("Super", !group.get("Super").getAsBoolean());
                } else if (route.equals("/Group/disbandgroup")) {
                    groups.remove(group.get("GroupId").getAsInt());
                    group.addProperty("Status", -1);
                    notifyGroup(group, -1);
                } else if (memberIndex(group, request.get("MemberId").getAsInt()) < 0) {
                    return refused("That user is not a member of this group");
                } else {
                    notifyGroup(group, -2, group.getAsJsonArray("Members").remove(memberIndex(group, request.get("MemberId").getAsInt())));
                }
                return ok(group);
            default:
                return refused("Unknown route " + route);
        }
    }

    /**
     * The IM socket (JSON lines): a connection authenticates with an IM token from imKey; a peer
     * message is acked and delivered to the receiver's connections, a group message to the other
     * members' (refused for an unknown group or a non-member).
     */
    private void serveIm(ServerSocket listener) {
        while (true) {
            try {
                final Socket socket = listener.accept();
                new Thread(() -> imSession(socket), "StandInServer IM session").start();
            } catch (IOException e) {
                System.err.println("StandInServer IM: " + e);
            }
        }
    }

    private void imSession(Socket socket) {
        int uid = 0;
        PrintWriter out = null;
        try (Socket connection = socket) {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new java.io.OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8), true);
            JsonObject auth = gson.fromJson(in.readLine(), JsonObject.class);
            JsonObject user = auth == null || !auth.has("token") ? null : imTokens.get(auth.get("token").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", "auth");
            reply.addProperty("ok", user != null);
            reply.addProperty("uid", user == null ? 0 : user.get("userId").getAsInt());
            out.println(reply);
            if (user == null) {
                return;
            }
            uid = user.get("userId").getAsInt();
            imSessions.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<PrintWriter>()).add(out);
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject packet = gson.fromJson(line, JsonObject.class);
                String cmd = packet.get("cmd").getAsString();
                if (cmd.equals("enter_room") || cmd.equals("leave_room")) {
                    List<PrintWriter> room = rooms.computeIfAbsent(packet.get("room").getAsLong(), k -> new java.util.concurrent.CopyOnWriteArrayList<PrintWriter>());
                    room.remove(out);
                    if (cmd.equals("enter_room")) {
                        room.add(out);
                    }
                    continue;
                } else if (cmd.equals("room")) {
                    packet.addProperty("sender", uid);
                    for (PrintWriter member : rooms.getOrDefault(packet.get("receiver").getAsLong(), java.util.Collections.<PrintWriter>emptyList())) {
                        if (member != out) {
                            synchronized (member) {
                                member.println(packet);
                            }
                        }
                    }
                    continue;
                } else if (cmd.equals("rt")) {
                    packet.addProperty("sender", uid);
                    imSend((int) (packet.get("receiver").getAsLong() & 0xFFFFFFFFL), packet, null);
                    continue;
                } else if (!cmd.equals("peer") && !cmd.equals("group")) {
                    continue;
                }
                JsonObject answer = new JsonObject();
                answer.add("seq", packet.get("seq"));
                int receiver = (int) (packet.get("receiver").getAsLong() & 0xFFFFFFFFL);
                JsonObject group = cmd.equals("group") ? groups.get(receiver) : null;
                if (cmd.equals("group") && (group == null || memberIndex(group, uid) < 0)) {
                    answer.addProperty("cmd", "fail");
                    out.println(answer);
                    continue;
                }
                answer.addProperty("cmd", "ack");
                out.println(answer);
                packet.remove("seq");
                if (group == null) {
                    imSend(receiver, packet, null);
                } else {
                    for (JsonElement member : group.getAsJsonArray("Members")) {
                        imSend(member.getAsJsonObject().get("UserId").getAsInt(), packet, out);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("StandInServer IM session: " + e);
        } finally {
            if (uid != 0 && imSessions.containsKey(uid)) {
                imSessions.get(uid).remove(out);
            }
        }
    }

    private void imSend(int uid, JsonObject packet, PrintWriter except) {
        for (PrintWriter session : imSessions.getOrDefault(uid, java.util.Collections.<PrintWriter>emptyList())) {
            if (session != except) {
                synchronized (session) {
                    session.println(packet);
                }
            }
        }
    }

    /**
     * Tells the group's members of a change, as a group notification of the type; a removal or an
     * exit names only the member who left, who is told too.
     */
    private void notifyGroup(JsonObject group, int operationType, JsonElement... left) {
        JsonArray leaving = new JsonArray();
        for (JsonElement member : left) {
            leaving.add(member);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("GroupId", group.get("GroupId").getAsInt());
        notice.add("Master", group.get("Master"));
        notice.add("Name", group.get("Name"));
        notice.add("Photo", group.get("Photo"));
        notice.add("Announcement", group.get("Announcement"));
        notice.add("Members", left.length == 0 ? group.get("Members") : leaving);
        JsonObject notification = new JsonObject();
        notification.addProperty("OperationType", operationType);
        notification.add("MessageContent", notice);
        JsonObject groupInfo = new JsonObject();
        groupInfo.add("groupId", group.get("GroupId"));
        groupInfo.add("groupName", group.get("Name"));
        groupInfo.add("groupAvatar", group.get("Photo"));
        JsonObject content = new JsonObject();
        content.addProperty("uuid", UUID.randomUUID().toString());
        content.add("groupNotification", notification);
        content.add("groupInfo", groupInfo);
        JsonObject packet = new JsonObject();
        packet.addProperty("cmd", "notification");
        packet.addProperty("content", content.toString());
        java.util.Set<Integer> told = new java.util.HashSet<>();
        for (JsonElement member : group.getAsJsonArray("Members")) {
            told.add(member.getAsJsonObject().get("UserId").getAsInt());
        }
        for (JsonElement member : left) {
            told.add(member.getAsJsonObject().get("UserId").getAsInt());
        }
        for (int member : told) {
            imSend(member, packet, null);
        }
    }

    private JsonObject userById(int id) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("userId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("Id", user.get("userId").getAsInt());
        info.addProperty("UserId", user.get("uuid").getAsString());
        info.addProperty("UserName", user.get("userName").getAsString());
        info.addProperty("DisplayName", user.get("userName").getAsString());
        info.addProperty("LoginName", user.get("username").getAsString());
        info.addProperty("Logon_Name", user.get("username").getAsString());
        info.addProperty("LogoImageUrl", user.get("photo").getAsString());
        return info;
    }

    private void addMember(JsonObject group, int userId) {
        JsonObject user = userById(userId);
        if (user != null && memberIndex(group, userId) < 0) {
            JsonObject member = new JsonObject();
            member.add("GroupId", group.get("GroupId"));
            member.addProperty("AppId", 7);
            member.addProperty("UserId", userId);
            member.addProperty("MyNickName", user.get("userName").getAsString());
            member.addProperty("UUID", user.get("uuid").getAsString());
            member.addProperty("Status", 1);
            member.addProperty("LogoImageUrl", user.get("photo").getAsString());
            group.getAsJsonArray("Members").add(member);
        }
    }

    private static int memberIndex(JsonObject group, int userId) {
        JsonArray members = group.getAsJsonArray("Members");
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getAsJsonObject().get("UserId").getAsInt() == userId) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject refused(String message) {
        JsonObject answer = ok(null);
        answer.addProperty("IsSuccess", false);
        answer.addProperty("Message", message);
        return answer;
    }

    private JsonObject imKey(JsonObject user) {
        JsonObject answer = new JsonObject();
        String imToken = "im-" + user.get("userId").getAsInt() + "-" + UUID.randomUUID();
        imTokens.put(imToken, user);
        answer.addProperty("imConnectionId", imToken);
        answer.addProperty("userId", user.get("userId").getAsInt());
        answer.addProperty("uuid", user.get("uuid").getAsString());
        answer.addProperty("userName", user.get("userName").getAsString());
        answer.addProperty("photo", user.get("photo").getAsString());
        return answer;
    }

    private static JsonObject error(String error, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        return answer;
    }

    private JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("IsSuccess", true);
        answer.addProperty("Message", "ok");
        answer.add("Data", gson.toJsonTree(data));
        return answer;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    /** Baidu's place search: the stand-in SDK's nearby search over its table, one page, as the web service answers. */
    private static JsonObject places(Map<String, String> query) {
        // The ak key is never read, and a missing location, radius, page_num or page_size makes a
        // parse throw, which handle answers with a 500. Baidu's service requires ak, answers bad
        // parameters with a non-zero status in the body, and gives page_num and page_size
        // defaults.
        String[] centre = query.get("location").split(",");
        List<JsonObject> found = Places.nearby(query.get("query"), new LatLng(Double.parseDouble(centre[0]), Double.parseDouble(centre[1])),
                Integer.parseInt(query.get("radius")), String.valueOf(query.get("filter")).contains("sort_name:distance"));
        JsonArray results = new JsonArray();
        for (JsonObject place : Places.page(found, Integer.parseInt(query.get("page_num")), Integer.parseInt(query.get("page_size")))) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", place.get("latitude").getAsDouble());
            location.addProperty("lng", place.get("longitude").getAsDouble());
            // Each result has only these fields; Baidu's results also carry the place's uid, among
            // others.
            JsonObject result = new JsonObject();
            result.addProperty("name", place.get("name").getAsString());
            result.add("location", location);
            result.addProperty("address", place.get("address").getAsString());
            result.addProperty("province", place.get("province").getAsString());
            result.addProperty("city", place.get("city").getAsString());
            result.addProperty("area", place.get("district").getAsString());
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("message", "ok");
        answer.addProperty("total", found.size());
        answer.add("results", results);
        return answer;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
