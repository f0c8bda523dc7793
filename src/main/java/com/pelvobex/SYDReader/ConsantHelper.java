package com.pelvobex.SYDReader;

/**
 * Error codes of a card read, indexed by the negated code that err_tip reports (-4 gives index 4):
 * ERROR_NUM holds the code, ERROR_DESC the text shown to the user.
 */
public final class ConsantHelper {
    public static final int[] ERROR_NUM = {
            0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10, -11, -12, -13
    };

    public static final String[] ERROR_DESC = {
            "成功",
            "未知错误",
            "未知错误",
            "未知错误",
            "未找到证件",
            "通讯数据异常",
            "阅读器异常",
            "读证失败或超时",
            "未知错误",
            "未知错误",
            "未知错误",
            "连接服务器失败",
            "平台拒绝读证",
            "透传通道打开失败"
    };
}
