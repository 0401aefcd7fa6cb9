package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.Headers;
import com.zenratra.auth.codec.CryptoUtils;
import com.zenratra.auth.codec.GzipUtils;

import org.junit.Test;

import java.util.Arrays;

/** The request encoding (gzip, XOR with the bid, sign) made as cache.RequestHelper does it and undone as the server does. */
public class AccountCodecTest {
    private static Headers encode(byte[] message, String bid, byte[][] sent) throws Exception {
        String nid = CryptoUtils.generateNonce();
        boolean gzip = GzipUtils.shouldCompress(message);
        byte[] xor = CryptoUtils.xorWithKey(gzip ? GzipUtils.compress(message) : message, bid);
        Headers h = new Headers();
        h.add("x-ass-bid", bid);
        h.add("x-ass-nid", nid);
        h.add("x-ass-sn", CryptoUtils.sign(xor, nid));
        if (gzip) {
            h.add("content-encoding", "gzip");
        }
        sent[0] = xor;
        return h;
    }

    @Test
    public void roundTripSmallAndGzippedBodies() throws Exception {
        byte[][] sent = new byte[1][];
        for (int size : new int[] {40, 5000}) {
            byte[] message = new byte[size];
            Arrays.fill(message, (byte) 'a');
            Headers h = encode(message, "demostrongbid", sent);
            assertEquals(size > 4096, h.containsKey("content-encoding"));
            assertTrue(!Arrays.equals(message, sent[0]));
            assertArrayEquals(message, AccountEndpoints.decode(h, sent[0], false));
        }
    }
}
