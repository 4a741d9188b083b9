/*
 * Small file helpers: readFile loads a whole file into a byte array through RandomAccessFile, and
 * every exit path releases the file via closeQuietly, which only prints close errors.
 */
package com.evreren.widget.jianguo

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile

object FileUtil
{
     //读取文件所有内容
     fun readFile(file: File?): ByteArray?
    {
        var raf: RandomAccessFile? = null
        var buffer: ByteArray? = null
        try {
            raf = RandomAccessFile(file, "r")
            // The buffer is sized from the file length converted to Int, and readFully throws if
            // the file ends before it is full.
            buffer = ByteArray(raf.length().toInt())
            raf.readFully(buffer)
            return buffer
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(raf)
        }
        // Null when opening or reading fails.
        return null
    }

     //安静关闭一个流
     fun closeQuietly(closeable: Closeable?)
    {
        if (null != closeable)
        {//关闭一个流
            try
            {
                closeable.close()
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
        }
    }

}
