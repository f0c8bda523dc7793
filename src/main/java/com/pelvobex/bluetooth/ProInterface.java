/*
 * Builds outgoing command frames and routes received packets to their parsers. Each ..._Pack
 * method has a ProPack routine fill a scratch payload array, then passes that payload to the
 * byte-triple overload of ProMake.servicePacketMake with App byte 0x00 and a package/command byte
 * pair, and stores the finished frame length in pPacketLen[0]. Each ..._Unpack method hands the
 * received packet and the caller's output arrays to the matching ProUnpack routine and returns
 * that routine's result. The class keeps no state; every Pack call relies on the ProPack routine
 * setting dataLen[0] before the frame is built.
 */
package com.pelvobex.bluetooth;

import com.pelvobex.Protocol.Psam_information_cls;

public class ProInterface {

    // 预留
    public static int Pro_0001_Pack(byte[] pPacket, int[] pPacketLen) {
        // The 256-byte scratch array is all the room pack0001 has for the payload.
        // servicePacketMake then adds 16 bytes of framing around a payload of n bytes: 8 preamble
        // bytes, STX, 2 length bytes, 3 header bytes, 2 CRC bytes and ETX. So pPacket must hold at
        // least n + 16 bytes.
        byte[] data = new byte[256];
        // A one-element array acts as an out-parameter: the pack routine stores the payload length
        // in dataLen[0], and the next line reads it as the count of payload bytes to frame.
        int[] dataLen = new int[1];
        ProPack.pack0001(data, dataLen);
        // Package 0x00 and command 0x01 form the header. Worked example: a 3-byte payload gives a
        // length field of 8 and a returned frame length of 8 + 1 + 2 + 3 + 3 + 2 + 1 = 20.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x01, data, dataLen[0], pPacket);
        // Always returns 0, so the value in pPacketLen[0] is the only real result of a Pack call.
        return 0;
    }
    public static int Pro_0001_Unpack(byte[] pPacket, int PacketLen) {
        // The return value comes straight from ProUnpack, so its meaning is defined there; nothing
        // here compares PacketLen with pPacket.length.
        return  ProUnpack.unpack0001(pPacket, PacketLen);
    }
    // 软件契约
    public static int Pro_0002_Pack(byte Value, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0002(Value, data, dataLen);
        // Value is the only input and is forwarded unchanged to pack0002; the header carries
        // package 0x00, command 0x02.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x02, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0002_Unpack(byte[] pPacket, int PacketLen, byte[] ResultCode, int[] ResultCodeLen) {
        // ResultCode and ResultCodeLen are caller-owned arrays, handed unchanged to
        // ProUnpack.unpack0002.
        return  ProUnpack.unpack0002(pPacket, PacketLen, ResultCode, ResultCodeLen);
    }
    // Bluetooth Bind
    public static int Pro_0005_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0005(data, dataLen);
        // pack0005 receives no arguments, so this frame depends only on what that routine writes;
        // the header bytes are 0x00, 0x05.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x05, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0005_Unpack(byte[] pPacket, int PacketLen, byte[] ResultCode, int[] ResultCodeLen) {
        return  ProUnpack.unpack0005(pPacket, PacketLen, ResultCode, ResultCodeLen);
    }
    // 查询SD卡证书
    public static int Pro_0009_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0009(data, dataLen);
        // Same framing as the other parameterless commands, with command byte 0x09 under package
        // 0x00.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x09, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0009_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack0009(pPacket, PacketLen);
    }
    // 查询终端状态
    public static int Pro_000A_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack000A(data, dataLen);
        // Command byte 0x0A is the last one in the package-0x00 group here; the parser gets no
        // output arrays.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x00, (byte)0x0A, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_000A_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack000A(pPacket, PacketLen);
    }

    // 预留
    public static int Pro_0201_Pack(byte SubCommand, byte PackIndex, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0201(SubCommand, PackIndex, data, dataLen);
        // From here the package byte is 0x02. SubCommand and PackIndex reach pack0201 in that
        // order, so swapping the arguments changes the payload.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x02, (byte)0x01, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0201_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack0201(pPacket, PacketLen);
    }
    // 累计包序号的预留
    public static int Pro_0202_Pack(byte CumulativePackIndex, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0202(CumulativePackIndex, data, dataLen);
        // CumulativePackIndex is the sole payload input; the header bytes are 0x02, 0x02.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x02, (byte)0x02, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0202_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack0202(pPacket, PacketLen);
    }

    // 预留
    public static int Pro_0301_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0301(data, dataLen);
        // Package byte 0x03 covers commands 0301 through 030F; only the final header byte changes
        // between them.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x01, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0301_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack0301(pPacket, PacketLen);
    }
    // 开始交易
    public static int Pro_0302_Pack(byte CardAuth, byte IDCardCheck, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0302(CardAuth, IDCardCheck, data, dataLen);
        // CardAuth goes in before IDCardCheck when pack0302 builds the payload.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x02, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0302_Unpack(byte[] pPacket, int PacketLen, byte[] ResultCode, int[] ResultCodeLen) {
        return  ProUnpack.unpack0302(pPacket, PacketLen, ResultCode, ResultCodeLen);
    }
    // 取消交易
    public static int Pro_0303_Pack(byte CancelMode, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0303(CancelMode, data, dataLen);
        // CancelMode is forwarded unchanged; the header is package 0x03, command 0x03.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x03, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0303_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack0303(pPacket, PacketLen);
    }
    // 亮灯
    public static int Pro_0304_Pack(byte ControlSymbol, byte[] Color, int ColorLen, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        // Color is passed with an explicit ColorLen instead of relying on its array length, so the
        // caller controls the count passed to pack0304.
        ProPack.pack0304(ControlSymbol, Color, ColorLen, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x04, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0304_Unpack(byte[] pPacket, int PacketLen, byte[] ResultCode, int[] ResultCodeLen) {
        // The result code arrays pass straight through, as for commands 0002, 0005 and 0302.
        return  ProUnpack.unpack0304(pPacket, PacketLen, ResultCode, ResultCodeLen);
    }
    // 卡认证
    public static int Pro_0305_Pack(byte BusinessNo, byte[] FenDuan, byte[] Risk, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0305(BusinessNo, FenDuan, Risk, data, dataLen);
        // BusinessNo, FenDuan and Risk are forwarded in that order; none of them is checked for
        // null or length here.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x05, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0305_Unpack(byte[] pPacket, int PacketLen, Psam_information_cls psam_information) {
        // The parser receives a Psam_information_cls object instead of output arrays, so any
        // result data goes into that caller-owned object.
        return  ProUnpack.unpack0305(pPacket, PacketLen, psam_information);
    }
    // 卡后续处理
    public static int Pro_0306_Pack(byte CardNo, byte[] Tag9F79, byte ChallengeCardNo, int RiskMode, byte[] FenDuan, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        // RiskMode is the only int argument among these scalars; it is passed to pack0306 as is,
        // together with the three arrays.
        ProPack.pack0306(CardNo, Tag9F79, ChallengeCardNo, RiskMode, FenDuan, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x06, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0306_Unpack(byte[] pPacket, int PacketLen, byte[] ExternalAuthData, int[] ExternalAuthDataLen) {
        // ExternalAuthData and its one-element length array are handed through for unpack0306.
        return  ProUnpack.unpack0306(pPacket, PacketLen, ExternalAuthData, ExternalAuthDataLen);
    }
    // 外卡认证
    public static int Pro_0307_Pack(byte ECardCommand, byte[] ECardCommandDataIn, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0307(ECardCommand, ECardCommandDataIn, data, dataLen);
        // ECardCommand goes first, followed by its input array; the header is 0x03, 0x07.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x07, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0307_Unpack(byte[] pPacket, int PacketLen, byte[] ECardCommandDataOut, byte[] ECardCommandDataOutLen) {
        // Unlike the other length out-parameters, ECardCommandDataOutLen is a byte array, and it
        // is passed through unchanged.
        return  ProUnpack.unpack0307(pPacket, PacketLen, ECardCommandDataOut, ECardCommandDataOutLen);
    }
    // M卡外卡交易脚本处理
    public static int Pro_0308_Pack(byte LightCommand, byte[] LightSequence, byte MusicCommand, byte[] Music, byte EnableDownPower, byte[] DownPower, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0308(LightCommand, LightSequence, MusicCommand, Music, EnableDownPower, DownPower, data, dataLen);
        // Six inputs (light, music and power commands with their arrays) all go to pack0308 in
        // declaration order before framing with command 0x08.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x08, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0308_Unpack(byte[] pPacket, int PacketLen, byte[] ResultCode) {
        // Only a ResultCode array is given, with no companion length array.
        return  ProUnpack.unpack0308(pPacket, PacketLen, ResultCode);
    }
    // 计算过程密钥
    public static int Pro_0309_Pack(byte Type, byte[] DerivationFactor, byte DACType, byte[] DACData,  byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0309(Type, DerivationFactor, DACType, DACData, data, dataLen);
        // Type, DerivationFactor, DACType and DACData form the payload of command 0x09.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x09, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0309_Unpack(byte[] pPacket, int PacketLen, byte[] Kek, Psam_information_cls psam_information) {
        // Kek and the Psam_information_cls object are both handed to unpack0309, which returns the
        // result code.
        return  ProUnpack.unpack0309(pPacket, PacketLen, Kek, psam_information);
    }
    // 固件升级
    public static int Pro_030A_Pack(byte UploadEnable, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack030A(UploadEnable, data, dataLen);
        // UploadEnable is the single payload input for command 0x0A.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0A, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_030A_Unpack(byte[] pPacket, int PacketLen, byte[] NewModuleAppVer, byte[] UploadMode, byte[] Remark, byte[] WorkKeyOld, byte[] WorkKeyNew) {
        // Five caller-owned arrays are passed through in the order NewModuleAppVer, UploadMode,
        // Remark, WorkKeyOld, WorkKeyNew; the order must match unpack030A's parameters.
        return  ProUnpack.unpack030A(pPacket, PacketLen, NewModuleAppVer, UploadMode, Remark, WorkKeyOld, WorkKeyNew);
    }
    // 写二磁道
    public static int Pro_030B_Pack(byte[] CardTrackData, byte[] CardTrackDataTag57, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack030B(CardTrackData, CardTrackDataTag57, data, dataLen);
        // Two track arrays are forwarded to pack030B; command byte 0x0B.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0B, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_030B_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack030B(pPacket, PacketLen);
    }
    // 写磁道信息
    public static int Pro_030C_Pack(byte[] CardTrackData, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack030C(CardTrackData, data, dataLen);
        // Takes only one track array, unlike 030B; command byte 0x0C.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0C, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_030C_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpack030C(pPacket, PacketLen);
    }
    // 获取所有磁道数据
    public static int Pro_030F_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack030F(data, dataLen);
        // No payload inputs; the reply carries pCardType and pCardTrackData through unpack030F.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x03, (byte)0x0F, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_030F_Unpack(byte[] pPacket, int PacketLen, byte[] pCardType, byte[] pCardTrackData) {
        return  ProUnpack.unpack030F(pPacket, PacketLen, pCardType, pCardTrackData);
    }

    // 获取终端鉴别信息
    public static int Pro_0A04_Pack(byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.pack0A04(data, dataLen);
        // Package byte 0x0A with command 0x04; pack0A04 takes no arguments.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0x0A, (byte)0x04, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_0A04_Unpack(byte[] pPacket, int PacketLen, short[] KeyAuthVersion, byte[] KeyAuthData) {
        // KeyAuthVersion is a short[] out-parameter, unlike the int and byte length arrays used
        // elsewhere.
        return  ProUnpack.unpack0A04(pPacket, PacketLen, KeyAuthVersion, KeyAuthData);
    }

    // 更新PBOC参数
    public static int Pro_A001_Pack(byte OptionMask, byte ParamCount, short ParamType, short ParamValue, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.packA001(OptionMask, ParamCount, ParamType, ParamValue, data, dataLen);
        // Commands A001 to A006 use package byte 0xA0. It exceeds 0x7F, so the (byte) cast stores
        // it as -96 while the bits sent stay 0xA0.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x01, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A001_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackA001(pPacket, PacketLen);
    }
    // 查询PBOC参数
    public static int Pro_A002_Pack(short TagCount, byte[] Tag, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.packA002(TagCount, Tag, data, dataLen);
        // TagCount is a short and Tag an array; both go to packA002 for command 0x02.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x02, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A002_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackA002(pPacket, PacketLen);
    }

    //IC卡更新CAPK
    public static int Pro_A003_Pack(short CapkCount, byte[] CapkBag, short KeyMask, short KeyTotalLen, short KeyBagNo, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        // Five CAPK fields go to packA003 in order; the reply later returns KeyMask, KeyTotalLen
        // and KeyBagNo through short arrays.
        ProPack.packA003(CapkCount, CapkBag, KeyMask, KeyTotalLen, KeyBagNo, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x03, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A003_Unpack(byte[] pPacket, int PacketLen, short[] KeyMask, short[] KeyTotalLen, short[] KeyBagNo, byte[] KeyBagAck) {
        // Four output arrays are passed through, three of them one-element short arrays.
        return  ProUnpack.unpackA003(pPacket, PacketLen, KeyMask, KeyTotalLen, KeyBagNo, KeyBagAck);
    }
    // 删除所有CAPK
    public static int Pro_A004_Pack(byte Flags, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.packA004(Flags, data, dataLen);
        // Flags is the only payload input for command 0x04.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x04, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A004_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackA004(pPacket, PacketLen);
    }
    // IC卡更新终端应用数据
    public static int Pro_A005_Pack(short TlvLen, byte[] Tlv, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.packA005(TlvLen, Tlv, data, dataLen);
        // TlvLen is passed next to Tlv as a short instead of being taken from the array length.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x05, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A005_Unpack(byte[] pPacket, int PacketLen, short[] VersionType, byte[] VersionData) {
        // VersionType is a one-element short array and VersionData a byte array, both handed to
        // unpackA005.
        return  ProUnpack.unpackA005(pPacket, PacketLen, VersionType, VersionData);
    }
    // 根据标签查询终端应用数据
    public static int Pro_A006_Pack(short TlvTagLen, byte[] TlvTag, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[256];
        int[] dataLen = new int[1];
        ProPack.packA006(TlvTagLen, TlvTag, data, dataLen);
        // TlvTagLen and TlvTag go to packA006, with command byte 0x06.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xA0, (byte)0x06, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_A006_Unpack(byte[] pPacket, int PacketLen, short[] RespLen, byte[] RespData) {
        // RespLen and RespData are passed through to unpackA006.
        return  ProUnpack.unpackA006(pPacket, PacketLen, RespLen, RespData);
    }

    // 激活PC-Link蓝牙模式连接
    public static int Pro_B001_Pack(byte Switch, byte[] Passwd, int PasswdLen, short NotifyNeedTlkRecvCountTLK, int NotifyNeedTlkCloseSec, byte[] pPacket, int[] pPacketLen) {
        // The B-series commands size the scratch payload to pPacket.length instead of 256. Framing
        // still adds 16 bytes, so the payload must be at least 16 bytes shorter than pPacket.
        byte[] data = new byte[pPacket.length];
        int[] dataLen = new int[1];
        ProPack.packb001(Switch, Passwd, PasswdLen, NotifyNeedTlkRecvCountTLK, NotifyNeedTlkCloseSec, data, dataLen);
        // Package byte 0xB0 is stored as -80 after the cast; the command byte is 0x01.
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xB0, (byte)0x01, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_B001_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackB001(pPacket, PacketLen);
    }

    /**
     * Passes Result, SendCountPC, RecvCountPC, Passwd and PasswdLen to packb002 in that order,
     * then frames the payload under 0xB0, 0x02 with a scratch array sized like 0xB001's.
     */
    public static int Pro_B002_Pack(byte Result, short SendCountPC, short RecvCountPC, byte[] Passwd, int PasswdLen, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[pPacket.length];
        int[] dataLen = new int[1];
        ProPack.packb002(Result, SendCountPC, RecvCountPC, Passwd, PasswdLen, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xB0, (byte)0x02, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_B002_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackB002(pPacket, PacketLen);
    }

    // 心跳
    public static int Pro_B003_Pack(byte Switch, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[pPacket.length];
        int[] dataLen = new int[1];
        // Switch is the only payload input; the header is 0xB0, 0x03.
        ProPack.packb003(Switch, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xB0, (byte)0x03, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_B003_Unpack(byte[] pPacket, int PacketLen) {
        return  ProUnpack.unpackB003(pPacket, PacketLen);
    }

    // 关闭PC-Link蓝牙模式
    public static int Pro_B005_Pack(byte type, byte[] pPacket, int[] pPacketLen) {
        byte[] data = new byte[pPacket.length];
        int[] dataLen = new int[1];
        // type is forwarded to packb005; the header is 0xB0, 0x05.
        ProPack.packb005(type, data, dataLen);
        pPacketLen[0] = ProMake.servicePacketMake((byte)0x00, (byte)0xB0, (byte)0x05, data, dataLen[0], pPacket);
        return 0;
    }
    public static int Pro_B005_Unpack(byte[] pPacket, int PacketLen, byte[] ReturnCode, byte[] SupportPCHeat, byte[] Version, short[] CurSendCount, byte[] CurRecvCount, byte[] AckMsg) {
        // Six caller-owned output arrays go to unpackB005 in declaration order; CurSendCount is
        // short[] while CurRecvCount is byte[].
        return  ProUnpack.unpackB005(pPacket, PacketLen, ReturnCode, SupportPCHeat, Version, CurSendCount, CurRecvCount, AckMsg);
    }
}
