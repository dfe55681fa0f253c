/*
 * Helpers that read an InputStream fully into memory and close streams quietly; both readers close
 * the stream they are given, even on failure.
 */
package com.lenovo.imsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * 将流转换成String对象
     */

    public static String stream2String(InputStream is) {
        String rst = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int c = 0;
            // Reads one byte per call until end of stream; toString then decodes with the platform
            // default charset.
            while ((c = is.read()) != -1) {
                baos.write(c);
            }
            rst = baos.toString();
        } catch (Exception e) {
        } finally {
            closeStream(baos);
            closeStream(is);
        }
        // Null if reading failed; any partial data is discarded.
        return rst;
    }


    public static byte[] stream2ByteArray(InputStream is) {
        ByteArrayOutputStream swapStream = null;
        byte[] byteArray = null;
        try {
            swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int rc = 0;
            // Copies in 1024-byte chunks and writes only the rc bytes actually read.
            while ((rc = is.read(buff, 0, buff.length)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            byteArray = swapStream.toByteArray();
        } catch (Exception e) {
        } finally {
            closeStream(swapStream);
            closeStream(is);
        }
        return byteArray;
    }

    /**
     * Ignores null and swallows any IOException from close.
     */
    public static void closeStream(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }
}
