package com.pelvobex.utils;

import com.pelvobex.tools.util.LogUtil;

/**
 * The lock utilities log through {@link LogUtil}.
 */
public class LogUtils extends LogUtil {
}
