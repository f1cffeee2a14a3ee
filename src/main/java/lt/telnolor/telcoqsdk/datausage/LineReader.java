/*
 * Reads newline-separated byte lines from a FileInputStream through a 512-byte buffer, with len
 * and pos tracking the filled part and read position across calls. setInput must come first and
 * zeroes both, so the next call refills.
 */
package lt.telnolor.telcoqsdk.datausage;

import java.io.FileInputStream;
import java.io.IOException;

class LineReader {
    private FileInputStream input;
    private byte[] buffer = new byte[512];
    private int len;
    private int pos;

    public LineReader() {

    }

    /**
     * Copies bytes up to the next newline, or until b is full, and returns the count, e.g. 2 for
     * the line ab. Returns -1 once the stream is exhausted, even if bytes were copied on this
     * call.
     */
    public int readLine(byte[] b) throws IOException {
        if (pos >= len) {
            len = input.read(buffer);
            pos = 0;
        }

        int cpos = 0;
        while (len != -1 && cpos < b.length && buffer[pos] != '\n') {
            b[cpos] = buffer[pos++];
            if (pos >= len) {
                len = input.read(buffer);
                pos = 0;
            }
            cpos++;
        }

        //skip '\n'
        pos++;

        return len == -1 ? -1 : cpos;
    }

    public void skipLine() throws IOException {
        if (pos >= len) {
            len = input.read(buffer);
            pos = 0;
        }
        while (len != -1 && buffer[pos] != '\n') {
            pos++;
            if (pos >= len) {
                len = input.read(buffer);
                pos = 0;
            }
        }
        //skip '\n'
        pos++;
    }

    public void setInput(FileInputStream input) {
        this.input = input;
        this.len = 0;
        this.pos = 0;
    }
}
