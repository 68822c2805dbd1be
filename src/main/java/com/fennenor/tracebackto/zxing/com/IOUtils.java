/*
 * Reads an input stream to its end in 4 KB chunks and returns all its bytes from memory. The input
 * stream is left open for the caller to close.
 */
package com.fennenor.tracebackto.zxing.com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
    /**
     * 读取整个输入流
     */
    public static byte[] read(InputStream instream) throws IOException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = instream.read(buffer)) != -1)
        {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }
}
