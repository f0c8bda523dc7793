/*
 * Reads hardware and system facts on Android: build fields, the baseband property via reflection
 * on SystemProperties, CPU frequencies and model from sysfs and procfs, total memory, and
 * data-partition sizes via StatFs. The numeric getters return a success flag and write their
 * result into slot 0 of a caller-supplied int array. Callers must pass an array of at least length
 * 1 and read it only when true is returned. getModuleVersion and getCpuName return null when they
 * catch a failure. The methods share no state.
 */
package com.pelvobex.tools.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * 设备信息
 * 
 */
public class DeviceUtil 
{
	private static final String TAG = "DeviceUtil";
    
    /**
     * 获取设备厂商
     */
    public static String getFactoryName()
    {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备构建指纹
     */
    public static String getKernelReleaseVersion() 
    {
        return Build.FINGERPRINT;
    }
    
    /**
     * 获取设备基带版本
     * @return 基带版本，失败返回null
     */
    public static String getModuleVersion()
    {
        // Stays null if the reflective lookup fails; an unset property yields the default string
        // passed below instead.
        String version = null;
        try 
        {
            Class<?> fClass = Class.forName("android.os.SystemProperties");
            // A null receiver works because the invoked get method is static.
            Object instance = null;    // get是静态方法，类的构造函数是私有的
            Method mMethod = fClass.getMethod("get", String.class, String.class);    // 获取声明的方法  
            Object paramArray[] = new Object[2];       
            paramArray[0] = new String("gsm.version.baseband");   // 属性名
            paramArray[1] = new String("no message");             // 默认值
            version = (String) mMethod.invoke(instance,paramArray);    // 调用方法  
            LogUtil.v(TAG, "基带版本: " + version);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return version;
    }
    
    /**
     * 获取CPU最大频率，结果写入maxfreqvalue[0]
     * @return 是否成功
     */
    public static boolean getMaxCpuFreq(int[] maxfreqvalue)
    {
        try 
        {
        	// The frequency file is read from the standard output of a cat child process.
        	String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            String value = "";
            // new String(re) decodes all 24 bytes whatever count read returned, so unfilled zero
            // bytes enter value and depend on the non-digit filter below.
            while (in.read(re) != -1){
                value = value + (new String(re));
            }
            in.close();
            value = StringUtil.GetSubString(value);
            // Only digits remain after this; if none are left, parseInt throws
            // NumberFormatException and the method returns false.
            value = value.replaceAll("\\D+","");
            // Integer division by 1024: a file value of 1800000 stores 1757.
            maxfreqvalue[0] = Integer.parseInt(value)/1024;
            
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取CPU最小频率，结果写入minfreqvalue[0]
     * @return 是否成功
     */
    public static boolean getMinCpuFreq(int[] minfreqvalue)
    {
        try 
        {
        	// Same process, read and digit-filter pipeline as getMaxCpuFreq, applied to the
        	// minimum frequency file.
        	String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            String value = "";
            while (in.read(re) != -1){
                value = value + (new String(re));
            }
            in.close();
            value = StringUtil.GetSubString(value);
            value = value.replaceAll("\\D+","");
            minfreqvalue[0] = Integer.parseInt(value)/1024;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取当前CPU频率，结果写入curfreqvalue[0]
     * @return 是否成功
     */
    public static boolean getCurCpuFreq(int[] curfreqvalue)
    {
        try 
        {
            // The current frequency is read directly with a reader, not a child process, and only
            // the first line is parsed.
            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            curfreqvalue[0] =  Integer.parseInt(StringUtil.GetSubString(text).replaceAll("\\D+","").trim())/1024;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取CPU型号（/proc/cpuinfo 第一行冒号后的内容）
     * @return CPU型号，失败返回null
     */
    public static String getCpuName()
    {
        String path = "/proc/cpuinfo";
        String line = "";
        String[] parts;
        try
        {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr);
            line = reader.readLine();
            reader.close();
            // Limit 2 keeps any later colons inside the returned value. Only IOException is
            // caught, so a null first line or one without a colon plus whitespace throws an
            // unchecked exception to the caller.
            parts = line.split(":\\s+", 2);
            for (int i = 0; i < parts.length; i++)
            {
            }
            return parts[1];
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取设备总内存，结果写入totalsize[0]
     * @return 是否成功
     */
    public static boolean  getTotalMemory(int[] totalsize)
    {
        try
        {
            BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"),2048);
            String line = br.readLine();
            br.close();
            
            // If "MemTotal:" is not in the first line, indexOf gives -1 and substring throws an
            // unchecked exception that the IOException handler does not catch.
            int start = line.indexOf("MemTotal:");
            String value = line.substring(start);
            value = value.replaceAll("\\D+","");
            // For a first line "MemTotal: 3882344 kB", the digits 3882344 divided by 1024 store
            // 3791.
            long memsize = Integer.parseInt(value)/1024;
            totalsize[0] = (int)memsize;
            
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取机器存储总空间，结果写入totalsize[0]，单位MB
     * @return 是否成功
     */
    public static boolean getRomTotalSize(int[] totalsize)
    {
        try
        {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // The product is computed in long before scaling to MB; 2,000,000 blocks of 4096 bytes
            // is 8,192,000,000 bytes, which /1024/1024 truncates to 7812.
            long totalSize = totalBlocks * blockSize;
            totalsize[0] = (int)(totalSize/1024/1024);
            return true;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 获取机器存储可用空间，结果写入availablesize[0]，单位MB
     * @return 是否成功
     */
    public static boolean getRomAvailableSize(int[] availablesize)
    {
        try
        {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Same arithmetic as getRomTotalSize, but over the blocks StatFs reports as available
            // to applications.
            long availableSize = availableBlocks * blockSize;
            availablesize[0] = (int)(availableSize/1024/1024);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
