/*
 * Downloads one HTTP resource into a local file, resuming from a caller-supplied byte offset by
 * sending a Range request and writing the body into a pre-sized RandomAccessFile at that offset.
 * The listener gets progress after each chunk and one final success or failure call per top-level
 * call. A local file whose length disagrees with the expected total is deleted, and the download
 * restarts once from offset 0.
 */
package com.pelvobex.tools.download;

import com.pelvobex.tools.util.FileUtil;
import com.pelvobex.tools.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点下载工具类
 *
 */

public class FileDownloadUtil {
    private final static String TAG = "FileDownloadUtil";

    /**
     * Only one listener is held; every callback site checks it for null, so downloads also work
     * without one.
     */
    private OnBreakpointDownloadListener mListener = null;

    public void setOnBreakpointDownloadListener(OnBreakpointDownloadListener l) {
        mListener = l;
    }

    /**
     * 断点续传下载文件
     *
     * @param serverfileFullPath 服务器文件全路径
     * @param localfileFullPath  本地保存文件全路径
     * @param connectTimeOut     准备访问网络时间限制(ms)
     * @param readTimeOut        下载过程中单次最大等待时间(ms)
     * @param breakpoint         下载断点
     * @return: 下载成功与否
     */
    public boolean downloadFileWithBreakPoint(String serverfileFullPath,
                                              String localfileFullPath,
                                              int connectTimeOut,
                                              int readTimeOut,
                                              long breakpoint) {
        //创建链接
        HttpURLConnection httpUrlConn = null;
        RandomAccessFile rndf = null;
        InputStream inStream = null;

        // lStartPos is both the file offset to write at and the running count of bytes present, so
        // after the loop it equals totalSize only if the whole body arrived.
        long lStartPos = breakpoint;     //已下载文件长度
        long totalSize = 0;        //文件总大小

        if (!FileUtil.isSDCardReady()) {
            if (null != mListener) {
                mListener.onDownloadFailed(-1, -1, "SD卡不可用!");
            }
            return false;
        }

        //下载
        try {
            //定义网络连接
            URL httpUrl = new URL(serverfileFullPath);
            //建立网络连接,获得连接
            httpUrlConn = (HttpURLConnection) httpUrl.openConnection();

            httpUrlConn.setConnectTimeout(connectTimeOut);
            httpUrlConn.setReadTimeout(readTimeOut);

            //设置读取文件的范围
            httpUrlConn.setRequestProperty("RANGE", "bytes=" + lStartPos + "-");
            //获取http状态码
            if ((httpUrlConn.getResponseCode() < HttpURLConnection.HTTP_OK)
                    || (httpUrlConn.getResponseCode() > HttpURLConnection.HTTP_MOVED_TEMP)) {
                if (null != mListener) {
                    mListener.onDownloadFailed(-1, -1, "服务端响应错误!");
                }

                return false;
            }
            // A server that ignores the range answers 200 with the whole file from offset 0.
            if (httpUrlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                lStartPos = 0;
            }

            //获取文件大小
            totalSize = httpUrlConn.getContentLength();

            LogUtil.v(TAG, "getContentLength()=" + totalSize);

            if (totalSize == -1) {
                if (null != mListener) {
                    mListener.onDownloadFailed(-1, -1, "找不到升级文件!");
                }
                return false;
            }

            // Example: breakpoint 1000 and a 206 body of 4000 bytes give a total of 5000; with a
            // 200 reply lStartPos is 0 and the total is just the body length.
            totalSize += lStartPos;

            LogUtil.v(TAG, "file total size: " + totalSize);

            File saveFile = new File(localfileFullPath);
            if (!saveFile.getParentFile().exists()) {   //父文件夹不存在时，创建
                saveFile.getParentFile().mkdirs();
            }
            // The file is pre-sized to the full length below, so a partial download already has
            // the final size; a missing file or a different length means another file, and the
            // download restarts from offset 0, since this response starts at the breakpoint.
            if ((saveFile.exists() || lStartPos != 0) && (totalSize != saveFile.length())) { //如果已经下载的文件与服务器文件大小不同，删除旧文件
                LogUtil.v(TAG, "delete old file!");
                saveFile.delete();
                if (lStartPos != 0) {
                    httpUrlConn.disconnect();
                    // The nested call has lStartPos 0, so it cannot take this branch again; its
                    // result, and its single listener callback, stand for this call.
                    return downloadFileWithBreakPoint(serverfileFullPath, localfileFullPath, connectTimeOut, readTimeOut, 0);
                }
            }

            LogUtil.v(TAG, "set breakpoint: " + lStartPos);
            // Mode rwd writes each change of content to the storage device synchronously, and
            // creates the file if it is missing.
            rndf = new RandomAccessFile(saveFile, "rwd");
            //如果下载文件与服务器文件不一致，设置下载文件大小
            if (totalSize != rndf.length()) {
                // Pre-sizing to the full total is what lets the length check above recognise a
                // partial file on the next resume.
                rndf.setLength(totalSize);
            }

            rndf.seek(lStartPos);    //从断点处开始写入

            inStream = httpUrlConn.getInputStream();

            byte buf[] = new byte[2048];
            int readSize;
            //开始读取数据
            while ((readSize = inStream.read(buf)) > 0) {

                rndf.write(buf, 0, readSize);

                lStartPos += readSize;

                if (null != mListener) {
                    mListener.onDownloading(totalSize, lStartPos);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rndf != null) {
                    rndf.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (httpUrlConn != null) {
                    httpUrlConn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Success is judged by byte count, not by the absence of exceptions; zero is excluded so
        // an empty total is never reported as complete.
        if ((lStartPos == totalSize) && (lStartPos != 0)) {
            //下载完成
            if (null != mListener) {
                mListener.onDownloadSuccess(totalSize, lStartPos);
            }
            return true;
        }

        if (null != mListener) {
            mListener.onDownloadFailed(totalSize, lStartPos, localfileFullPath + "下载失败!");
        }

        return false;
    }
}
