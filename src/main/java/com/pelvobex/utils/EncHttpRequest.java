/*
 * Wraps request payloads with Hutool DES and MD5 and fastjson. encStr parses a JSON object, signs
 * its non-empty fields in key order with an MD5 over a query-style string ending in a secret
 * suffix, wraps data, sign and a timestamp into one JSON object, and returns that DES-encrypted as
 * hex; the encStrByLocal variants wrap only the data. decStr reverses that output with the same
 * key, while encStrDes and desStrDes form a separate pair on a second key. The enc methods print
 * any exception and return null; the dec methods let exceptions reach the caller.
 */
package com.pelvobex.utils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.SymmetricAlgorithm;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 描述：接口加解密
 */

public class EncHttpRequest {

    /**
     * Shared by decStr and all three encStr-style methods, so changing it stops decStr from
     * reading text made with the old value.
     */
    private static final String CHENGTONG_KEY = "YOUR_DES_KEY";
    private static final String CHENGTONG_DES_KEY = "YOUR_DES_KEY_2";//des加解密使用的key
    private static final String CHENGTONG_MD5_KEY = "YOUR_MD5_KEY";


    //解密
    public static String decStr(String str) {
        return decStr(str, CHENGTONG_KEY);
    }

    //解密
    public static String decStr(String str, String key) {
        // String.getBytes uses the platform default charset to form the key bytes, and a new
        // cipher is built on every call.
        SymmetricCrypto des = new SymmetricCrypto(SymmetricAlgorithm.DES, key.getBytes());
        return des.decryptStr(str, CharsetUtil.CHARSET_UTF_8);
    }

    //加密
    public static String encStr(String dataStr) {
        //2、map参数排序
        Map<String, Object> mapToDataTmp;

        try {
            // A JSON array or scalar input makes this cast throw ClassCastException, which the
            // catch below turns into a null result.
            mapToDataTmp = (Map<String, Object>) JSON.parse(dataStr);
            // TreeMap sorts keys in natural String order, so the signature does not depend on the
            // field order of the input.
            Map<String, Object> treeMap = new TreeMap<String, Object>(mapToDataTmp);

            //3、MD5签名
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, Object>> it = treeMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                // Null values and empty strings are left out of the signature but still sent
                // inside data. Example: {"b":2,"a":"x","c":""} signs "a=x&b=2&md5key=" followed by
                // the MD5 key.
                if (entry.getValue() != null && !"".equals(entry.getValue())) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(String.valueOf(entry.getValue()));
                    sb.append("&");
                }
            }
            sb.append("md5key=").append(CHENGTONG_MD5_KEY);
            String signStr = sb.toString();
            String sign = SecureUtil.md5(signStr);


            //4、组data参数
            Map<String, Object> data = new HashMap<String, Object>();
            // data carries the parsed map, not treeMap, so its key order in the JSON has no effect
            // on sign.
            data.put("data", mapToDataTmp);
            data.put("sign", sign);
            // 请求时间戳
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // Uses the device clock and default time zone, with second precision.
            String requestTimestamp = formatter.format(new Date());
            data.put("timestamp", requestTimestamp);

            String dataJsonStr = JSON.toJSONString(data);
            // des加密
            SymmetricCrypto des = new SymmetricCrypto(SymmetricAlgorithm.DES, CHENGTONG_KEY.getBytes());
            // encryptHex returns the ciphertext as a hexadecimal string, which decStr with the
            // same key turns back into the JSON text.
            return des.encryptHex(dataJsonStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static String encStrByLocal(String dataStr) {
        //2、map参数排序
        Map<String, Object> mapToDataTmp;

        try {
            mapToDataTmp = (Map<String, Object>) JSON.parse(dataStr);
            Map<String, Object> treeMap = new TreeMap<String, Object>(mapToDataTmp);

            //3、拼接签名串（未使用）
            StringBuffer sb = new StringBuffer();
            Iterator<Map.Entry<String, Object>> it = treeMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                if (entry.getValue() != null && !"".equals(entry.getValue())) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(String.valueOf(entry.getValue()));
                    sb.append("&");
                }
            }
            sb.append("md5key=").append(CHENGTONG_MD5_KEY);


            //4、组data参数
            Map<String, Object> data = new HashMap<String, Object>();
            // Only the data field is wrapped here, so unlike encStr the result has no sign and no
            // timestamp.
            data.put("data", mapToDataTmp);

            String dataJsonStr = JSON.toJSONString(data);
            // des加密
            SymmetricCrypto des = new SymmetricCrypto(SymmetricAlgorithm.DES, CHENGTONG_KEY.getBytes());
            return des.encryptHex(dataJsonStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String encStrByLocal_record(String dataStr) {
        try {
            //4、组data参数
            Map<String, Object> data = new HashMap<String, Object>();
            // dataStr is not parsed: it becomes a JSON string value, so quotes inside it are
            // escaped rather than nested as an object.
            data.put("data", dataStr);

            String dataJsonStr = JSON.toJSONString(data);
            // des加密
            SymmetricCrypto des = new SymmetricCrypto(SymmetricAlgorithm.DES, CHENGTONG_KEY.getBytes());
            return des.encryptHex(dataJsonStr);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //加密
    public static String encStrDes(String str) {

        try {
            // Encrypts the text directly, with no JSON wrapping, using the second key, so
            // desStrDes is the matching decryptor.
            SymmetricCrypto sym = new SymmetricCrypto(SymmetricAlgorithm.DES, CHENGTONG_DES_KEY.getBytes());
            return sym.encryptHex(str);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    //解密
    public static String desStrDes(String str) {
        // Unlike encStrDes there is no catch, so a decryption exception reaches the caller.
        SymmetricCrypto sym = new SymmetricCrypto(SymmetricAlgorithm.DES, CHENGTONG_DES_KEY.getBytes());
        return sym.decryptStr(str, CharsetUtil.CHARSET_UTF_8);
    }

}
