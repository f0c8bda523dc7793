/*
 * Static checks for personal-ID form fields, mostly chosen by a two-character document-type code:
 * holder name, document number, address and an expiry date given as yyyyMMdd. The name, number and
 * address checks for some types first run hasSQLKey to reject keyword or backslash input. Name and
 * address rules then count CJK characters with getChineseCount. Number checks for resident IDs use
 * check18IdentifyID. No state is shared, so the methods can be called in any order.
 */
package com.pelvobex.tools.util;

import java.util.Calendar;
import java.util.Date;

public class IDInfoCheckUtil {
    /**
     * 判断字符串中是否含有SQL数据库关键字
     *
     * @param str
     * @return
     */
    public static boolean hasSQLKey(String str, boolean noSpecialChar) {
        // 是否添加特殊字符过滤
        if (noSpecialChar) {
            // With the flag set, any backslash rejects the string before the keyword scan.
            if (str.indexOf("\\") != -1) {
                return true;
            }
        }
        // 判断字符串中是否含有SQL数据库关键字
        if (str.indexOf("select") != -1 || str.indexOf("insert") != -1 || str.indexOf("update") != -1
                || str.indexOf("delete") != -1 || str.indexOf("drop") != -1 || str.indexOf("SELECT") != -1
                || str.indexOf("INSERT") != -1 || str.indexOf("UPDATE") != -1 || str.indexOf("DELETE") != -1
                || str.indexOf("DROP") != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断姓名是否满足规则
     *
     * @param nation
     * @param name
     * @return
     */
    public static boolean isNameValid(String nation, String name) {
        if (!"08".equals(nation)) {
            // 其他证件，不允许中间件有空格，
            if (name.matches("[\u4E00-\u9FA5.·()（）]+") && getChineseCount(name) >= 2) {
                return true;
            } else {
                return false;
            }
        } else {
            // 军队证件 ,中间可以有空格，且最少3个字符
            try {
                if (hasSQLKey(name, true)) {
                    return false;
                }
                // In GBK a CJK character takes two bytes and ASCII one, so one CJK character plus
                // one letter already reaches 3; all-digit names are rejected.
                if (name.getBytes("GBK").length >= 3 && !name.matches("\\d*")) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // An encoding failure counts as an invalid name instead of propagating.
                return false;
            }
        }
    }

    /**
     * 检验号码是否满足规则
     *
     * @param nation
     * @param cardNo
     * @return
     */
    public static boolean isNoValid(String nation, String cardNo) {
        boolean bMatch = false;
        // Resident-ID types 01, 02 and 0C must pass the 18-character checksum.
        if ("01".equals(nation) || "02".equals(nation) || "0C".equals(nation)) {// 居民身份证
            bMatch = check18IdentifyID(cardNo);
        } else if ("0A".equals(nation)) {// 港澳通行证必须以H或M开头，后面是8或10位数字；
            // String.matches anchors the whole string, so "H12345678" passes but "H123456789" (9
            // digits) fails.
            bMatch = cardNo.matches("^[HM](\\d{8}|\\d{10})");
        } else if ("0B".equals(nation)) {
            // 台湾通行证是由10位数字组成,特殊的可能后面会有一个括号及括号内的内容,如:1111111111(01)括号可能是全角的也可能是半角
            bMatch = cardNo.matches("(\\d{10}[(][0-9a-zA-Z][)])|(\\d{10}[（][0-9a-zA-Z][）])|(\\d{10})|(\\d{8})");
        } else if ("04".equals(nation) || "09".equals(nation)) {// 护照
            // 护照， 外国护照使用字母+数字，中国护照是纯数字，
            bMatch = cardNo.matches("[0-9a-zA-Z]{6,}");
        } else if ("08".equals(nation)) {// 军队证件
            if (hasSQLKey(cardNo, true)) {
                return false;
            }
            bMatch = cardNo.matches("[0-9a-zA-Z]{6,}");
        }

        // Any document type not listed above leaves bMatch false.
        return bMatch;
    }

    /**
     * 18位身份证验证
     *
     * @param id
     * @return
     */
    public static boolean check18IdentifyID(String id) {
        // 加权因子
        int[] weight = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

        // 身份证验证位值.10代表X
        char[] validate = new char[] { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
        // A null id throws here.
        if (18 != id.length()) {
            return false;
        }
        // Only digits are allowed, except an X or x in the last position; this also guarantees
        // positions 0 to 16 are digits for the sum below.
        for (int i = 0; i < 18; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                // 如果第18位是大X那么是合法的
                if ('X' == c || 'x' == c) {
                    if (17 == i) {
                        continue;
                    }
                }

                return false;
            }
        }

        long sum = 0;

        // Weighted sum of the first 17 digits; for example a sum of 167 gives 167 % 11 = 2, so
        // validate[2] requires the check character to be X.
        for (int i = 0; i <= 16; i++) {
            int bit = id.charAt(i) - '0';
            sum = sum + bit * weight[i];
        }

        // 校验位
        char v = validate[(int) (sum % 11)];

        // 计算出来的校验位与输入的校验位是否一致
        return v == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 检验地址是否满足规则
     *
     * @param nation
     * @param address
     * @return
     */
    public static int isAddressValid(String nation, String address) {
        // 首先检查是否添加了SQL关键字
        if (hasSQLKey(address, true)) {
            // Return codes: 1 for keyword or backslash input, 2 for an address with too few CJK
            // characters or an unlisted type, 0 otherwise.
            return 1;
        }

        int res = 0;
        if ("01".equals(nation) || "02".equals(nation) || "0C".equals(nation)) {// 居民身份证
            if (getChineseCount(address) < 8) {
                res = 2;
            }
        } else if ("0A".equals(nation) || "04".equals(nation) || "09".equals(nation)) {
            // 港澳 通行证 台湾通行证 外国个人永久居留证
            // 港澳通行证 地址中的汉字数如果小于8个给个提示录入地址存在疑问出来
            if (getChineseCount(address) < 8) {
                res = 2;
            }
        } else if ("0B".equals(nation)) {
            // 台湾 个,对于台湾通行证，如果地址中的汉字个数小于3，则提示录入地址存在疑问（目前台湾通行证地址拼音存在数字个数小于3的情况，所以改为3）可以提交
            if (getChineseCount(address) < 3) {
                res = 2;
            }
        }
        // 军人身份证
        else if ("08".equals(nation)) {
            if (getChineseCount(address) < 2) {
                res = 2;
            }
        } else {
            // 其他证件号不抽
            res = 2;
        }

        return res;
    }

    // 得到字符串中汉字个数
    public static int getChineseCount(String str) {
        int count = 0;
        // Null or whitespace-only input counts zero.
        if (str == null || "".equals(str.trim())) {
            return count;
        }
        // split("") yields one-character strings, each tested against the same CJK range as
        // isChinese.
        for (String s : str.split("")) {
            if (s.matches("[\u4E00-\u9FA5]")) {
                count++;
            }
        }
        return count;
    }

    // 判断身份证有效期
    public static String checkIDEndTime(String year_t) {
        if (year_t.equals("")) {
            return "";
        }
        String dbgmsg = "";
        Date now = Calendar.getInstance().getTime();

        // Non-numeric input throws NumberFormatException, which is not caught; "20301231" splits
        // into year 2030, month 12, day 31.
        int timeStamp = Integer.parseInt(year_t);
        int year = timeStamp / 10000;
        int mon_t = timeStamp / 100 % 100;
        int mday_t = timeStamp % 100;
        // Date.getYear is years since 1900 and getMonth is zero-based, hence the +1900 and +1.
        dbgmsg = String.format("当前时间为%04d-%02d-%02d, 您输入的时间为: %04d-%02d-%02d", now.getYear() + 1900,
                now.getMonth() + 1, now.getDate(), year, mon_t, mday_t);
        // 根据此规则判断年份是否正确
        if (!(year >= now.getYear() + 1900 && year <= now.getYear() + 1900 + 20)) {
            return "身份有效期非法, 有效期一般为20年\n" + dbgmsg;
        }

        // 根据此规则判断月份是否正确
        if (!(mon_t >= 1 && mon_t <= 12)) {
            return "时间格式非法(月格式非法)" + dbgmsg;
        }

        // 根据此规则判断日期是否正确
        if (!(mday_t >= 1 && mday_t <= 31)) {
            return "时间格式非法(日格式非法)" + dbgmsg;
        }

        // 如果月份是4,6,9,11的被除数不能大于30
        if ((mon_t == 4 || mon_t == 6 || mon_t == 9 || mon_t == 11)) {
            if (mday_t <= 30) {

            } else {
                return "时间格式非法(日格式非法)" + dbgmsg;
            }
        }

        // 如果月份是2的话,并且是闰年的话,也就是能被4整除而不能被100整除或者能被400整除的,被除数不能大于29,不是闰年 被除数不能大于28;
        if (mon_t == 2) {
            // Gregorian leap rule: 2028 allows Feb 29, while 2030 (and 2100, divisible by 100 but
            // not 400) rejects it.
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
                if (mday_t > 29) {
                    return "时间格式非法(日格式非法)" + dbgmsg;
                }
            } else {
                if (mday_t > 28) {
                    return "时间格式非法(日格式非法)" + dbgmsg;
                }
            }
        }

        // An empty result means the date passed every check.
        return "";
    }

    /**
     * Same U+4E00 to U+9FA5 range that getChineseCount matches.
     */
    public static boolean isChinese(char c) {
        if (c >= 0x4E00 && c <= 0x9FA5) {
            return true;
        }

        return false;
    }
}
