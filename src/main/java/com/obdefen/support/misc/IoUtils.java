/*
 * Stream helpers: closing without raising IOException, and copying one stream to another in
 * 4096-byte chunks with optional progress callbacks through ProgressListener.
 */
package com.obdefen.support.misc;

import com.obdefen.support.webservices.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils
{
    private static final String TAG = "a";

    private IoUtils()
    {

    }

    /**
     * Ignores null and swallows any IOException thrown by close.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ioe)
            {
                //silently ignore errors
            }
        }
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException
    {
        copyWithProgress(in, out, 0, null);
    }

    /**
     * Closes both streams passed in when it returns or throws, so the caller gives up ownership of
     * them; onFinished is called only after a complete copy.
     */
    public static void copyWithProgress(final InputStream in, final OutputStream out, long totalLength, ProgressListener listener) throws IOException
    {
        try
        {
            final InputStream inStream = new BufferedInputStream(in);
            final OutputStream outStream = new BufferedOutputStream(out);

            if(listener != null) {
                listener.onStarted(totalLength);
            }

            byte[] buffer = new byte[4096];
            int i = 0;
            long writtenSoFar = 0;
            int len = 0;
            while ((len = inStream.read(buffer)) > 0)
            {
                ++i;
                outStream.write(buffer, 0, len);
                if (listener != null)
                {
                    writtenSoFar += len;
                    // Progress is reported on every tenth chunk with the running byte total; after
                    // ten full reads writtenSoFar is 40960.
                    if (i % 10 == 0)
                    {
                        listener.onProgress(writtenSoFar);
                    }
                }
            }
            // Needed because the finally block closes the raw stream, not the buffered wrapper, so
            // bytes still held in the buffer would otherwise never be written.
            outStream.flush();

            if(listener != null) {
                listener.onFinished();
            }
        }
        finally
        {
            if(out != null) {
                out.close();
            }

            if(in != null) {
                in.close();
            }
        }
    }
}
