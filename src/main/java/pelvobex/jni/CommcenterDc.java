/*
 * Frames byte messages by putting 0x7e before and 0x7f after the payload, and unframes them by
 * replacing the first and last byte with those markers. The plain variant copies the payload
 * untouched. The mini variant byte-stuffs 0x7e, 0x5e and 0x7f as two-byte sequences starting with
 * 0x5e, so markers never appear inside. The unsuffixed entry points route to the plain variant,
 * and the remaining methods are native, from the syd_comm library loaded when the class
 * initializes.
 */
package pelvobex.jni;

import java.util.ArrayList;
import java.util.List;

public class CommcenterDc {


    //不转义版本的
    public static byte[] ReverseTransferredMeaning_sw(byte[] dst) {
        //接收取反
        int dst_len = dst.length;
        List<Byte> lsrc = new ArrayList<Byte>(100);
        lsrc.add((byte) 0x7e);
        // The first and last input bytes are replaced rather than checked, so inputs of two bytes
        // or fewer yield just 7e 7f.
        for (int i = 1; i < dst_len - 1; ) {
            if (i == dst_len - 2) {
                lsrc.add(dst[i]);
                break;
            }
            lsrc.add(dst[i]);
            i++;
        }
        lsrc.add((byte) 0x7f);
        byte[] TransferredString = new byte[lsrc.size()];
        for (int i = 0; i < lsrc.size(); i++) {
            TransferredString[i] = lsrc.get(i);
        }
        return TransferredString;
    }

    //不转义版本的
    public static byte[] TransferredMeaning_sw(byte[] src, int[] dst_len) {
        int src_len = src.length;
        List<Byte> ldst = new ArrayList<Byte>(100);
        ldst.add((byte) 0x7e);
        for (int i = 0; i < src_len; ) {
            ldst.add(src[i]);
            i++;
        }
        ldst.add((byte) 0x7f);

        byte[] TransferredString = new byte[ldst.size()];
        for (int i = 0; i < ldst.size(); i++) {
            TransferredString[i] = ldst.get(i);
        }

        // dst_len is an out-parameter needing at least one element; it receives the payload length
        // plus two.
        dst_len[0] = TransferredString.length;
        return TransferredString;
    }


    //mini版本的
    public static byte[] ReverseTransferredMeaning_mini(byte[] dst) {
        //接收取反
        int dst_len = dst.length;
        List<Byte> lsrc = new ArrayList<Byte>(100);
        lsrc.add((byte) 0x7e);
        for (int i = 1; i < dst_len - 1; ) {
            // The second-to-last byte is copied alone and ends the loop, so the dst[i + 1] reads
            // below never touch the trailing marker.
            if (i == dst_len - 2) {
                lsrc.add(dst[i]);
                break;
            }
            // Example: 7e 5e 7d 01 7f unstuffs to 7e 7e 01 7f, and a 0x5e followed by any other
            // byte is kept as is.
            if (dst[i] == 0x5e && dst[i + 1] == 0x7d) {
                lsrc.add((byte) 0x7e);
                i += 2;
                continue;
            }
            if (dst[i] == 0x5e && dst[i + 1] == 0x5d) {
                lsrc.add((byte) 0x5e);
                i += 2;
                continue;
            }
            if (dst[i] == 0x5e && dst[i + 1] == 0x5f) {
                lsrc.add((byte) 0x7f);
                i += 2;
                continue;
            } else if ((dst[i] == 0x5e)) {
                lsrc.add(dst[i]);
                i++;
            } else {
                lsrc.add(dst[i]);
                i++;
            }
        }
        lsrc.add((byte) 0x7f);
        byte[] TransferredString = new byte[lsrc.size()];
        for (int i = 0; i < lsrc.size(); i++) {
            TransferredString[i] = lsrc.get(i);
        }
        return TransferredString;
    }


    //mini版本的
    public static byte[] TransferredMeaning_mini(byte[] src, int[] dst_len) {
        int src_len = src.length;
        List<Byte> ldst = new ArrayList<Byte>(100);
        ldst.add((byte) 0x7e);
        // Example: {7e, 01} frames to 7e 5e 7d 01 7f, with dst_len[0] set to 5.
        for (int i = 0; i < src_len; i++) {
            byte b = src[i];
            if (src[i] == 0x7e) {
                ldst.add((byte) 0x5e);
                b = 0x7d;
            } else if (src[i] == 0x5e) {
                ldst.add((byte) 0x5e);
                b = 0x5d;
            } else if (src[i] == 0x7f) {
                ldst.add((byte) 0x5e);
                b = 0x5f;
            }
            ldst.add(b);
        }
        ldst.add((byte) 0x7f);

        byte[] TransferredString = new byte[ldst.size()];
        for (int i = 0; i < ldst.size(); i++) {
            TransferredString[i] = ldst.get(i);
        }

        dst_len[0] = TransferredString.length;
        return TransferredString;
    }

    /**
     * Delegates to the plain variant, so escaped sequences are not undone.
     */
    public static byte[] ReverseTransferredMeaning(byte[] dst) {
            return ReverseTransferredMeaning_sw(dst);
    }

    public static byte[] TransferredMeaning(byte[] src, int[] dst_len) {
            return TransferredMeaning_sw(src, dst_len);
    }

  public static native byte[] Decrypt(byte[] inbuffer);

  public static native byte[] Encrypt(byte[] inbuffer);

  public static native byte[] CalcCrc16(byte[] inbuffer, char len);

  public static native byte[] XORCRC(byte[] inbuffer, char len);

  static {
    // If the library cannot be loaded, class initialization fails and no method here can be used.
    System.loadLibrary("syd_comm");
  }
}
