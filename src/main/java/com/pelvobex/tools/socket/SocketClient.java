/*
 * Wraps one TCP connection: connect opens a socket with a timeout, sets its options and replaces
 * the stored streams, after which send writes and flushes bytes and read waits a bounded time for
 * data. The socket and both streams are shared fields, so connect must succeed before send or
 * read, and close releases all three and resets them to null.
 */
package com.pelvobex.tools.socket;

import com.pelvobex.tools.util.CommenUtil;
import com.pelvobex.tools.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 描述：socket客户端类
 *
 */

public class SocketClient {
    private static final String TAG = "SocketClient";

    /**
     * Set by connect or setClientSocket and reset to null by close or a failed connect; the two
     * streams below come only from connect.
     */
    private Socket mClientSocket = null;            //socket通信套接字
    private InputStream mRecvFd = null;         //接收流
    private OutputStream mSendFd = null;        //发送流

    /**
     * 获取通信Socket套接字
     *
     * @return: 通信Socket套接字
     */
    public Socket getClientSocket() {
        return mClientSocket;
    }

    /**
     * 设置通信Socket套接字
     *
     * @return: 无
     */
    public void setClientSocket(Socket s) {
        mClientSocket = s;
    }

    /**
     * 获取socket连接状态
     *
     * @return: 是否已连接
     */
    public boolean getConnectStatus() {
        // Once close has nulled the field this returns false; isConnected itself does not turn
        // false when the peer drops the connection.
        if ((null != mClientSocket) && (mClientSocket.isConnected())) {
            return true;
        }
        return false;
    }


    /**
     * 连接socket
     *
     * @return: 成功与否
     */
    public boolean connect(String strServerAddr, int nPort, int nConnectTimeout) {
        //连接服务器
        try {
            LogUtil.i(TAG, "server addr: " + strServerAddr + ":" + nPort);
            InetSocketAddress isa = new InetSocketAddress(strServerAddr, nPort);
            mClientSocket = new Socket();
            // Blocks up to nConnectTimeout milliseconds, with 0 meaning no limit; on failure the
            // field is cleared and the old streams are left as they were.
            mClientSocket.connect(isa, nConnectTimeout);
        } catch (Exception e) {
            e.printStackTrace();
            mClientSocket = null;
            return false;
        }

        //创建发送流和接收流
        try {
            mClientSocket.setTcpNoDelay(true);
            // Linger on with a zero timeout makes close discard unsent data and reset the
            // connection instead of shutting it down gracefully.
            mClientSocket.setSoLinger(true, 0);
            mClientSocket.setKeepAlive(true);
            mClientSocket.setTrafficClass(0x14);

            //关闭旧连接
            if (null != mRecvFd) {
                // Streams of a previous connection are closed only after the new socket has
                // connected, then replaced by the new socket's streams.
                mRecvFd.close();
                mRecvFd = null;
            }
            if (null != mSendFd) {
                mSendFd.close();
                mSendFd = null;
            }
            //建立新连接
            mRecvFd = mClientSocket.getInputStream();
            mSendFd = mClientSocket.getOutputStream();

            LogUtil.i(TAG, "connect server success!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        close();
        return false;
    }

    /**
     * 关闭socket连接
     *
     * @return: 无
     */
    public void close() {
        //关闭发送流
        try {
            if (mSendFd != null) {
                mSendFd.close();
                mSendFd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //关闭接收流
        try {
            if (mRecvFd != null) {
                mRecvFd.close();
                mRecvFd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //关闭sock连接
        try {
            if (mClientSocket != null) {
                mClientSocket.close();
                mClientSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i(TAG, "close socket ok!");
    }

    /**
     * Socket发送协议数据
     *
     * @param srcbuf 协议缓冲区
     * @return: 成功与否
     */
    public boolean send(byte[] srcbuf) {
        return send(srcbuf, 0, srcbuf.length);
    }

    /**
     * Socket发送协议数据
     *
     * @param srcbuf 协议缓冲区
     * @param offset 起始偏移
     * @param len    长度
     * @return: 成功与否
     */
    public boolean send(byte[] srcbuf, int offset, int len) {
        // Only the socket is checked; mSendFd is set only by connect, and any exception while
        // writing is logged and reported as false.
        if (null == mClientSocket) {
            LogUtil.e(TAG, "mClientSocket==null");
            return false;
        }
        try {
            CommenUtil.printHexArray(srcbuf, offset, srcbuf.length - offset, TAG, 'e');
            mSendFd.write(srcbuf, offset, len);
            mSendFd.flush();

            LogUtil.i(TAG, "socket send data ok");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "socket send exception");
        }

        return false;
    }


    /**
     * 接收服务器数据
     *
     * @param recvbuf 数据接收缓存
     * @return: >0 实际接收数据字节数, 0 未连接, -1 连接已关闭
     */
    public int read(byte[] recvbuf) throws IOException {
        int nRecvlen = 0;
        if ((null == mClientSocket) || (mClientSocket.isClosed())) {
            return nRecvlen;
        }
        //默认读取超时时间
        mClientSocket.setSoTimeout(2000);

        // Returns the bytes received, which can be fewer than the buffer holds, or -1 once the
        // peer has closed its output.
        nRecvlen = mRecvFd.read(recvbuf);

        return nRecvlen;
    }

    public int read(byte[] recvbuf, int timeout) throws IOException {
        int nRecvlen = 0;
        if ((null == mClientSocket) || (mClientSocket.isClosed())) {
            return nRecvlen;
        }
        //设置读取超时时间
        mClientSocket.setSoTimeout(timeout);

        nRecvlen = mRecvFd.read(recvbuf);

        return nRecvlen;
    }

}
