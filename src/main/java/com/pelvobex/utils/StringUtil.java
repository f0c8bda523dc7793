package com.pelvobex.utils;

import com.pelvobex.tools.util.CommenUtil;

/**
 * The byte/string conversions of CommenUtil (int2bytes, hexstr2byte...) under this name.
 */
public class StringUtil extends CommenUtil {
}
