/*
 * Copies an input stream to an output stream through one buffer and counts the bytes. The wrappers
 * pick a 4096-byte buffer, narrow the count to int, or gather a whole stream into a byte array,
 * and all of them end in copyWithBuffer.
 */
package org.apache.a.a;

import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.output.StringBuilderWriter;

@Instrumented
public class StreamUtils {

    /**
     * The system line separator.
     */
    public static final String LINE_SEPARATOR;

    static {
        // PrintWriter.println writes the platform line ending into a string buffer, so
        // LINE_SEPARATOR holds exactly what println emits.
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    /**
     * The system file separator.
     */

    public static final char FILE_SEPARATOR = File.separatorChar;


    // Returns -1 when the copied byte count does not fit in an int.
    public static int copyInt(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = copyLong(inputStream, outputStream);
        // The copy has already finished at this point, so a 3 GB stream is still written out in
        // full and only the returned count becomes -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLong(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copyWithBufferSize(inputStream, outputStream, 4096);
    }

    public static long copyWithBufferSize(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        return copyWithBuffer(inputStream, outputStream, new byte[bufferSize]);
    }

    public static long copyWithBuffer(InputStream inputStream, OutputStream outputStream, byte[] buffer)
            throws IOException {
        long count = 0;
        int n = 0;
        // Only n bytes are written per pass, because a read may fill just part of the buffer. For
        // example, 10,000 bytes through a 4096-byte buffer arrive as 4096, 4096 and 1808, and then
        // -1 ends the loop. Neither stream is closed here.
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static byte[] toByteArray(final InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The count is not used, because the array's own length gives the size.
        copyInt(input, output);
        return output.toByteArray();
    }
}
