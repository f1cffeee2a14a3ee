package lt.telnolor.telcoqsdk.datausage;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an app's byte counts from the kernel's per-uid statistics (xt_qtaguid): after a header
 * line, one line per interface, tag and counter set, "idx iface tag uid set rx_bytes rx_packets
 * tx_bytes ...". Untagged lines (tag 0x0) of the uid are summed. Each reading returns the bytes
 * since the previous reading of the same uid and direction, and -1 when there is none.
 */
class TrafficStatsReader {
    /** The kernel's file; a file of the same format can be put in its place. */
    static String statsFile = "/proc/net/xt_qtaguid/stats";
    private static TrafficStatsReader instance;
    private final LineReader reader = new LineReader();
    private final byte[] line = new byte[512];
    private final Map<Integer, Long> lastDownload = new HashMap<>();
    private final Map<Integer, Long> lastUpload = new HashMap<>();

    public static synchronized TrafficStatsReader getInstance() {
        if (instance == null) {
            instance = new TrafficStatsReader();
        }
        return instance;
    }

    /**
     * Drops the previous readings, so the next reading of each uid gives -1 again.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public long readDownloadBytes(int uid) {
        return since(lastDownload, uid, readTotal(uid, 5));
    }

    public long readUploadBytes(int uid) {
        return since(lastUpload, uid, readTotal(uid, 7));
    }

    private static long since(Map<Integer, Long> last, int uid, long total) {
        if (total == -1) {
            return -1;
        }
        Long previous = last.put(uid, total);
        return previous == null ? -1 : total - previous;
    }

    // -1 when the file can't be read or has no line for the uid
    private synchronized long readTotal(int uid, int column) {
        long total = -1;
        try (FileInputStream input = new FileInputStream(statsFile)) {
            reader.setInput(input);
            reader.skipLine();
            int length;
            while ((length = reader.readLine(line)) != -1) {
                String[] fields = new String(line, 0, length).split(" ");
                if (fields.length > 7 && "0x0".equals(fields[2]) && Integer.parseInt(fields[3]) == uid) {
                    total = Math.max(total, 0) + Long.parseLong(fields[column]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return total;
    }
}
