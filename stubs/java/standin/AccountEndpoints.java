/*
 * Stand-in for the account server (https://account.example, the paths of cache.ApiUrls). It undoes
 * the request encoding with the app's own codec classes (XOR with the bid from x-ass-bid, gunzip
 * when content-encoding says so, the x-ass-sn sign), keeps users in memory per bid, and answers
 * with the message XOR'd with the bid. Refusals (unknown user, bad sign) are HTTP 200 with X-Server-Ex: 1 and a ServerStatus body.
 */
package standin;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.Headers;
import com.zenratra.auth.codec.CryptoUtils;
import com.zenratra.auth.codec.GzipUtils;
import com.zenratra.auth.r.Auth;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountEndpoints {
    static final String HOST = "account.example";
    /** Refusal codes sent in the ServerStatus body. */
    static final int BAD_SIGN = 4031, UNKNOWN_USER = 4041;

    private static final class User {
        final String userId;
        final int archiveId;
        final int token;
        int abnormal;

        User(String userId, int archiveId, int token) {
            this.userId = userId;
            this.archiveId = archiveId;
            this.token = token;
        }
    }

    /** Users by bid + user id, by bid + device id and by bid + social id. */
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, User> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, User> SOCIAL = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    private AccountEndpoints() {}

    /** Thrown to answer with a ServerStatus refusal. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        MessageLite handle(String bid, byte[] message) throws Exception;
    }

    public static void register() {
        route("/auth/device/reg", (bid, m) -> {
            Auth.DeviceRegReq req = Auth.DeviceRegReq.parseFrom(m);
            User user = DEVICES.computeIfAbsent(bid + "|" + req.getDeviceId(), k -> newUser(bid));
            return Auth.DeviceRegResp.newBuilder().setUserId(user.userId).setArchiveId(user.archiveId).setUserToken(user.token).build();
        });
        route("/auth/user/login", (bid, m) -> {
            known(bid, Auth.UserLoginReq.parseFrom(m).getUserId());
            return null;
        });
        route("/auth/social/reg", (bid, m) -> {
            Auth.SocialRegReq req = Auth.SocialRegReq.parseFrom(m);
            String social = bid + "|" + req.getNewSocialId();
            User user = SOCIAL.get(social);
            boolean isNew = user == null;
            if (isNew) {
                // A new social id joins the signed-in user, or a new one.
                User current = USERS.get(bid + "|" + req.getUserId());
                user = current != null ? current : newUser(bid);
                SOCIAL.put(social, user);
            }
            return Auth.SocialRegResp.newBuilder().setUserId(user.userId).setArchiveId(user.archiveId).setIsNew(isNew).build();
        });
        route("/auth/user/move", (bid, m) -> {
            Auth.UserMoveReq req = Auth.UserMoveReq.parseFrom(m);
            User user = DEVICES.computeIfAbsent(bid + "|" + req.getDeviceId(), k -> newUser(bid));
            return Auth.UserMoveResp.newBuilder().setUserId(user.userId).setArchiveId(user.archiveId).build();
        });
        route("/auth/user/abnormal", (bid, m) -> {
            Auth.AbnormalUserReq req = Auth.AbnormalUserReq.parseFrom(m);
            User user = known(bid, req.getUserId());
            if (req.getActionType() > 0) {
                user.abnormal = 1;
            }
            return Auth.AbnormalUserResp.newBuilder().setAbnormalUser(user.abnormal).build();
        });
        route("/auth/v2/user/destroy", (bid, m) -> {
            User user = known(bid, Auth.DestroyUserReq.parseFrom(m).getUserId());
            USERS.values().remove(user);
            DEVICES.values().removeIf(user::equals);
            SOCIAL.values().removeIf(user::equals);
            return null;
        });
    }

    private static User newUser(String bid) {
        int n = NEXT.incrementAndGet();
        User user = new User("u" + n, n, (int) (Math.random() * Integer.MAX_VALUE));
        USERS.put(bid + "|" + user.userId, user);
        return user;
    }

    static User known(String bid, String userId) throws Refusal {
        User user = USERS.get(bid + "|" + userId);
        if (user == null) {
            throw new Refusal(UNKNOWN_USER, "unknown user " + userId);
        }
        return user;
    }

    /** The request message: checks the sign, then undoes the XOR and the gzip. */
    static byte[] decode(Headers h, byte[] body) throws IOException, Refusal {
        String bid = h.getFirst("x-ass-bid");
        if (!CryptoUtils.sign(body, h.getFirst("x-ass-nid")).equals(h.getFirst("x-ass-sn"))) {
            throw new Refusal(BAD_SIGN, "bad signature");
        }
        body = CryptoUtils.xorWithKey(body, bid);
        return "gzip".equals(h.getFirst("content-encoding")) ? GzipUtils.uncompress(body) : body;
    }

    private static void route(String path, Handler handler) {
        route(HOST, path, handler);
    }

    /** Answers host + path with handler's message (XOR'd with the bid), or a refusal. */
    static void route(String host, String path, Handler handler) {
        StandInServer.route(host, path, ex -> {
            String bid = ex.getRequestHeaders().getFirst("x-ass-bid");
            try {
                MessageLite reply = handler.handle(bid, decode(ex.getRequestHeaders(), StandInServer.body(ex)));
                byte[] out = reply == null ? new byte[0] : reply.toByteArray();
                StandInServer.reply(ex, 200, "application/x-protobuf", CryptoUtils.xorWithKey(out, bid));
            } catch (Refusal r) {
                ex.getResponseHeaders().set("X-Server-Ex", "1");
                StandInServer.reply(ex, 200, "application/json",
                        "{\"code\":" + r.code + ",\"message\":" + JSONObject.quote(r.getMessage()) + "}");
            } catch (Exception e) {
                StandInServer.reply(ex, 400, "text/plain", String.valueOf(e));
            }
        });
    }
}
