/*
 * Stand-in for the archive server (https://archive.example, the paths of archive.ArchiveEndpoint).
 * It undoes and makes the same encoding as the account server (AccountEndpoints.route: XOR with the
 * bid, gunzip, the x-ass-sn sign), refuses users the account server does not know, and keeps each
 * user's archive (values as sent, gzip) and its time in memory.
 */
package standin;

import com.google.protobuf.ByteString;
import com.zenratra.storage.proto.Storage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ArchiveEndpoints {
    static final String HOST = "archive.example";

    private static final class Archive {
        final Map<String, ByteString> values = new HashMap<>();
        long time;
    }

    /** Archives by bid + user id + archive id. */
    private static final Map<String, Archive> ARCHIVES = new ConcurrentHashMap<>();

    private ArchiveEndpoints() {}

    public static void register() {
        AccountEndpoints.route(HOST, "/archive/version", (bid, m) -> {
            Storage.ArchiveVerReq req = Storage.ArchiveVerReq.parseFrom(m);
            Archive a = archive(bid, req.getUserId(), req.getArchiveId());
            synchronized (a) {
                return Storage.ArchiveVerResp.newBuilder().setArchiveTime(a.time).build();
            }
        });
        AccountEndpoints.Handler update = (bid, m) -> {
            Storage.UpdateArchiveReq req = Storage.UpdateArchiveReq.parseFrom(m);
            Archive a = archive(bid, req.getUserId(), req.getArchiveId());
            synchronized (a) {
                a.values.putAll(req.getArchiveMap());
                a.time = Math.max(System.currentTimeMillis(), a.time + 1);
                return Storage.UpdateArchiveResp.newBuilder().setArchiveTime(a.time).build();
            }
        };
        AccountEndpoints.route(HOST, "/archive/update", update);
        AccountEndpoints.route(HOST, "/archive/label", update);
        AccountEndpoints.route(HOST, "/archive/fetch", (bid, m) -> {
            Storage.FetchArchiveReq req = Storage.FetchArchiveReq.parseFrom(m);
            Archive a = archive(bid, req.getUserId(), req.getArchiveId());
            synchronized (a) {
                Storage.FetchArchiveResp.Builder resp = Storage.FetchArchiveResp.newBuilder().setArchiveTime(a.time);
                for (Map.Entry<String, ByteString> e : a.values.entrySet()) {
                    if (req.getArchiveKeyCount() == 0 || req.getArchiveKeyList().contains(e.getKey())) {
                        resp.putArchive(e.getKey(), e.getValue());
                    }
                }
                return resp.build();
            }
        });
    }

    private static Archive archive(String bid, String userId, int archiveId) throws AccountEndpoints.Refusal {
        AccountEndpoints.known(bid, userId);
        return ARCHIVES.computeIfAbsent(bid + "|" + userId + "|" + archiveId, k -> new Archive());
    }
}
