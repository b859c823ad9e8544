/*
 * Thread that downloads one fixed-size block of a remote file using an HTTP Range request and
 * writes it at the matching offset of a local file, so several instances can fill one file in
 * parallel. Callers poll getDownloadLength for progress and isCompleted for termination; both
 * fields are volatile, so other threads see updates. isCompleted becomes true whether the block
 * finished or failed, so callers must compare the downloaded length to tell success.
 */
package com.bribemex.qzfederation.util.appupdate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分块下载线程, 下载第blockNo块(从1开始)并写入文件中对应位置
 */
public class FileDownloadThread extends Thread {

    private URL url;
    private File file;
    private int blockSize;
    private int blockNo;
    /**
     * Only the download thread writes this field, so the non-atomic += on a volatile still gives
     * readers a consistent running total.
     */
    private volatile int downloadLength = 0;
    private volatile boolean isCompleted = false;

    public FileDownloadThread(URL url, File file, int blockSize, int blockNo) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.blockNo = blockNo;
    }

    @Override
    public void run() {
        // Block n covers bytes blockSize*(n-1) through blockSize*n-1. For example, blockSize 1000
        // and blockNo 3 give bytes 2000 to 2999. The long casts keep offsets beyond 2 GB from
        // overflowing int.
        long start = (long) blockSize * (blockNo - 1);
        long end = (long) blockSize * blockNo - 1;
        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        RandomAccessFile raf = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            in = new BufferedInputStream(conn.getInputStream());
            // Mode "rw" creates the file if it is missing. Each thread opens its own handle, so
            // one thread's seek does not move another's position.
            raf = new RandomAccessFile(file, "rw");
            raf.seek(start);
            byte[] buffer = new byte[8192];
            // remain limits the read to the block's length, so reading stops at the block's end. A
            // final block shorter than that ends instead when read returns -1.
            long remain = end - start + 1;
            int len;
            // Each read asks for at most the smaller of the buffer size and remain. With 8192-byte
            // reads and remain at 1000, the last read requests only 1000 bytes.
            while (remain > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, remain))) != -1) {
                raf.write(buffer, 0, len);
                downloadLength += len;
                remain -= len;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            //失败也标记为结束,否则轮询不会停止
            isCompleted = true;
        }
    }

    public int getDownloadLength() {
        return downloadLength;
    }

    public boolean isCompleted() {
        return isCompleted;
    }
}
