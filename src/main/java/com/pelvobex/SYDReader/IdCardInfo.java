/*
 * Decodes a raw card record into an IdCardInfo holding text fields, a 1024-byte photo and a
 * 1295-byte record copy. Two static parsers share one byte layout: parseCardWithHeader walks a
 * running offset that starts at 10 or 12, chosen from a length read at bytes 3 and 4, while
 * parseCardFixed reads the same fields at absolute positions that start at 14. Both read a
 * two-byte type 248 bytes past the field start and branch on whether it contains "I" or "J". Each
 * field is decoded as UTF-16LE and trimmed, and the results go to one of four private constructors
 * that copy the arrays. Any exception, such as a short array or a non-numeric gender character,
 * makes either parser return null.
 */
package com.pelvobex.SYDReader;

public final class IdCardInfo {
    /**
     * Log tag passed to Logger.log by both parsers; it is a non-final static, so reassigning it
     * changes the tag of every later log line.
     */
    public static String TAG="IdentityCardZ";

    public String name;
    public String gender;
    public String ethnic;
    public String birthDate;
    public String address;
    public String idNumber;
    public String issuingOffice;
    public String validPeriod;
    /**
     * The private constructors always allocate exactly 1024 bytes here and copy the caller's photo
     * into them.
     */
    public byte[] photo;
    public byte[] templateData;
    /**
     * Set only by the two constructors that take an extra photo, which also set hasExtraPhoto to
     * true; otherwise it stays null and hasExtraPhoto is false, or null after the no-argument
     * constructor.
     */
    public byte[] extraPhoto;
    /**
     * Holds 1295 bytes copied from the template argument: the 4-byte-prefixed buffer built in
     * parseCardWithHeader, or the first 1295 raw input bytes in parseCardFixed.
     */
    public byte[] recordData;
    public Boolean hasExtraPhoto;
    public String englishName;
    public String nationalityCode;
    public String certVersion;
    public String signOrg;
    /**
     * Parsers set this to 1 for an "I" type, 2 for a "J" type and 0 otherwise; every branch
     * assigns it, so their starting value of -1 never reaches a returned object.
     */
    public int cardKind;
    /**
     * Only "J" types fill passNumber and signCount; the constructors without these parameters
     * never assign them, so other results leave both null.
     */
    public String passNumber;
    public String signCount;

    /**
     * Allocates zero-filled buffers but leaves every string, extraPhoto and hasExtraPhoto null;
     * neither parser calls this constructor.
     */
    public IdCardInfo() {
        photo = new byte[1024];
        templateData = new byte[38556];
        recordData = new byte[1295];
    }

    /**
     * Base form, used when there is no extra photo and the type is not "J". validPeriod joins the
     * two dates with a dash, so "20200101" and "20300101" give "20200101-20300101". The arrays are
     * copied into new buffers, so photo needs at least 1024 bytes and template at least 1295, or
     * arraycopy throws.
     */
    private IdCardInfo(
            String name,
            String gender,
            String ethnic,
            String birthDate,
            String address,
            String idNumber,
            String issuingOffice,
            String startDate,
            String endDate,
            String englishName,
            String nationalityCode,
            String certVersion,
            String signOrg,
            int cardKind,
            byte[] photo,
            byte[] template) {
        this.name = name;
        this.gender = gender;
        this.ethnic = ethnic;
        this.birthDate = birthDate;
        this.address = address;
        this.idNumber = idNumber;
        this.issuingOffice = issuingOffice;
        this.validPeriod = startDate + "-" + endDate;
        this.photo = new byte[1024];
        this.recordData = new byte[1295];
        System.arraycopy(photo, 0, this.photo, 0, 1024);
        System.arraycopy(template, 0, this.recordData, 0, 1295);
        this.hasExtraPhoto = false;
        this.englishName = englishName;
        this.nationalityCode = nationalityCode;
        this.certVersion = certVersion;
        this.signOrg = signOrg;
        this.cardKind = cardKind;
    }
    //通行证
    private IdCardInfo(
            String name,
            String gender,
            String ethnic,
            String birthDate,
            String address,
            String idNumber,
            String issuingOffice,
            String startDate,
            String endDate,
            String englishName,
            String nationalityCode,
            String certVersion,
            String signOrg,
            int cardKind,
            byte[] photo,
            byte[] template,
            String passNumber,
            String signCount
    ) {
        this.name = name;
        this.gender = gender;
        this.ethnic = ethnic;
        this.birthDate = birthDate;
        this.address = address;
        this.idNumber = idNumber;
        this.issuingOffice = issuingOffice;
        this.validPeriod = startDate + "-" + endDate;
        this.photo = new byte[1024];
        this.recordData = new byte[1295];
        System.arraycopy(photo, 0, this.photo, 0, 1024);
        System.arraycopy(template, 0, this.recordData, 0, 1295);
        this.hasExtraPhoto = false;
        this.englishName = englishName;
        this.nationalityCode = nationalityCode;
        this.certVersion = certVersion;
        this.signOrg = signOrg;
        this.cardKind = cardKind;
        this.passNumber=passNumber;
        this.signCount=signCount;
    }
    /**
     * Same as the base form but also copies 1024 bytes of extraPhoto, so that argument needs at
     * least 1024 bytes, and marks hasExtraPhoto true.
     */
    private IdCardInfo(
            String name,
            String gender,
            String ethnic,
            String birthDate,
            String address,
            String idNumber,
            String issuingOffice,
            String startDate,
            String endDate,
            String englishName,
            String nationalityCode,
            String certVersion,
            String signOrg,
            int cardKind,
            byte[] photo,
            byte[] template,
            byte[] extraPhoto) {
        this.name = name;
        this.gender = gender;
        this.ethnic = ethnic;
        this.birthDate = birthDate;
        this.address = address;
        this.idNumber = idNumber;
        this.issuingOffice = issuingOffice;
        this.validPeriod = startDate + "-" + endDate;
        this.photo = new byte[1024];
        this.recordData = new byte[1295];
        this.extraPhoto = new byte[1024];
        System.arraycopy(photo, 0, this.photo, 0, 1024);
        System.arraycopy(template, 0, this.recordData, 0, 1295);
        System.arraycopy(extraPhoto, 0, this.extraPhoto, 0, 1024);
        this.hasExtraPhoto = true;
        this.englishName = englishName;
        this.nationalityCode = nationalityCode;
        this.certVersion = certVersion;
        this.signOrg = signOrg;
        this.cardKind = cardKind;
    }
    /**
     * Combines the extra photo with the pass fields; only parseCardWithHeader reaches it, for a
     * "J" type with a reported length of 2309 or more.
     */
    private IdCardInfo(
            String name,
            String gender,
            String ethnic,
            String birthDate,
            String address,
            String idNumber,
            String issuingOffice,
            String startDate,
            String endDate,
            String englishName,
            String nationalityCode,
            String certVersion,
            String signOrg,
            int cardKind,
            byte[] photo,
            byte[] template,
            byte[] extraPhoto,
            String passNumber,
            String signCount) {
        this.name = name;
        this.gender = gender;
        this.ethnic = ethnic;
        this.birthDate = birthDate;
        this.address = address;
        this.idNumber = idNumber;
        this.issuingOffice = issuingOffice;
        this.validPeriod = startDate + "-" + endDate;
        this.photo = new byte[1024];
        this.recordData = new byte[1295];
        this.extraPhoto = new byte[1024];
        System.arraycopy(photo, 0, this.photo, 0, 1024);
        System.arraycopy(template, 0, this.recordData, 0, 1295);
        System.arraycopy(extraPhoto, 0, this.extraPhoto, 0, 1024);
        this.hasExtraPhoto = true;
        this.englishName = englishName;
        this.nationalityCode = nationalityCode;
        this.certVersion = certVersion;
        this.signOrg = signOrg;
        this.cardKind = cardKind;
        this.passNumber =passNumber;
        this.signCount=signCount;

    }
    /**
     * Every read uses the running offset, so each field's position depends on the widths of all
     * earlier fields. Both branches advance offset by exactly 256 before the photo: offset 10 puts
     * the photo at 266 to 1290, and offset 12 puts it at 268 to 1292.
     */
    public static IdCardInfo parseCardWithHeader(byte[] data) {
        Commen.printhax(data,4096,"data:",'e');
        IdCardInfo info=null;
        byte[] bytes=new byte[120];//中，英文名字的byte数组
        try {
           // data[3] and data[4] are read first, so an array shorter than 5 bytes throws here and
           // the method returns null.
           int dataLength=Commen.bytes2int(new byte[]{data[3], data[4]});
            // 数据长度超过1285时，字段从偏移12开始，否则从10开始
            int offset=(dataLength>1285)?12:10;
            Logger.log("offset", "===" + offset);

            byte[] classifyBytes=new byte[2];//类别的byte数组
            // With offset 10 this reads bytes 258 and 259. In the "I" layout these are the first
            // of the 8 bytes skipped after the agency field; in the other layouts they fall inside
            // the final 36-byte block.
            System.arraycopy(data,offset+248,classifyBytes,0,2);
            // UTF-16LE uses two bytes per character, so this slice yields a single character, and
            // the contains tests below compare that character.
            String classify = new String(classifyBytes,"utf-16le").trim();
            Logger.log(TAG,"类型"+classify);

            String name="";//中文名
            String gender="";//性别
            String ethnic="";//民族
            String birthDate="";//出生日期
            String address="";//地址
            String idNumber="";//身份证号
            String issuingOffice="";//签发机关
            String startDate="";//生效日期
            String endDate="";//截止日期
            String englishName="";//英文名字
            String nationality="";//国籍
            String certificate="";//证件版本号
            String signOrg="";//签发机构
            String passNumber="";//通行证号码
            String signCount="";//签证次数
            int cardKind=-1;//卡片类型


            // This layout holds, in order, 120 bytes of English name (60 characters), gender, a
            // 30-byte number, a 6-byte nationality, a 30-byte Chinese name, three 16-byte dates, a
            // 4-byte version, an 8-byte agency and 8 skipped bytes, which adds up to 256.
            if(classify.contains("I")){//外籍人士
                //英文名字
                System.arraycopy(data,offset,bytes,0,120);
                englishName= new String(bytes,"utf-16le").trim();
                Logger.log(TAG, "英文名为" + "");
                offset+=120;
                byte[] sexByte=new byte[2];//性别byte数组
                System.arraycopy(data,offset,sexByte,0,2);
                String sex = new String(sexByte,"utf-16le").trim();
                // Integer.valueOf throws NumberFormatException when the gender character is not a
                // digit, which aborts the parse and returns null; a digit such as "1" becomes 1
                // and is looked up.
                gender = PersonCodeTables.getGenderName(Integer.valueOf(sex));
                Logger.log(TAG, "性别:" + gender);
                offset+=2;


                byte[] idNumByte=new byte[30];//居留证号码byte数组
                System.arraycopy(data,offset,idNumByte,0,30);
                idNumber = new String(idNumByte,"utf-16le").trim();
                Logger.log(TAG, "居留证号码:" + idNumber);
                offset+=30;

                byte[] nationalityByte=new byte[6];//国籍byte数组
                System.arraycopy(data,offset,nationalityByte,0,6);
                nationality = new String(nationalityByte,"utf-16le").trim();
                Logger.log(TAG, "国籍编码:" + nationality);
                offset+=6;

                //中文名字
                byte[] cnNameByte=new byte[30];//中文名byte数组
                System.arraycopy(data,offset,cnNameByte,0,30);
                name =new String( cnNameByte,"utf-16le").trim();
                Logger.log(TAG, "中文名为:" + name);
                offset+=30;

                byte[] effectiveTimeByte=new byte[16];//生效时间byte数组
                System.arraycopy(data,offset,effectiveTimeByte,0,16);
                startDate = new String(effectiveTimeByte,"utf-16le").trim();
                Logger.log(TAG, "生效日期:" + startDate);
                offset+=16;

                byte[] expiredTimeByte=new byte[16];//截止时间byte数组
                System.arraycopy(data,offset,expiredTimeByte,0,16);
                endDate = new String(expiredTimeByte,"utf-16le").trim();
                Logger.log(TAG, "截止日期:" + endDate);
                offset+=16;

                byte[] birthDateByte=new byte[16];//出生日期byte数组
                System.arraycopy(data,offset,birthDateByte,0,16);
                // In this layout the birth date follows the two validity dates, while in the other
                // layout it comes right after the ethnic field.
                birthDate = new String(birthDateByte,"utf-16le").trim();
                offset+=16;


                byte[] versionByte=new byte[4];//版本号byte数组
                System.arraycopy(data,offset,versionByte,0,4);
                String version = new String(versionByte,"utf-16le").trim();
                certificate=version;
                Logger.log(TAG, "证件版本:" + version);
                offset+=4;


                byte[] agencyByte=new byte[8];//发证机关 byte数组
                System.arraycopy(data,offset,agencyByte,0,8);
                String agency = new String(agencyByte,"utf-16le").trim();
                Logger.log(TAG, "签发机构:" + agency);
                signOrg=agency;
                offset+=8;
                // These 8 bytes start at field start plus 248, where the type was read, and they
                // bring this branch to 256 bytes.
                offset+=8;//再跳过8个字节
                cardKind=1;
                // Fields this layout lacks get empty strings, so the constructor receives no null
                // text.
                address="";
                issuingOffice="";
                ethnic="";
            }else{//非外籍人士
                Logger.log("offset", "==00=" + offset);
                // Only 30 of the 120 bytes are filled; the zero bytes after them decode to NUL
                // characters, which trim removes.
                System.arraycopy(data,offset,bytes,0,30);
                name = new String(bytes,"utf-16le").trim();

                offset+=30;
                Logger.log("offset", "==11=" + offset);
                byte[] sexByte=new byte[2];
                System.arraycopy(data,offset,sexByte,0,2);
                String sexStr=new String(sexByte,"utf-16le").trim();
                gender=PersonCodeTables.getGenderName(Integer.valueOf(sexStr));
                offset+=2;
                Logger.log("offset", "==22=" + offset);
                byte[] ethnicByte=new byte[4];
                System.arraycopy(data,offset,ethnicByte,0,4);

                String ethnicStr=new String(ethnicByte,"utf-16le").trim();
                // A "J" type skips the numeric lookup, so whatever these 4 bytes hold cannot
                // throw. Other types parse two characters, so "01" becomes 1.
                if(classify.contains("J")){
                    ethnic="其他";
                }else{
                    ethnic=PersonCodeTables.getEthnicName(Integer.valueOf(ethnicStr));
                }
                offset+=4;

                //出生日期byte数组
                byte[] birthDateByte=new byte[16];
                System.arraycopy(data,offset,birthDateByte,0,16);
                birthDate=new String(birthDateByte,"utf-16le").trim();
                offset+=16;

                Logger.log("offset", "==33=" + offset);
                byte[] addressByte=new byte[70];
                System.arraycopy(data,offset,addressByte,0,70);
                address=new String(addressByte,"utf-16le").trim();
                Logger.log(TAG, "地址:" + address);
                offset+=70;
              //身份证
                byte[] idCardByte=new byte[36];
                System.arraycopy(data,offset,idCardByte,0,36);
                idNumber=new String(idCardByte,"utf-16le").trim();
                Logger.log(TAG, "身份证:" + idNumber);
                offset+=36;
             //签发机关
                byte[] issueDepartByte=new byte[30];
                System.arraycopy(data,offset,issueDepartByte,0,30);
                issuingOffice=new String(issueDepartByte,"utf-16le").trim();
                offset+=30;

                byte[] effectiveByte=new byte[16];
                System.arraycopy(data,offset,effectiveByte,0,16);
                startDate=new String(effectiveByte,"utf-16le").trim();
                offset+=16;

                byte[] endByte=new byte[16];
                System.arraycopy(data,offset,endByte,0,16);
                endDate=new String(endByte,"utf-16le").trim();
                offset+=16;
                if(classify.contains("J")){//港澳通行证
                    //通行证
                    byte[] passNumberByte=new byte[18];
                    System.arraycopy(data,offset,passNumberByte,0,18);
                    passNumber=new String(passNumberByte,"utf-16le").trim();
                    System.out.println("通行证:"+passNumber);
                    offset+=18;
                    byte[] issuingNumberByte=new byte[18];
                    System.arraycopy(data,offset,issuingNumberByte,0,4);
                    signCount=new String(issuingNumberByte,"utf-16le").trim();
                    System.out.println("签证次数:"+signCount);
                    offset+=18;

                    englishName="";
                    nationality="";
                    certificate="";
                    signOrg="";
                    cardKind=2;
                }else{
                    byte[] remarkByte=new byte[36];
                    System.arraycopy(data,offset,remarkByte,0,36);
                    String remark=new String(remarkByte,"utf-16le").trim();
                   // Advancing by 36 keeps this branch at 256 bytes, matching the other layouts.
                   offset+=36;
                    signCount="";
                    englishName="";
                    nationality="";
                    certificate="";
                    signOrg="";
                    cardKind=0;
                }

            }
            byte[] photo = new byte[1024];
            // Needs data to extend to offset plus 1024, which is 1290 or 1292; a shorter array
            // throws and the method returns null.
            System.arraycopy(data,offset,photo,0,1024);
            offset+=1024;

            // 记录数据：固定4字节头后接原始数据前1291字节
            byte[] templates = new byte[1295];
            templates[0] = (byte) 0xAA;
            templates[1] = (byte) 0xAA;
            templates[2] = (byte) 0xAA;
            templates[3] = (byte) 0x96;
            // This copy needs at least 1291 input bytes. Because it starts at byte 0, the header
            // bytes, including the length at 3 and 4, land at indexes 4 onward of the result.
            System.arraycopy(data, 0, templates, 4, 1291);

            byte[] extraPhoto = new byte[1024];
            // Only a reported length of 2309 or more reads the extra photo, which directly follows
            // the photo. Below that length, extraPhoto in the result stays null.
            if (dataLength >= 2309) {
                // 2309 equals 1285 plus 1024, so this case always has offset 12 and reads the
                // extra photo from bytes 1292 to 2316; data must hold 2316 bytes.
                System.arraycopy(data,offset,extraPhoto,0,1024);
                // The constructor is picked from two facts, whether an extra photo was read and
                // whether the type contains "J", giving one of four combinations.
                if(classify.contains("J")){
                    info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, templates, extraPhoto,passNumber,signCount);
                }else{
                    info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, templates, extraPhoto);
                }
            } else {
                if(classify.contains("J")){
                    info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, templates,passNumber,signCount);
                }else{
                    info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, templates);
                }
            }
            return info;
        } catch (Exception e) {
            // Every failure ends here, whether a bounds error, a bad digit or an unsupported
            // charset, and the caller only sees null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the same layouts as parseCardWithHeader at fixed positions equal to a field start of
     * 14: the type at 262 is 14 plus 248, and the photo at 270 is 14 plus 256. No length is read,
     * so the result never has an extra photo. The raw array itself is passed as the template, so
     * recordData is the first 1295 input bytes without any prefix.
     */
    public static IdCardInfo parseCardFixed(byte[] data) {
        IdCardInfo info=null;

        try {
            byte[] temp = new byte[120];

            //类别
            byte[] classify=new byte[2];
            System.arraycopy(data,262,classify,0,2);
            String cardType=new String(classify,"utf-16le").trim();
            Logger.log(TAG,"类型"+cardType);

            String name="";//中文名
            String gender="";//性别
            String ethnic="";//民族
            String birthDate="";//出生日期
            String address="";//地址
            String idNumber="";//身份证号
            String issuingOffice="";//签发机关
            String startDate="";//生效日期
            String endDate="";//截止日期
            String englishName="";//英文名字
            String nationality="";//国籍
            String certificate="";//证件版本号
            String signOrg="";//签发机构
            String passNumber="";//通行证号码
            String signCount="";//签证次数
            int cardKind=-1;//卡片类型

            // Positions match the "I" walk in parseCardWithHeader shifted to 14: name 14, gender
            // 134, number 136, nationality 166, Chinese name 172, dates 202, 218 and 234, version
            // 250, agency 254.
            if(cardType.contains("I")){//外国人永久居留证

                System.arraycopy(data,14,temp,0,120);//英文名字byte数组
                englishName=new String(temp,"utf-16le").trim();
                Logger.log(TAG,"英文名为"+"");

                byte[] sexByte=new byte[2];//性别byte数组
                System.arraycopy(data,134,sexByte,0,2);
                String sex = new String(sexByte,"utf-16le").trim();
                gender=PersonCodeTables.getGenderName(Integer.valueOf(sex));
                Logger.log(TAG,"性别:"+gender);

                byte[] idNumByte=new byte[30];//居留证号码byte数组
                System.arraycopy(data,136,idNumByte,0,30);
                idNumber=new String(idNumByte,"utf-16le").trim();
                Logger.log(TAG,"居留证号码:"+idNumber);

                byte[] nationalityByte=new byte[6];//国籍byte数组
                System.arraycopy(data,166,nationalityByte,0,6);
                nationality=new String(nationalityByte,"utf-16le").trim();
                Logger.log(TAG,"国籍编码:"+nationality);

                //中文名字
                byte[] cnNameByte=new byte[30];//中文名byte数组
                System.arraycopy(data,172,cnNameByte,0,30);
                name =new String( cnNameByte,"utf-16le").trim();
                Logger.log(TAG,"中文名为:"+name);

                byte[] effectiveTimeByte=new byte[16];//生效时间byte数组
                System.arraycopy(data,202,effectiveTimeByte,0,16);
                startDate = new String(effectiveTimeByte,"utf-16le").trim();
                Logger.log(TAG,"生效日期:"+startDate);

                byte[] expiredTimeByte=new byte[16];//截止时间byte数组
                System.arraycopy(data,218,expiredTimeByte,0,16);
                endDate = new String(expiredTimeByte,"utf-16le").trim();
                Logger.log(TAG,"截止日期:"+endDate);

                byte[] birthDateByte=new byte[16];//出生日期byte数组
                // As in the other parser, the birth date here follows the validity dates.
                System.arraycopy(data,234,birthDateByte,0,16);
                birthDate = new String(birthDateByte,"utf-16le").trim();


                byte[] versionByte=new byte[4];//版本号byte数组
                System.arraycopy(data,250,versionByte,0,4);
                String version = new String(versionByte,"utf-16le").trim();
                certificate=version;
                Logger.log(TAG,"证件版本:"+version);


                byte[] agencyByte=new byte[8];//发证机关 byte数组
                System.arraycopy(data,254,agencyByte,0,8);
                String agency = new String(agencyByte,"utf-16le").trim();
                Logger.log(TAG,"签发机构:"+agency);
                signOrg=agency;
                // Unused text fields are set to empty strings so the constructor receives no
                // nulls.
                cardKind=1;
                address="";
                issuingOffice="";
                ethnic="";
                signCount="";
                passNumber="";

            }else{//身份证，港澳通行证
                // Only 30 of temp's 120 bytes are written; the trailing zeros decode to NUL
                // characters that trim strips.
                System.arraycopy(data,14,temp,0,30);
                name = new String(temp,"utf-16le").trim();
                Logger.log(TAG,"名字为"+name);

                byte[] sex=new byte[2];
                System.arraycopy(data,44,sex,0,2);
                String sexStr=new String(sex,"utf-16le").trim();
                gender=PersonCodeTables.getGenderName(Integer.valueOf(sexStr));
                Logger.log(TAG,"性别为"+gender);

                byte[] nation=new byte[4];
                System.arraycopy(data,46,nation,0,4);
                String nationStr=new String(nation,"utf-16le").trim();
                // "J" types get a fixed ethnic string without parsing, so non-digit bytes at 46 to
                // 49 cannot throw.
                if(cardType.contains("J")){
                    ethnic="其他";
                }else{
                    ethnic=PersonCodeTables.getEthnicName(Integer.valueOf(nationStr));
                }
                Logger.log(TAG,"民族为"+ethnic);

                byte[] birth=new byte[16];
                System.arraycopy(data,50,birth,0,16);
                birthDate=new String(birth,"utf-16le").trim();
                Logger.log(TAG,"出生:"+birthDate);


                byte[] add=new byte[70];
                System.arraycopy(data,66,add,0,70);
                address=new String(add,"utf-16le").trim();
                Logger.log(TAG,"地址:"+address);

                //身份证
                byte[] idCard=new byte[36];
                System.arraycopy(data,136,idCard,0,36);
                idNumber=new String(idCard,"utf-16le").trim();
                Logger.log(TAG,"身份证:"+idNumber);


                byte[] issueDepart=new byte[30];
                System.arraycopy(data,172,issueDepart,0,30);
                issuingOffice=new String(issueDepart,"utf-16le").trim();
                Logger.log(TAG,"签发机构:"+issuingOffice);

                byte[] effective=new byte[16];
                System.arraycopy(data,202,effective,0,16);
                startDate=new String(effective,"utf-16le").trim();
                Logger.log(TAG,"生效日期:"+startDate);

                byte[] end=new byte[16];
                System.arraycopy(data,218,end,0,16);
                endDate=new String(end,"utf-16le").trim();
                Logger.log(TAG,"截止日期:"+endDate);


                if(cardType.contains("J")){//港澳通行证

                    byte[] passNumberByte=new byte[18];
                    // Pass number at 234 and sign count from 252 mirror offsets 220 and 238 past
                    // the field start in the running-offset parser.
                    System.arraycopy(data,234,passNumberByte,0,18);
                    passNumber=new String(passNumberByte,"utf-16le").trim();
                    System.out.println("通行证:"+passNumber);
                    byte[] issuingNumber=new byte[18];
                    System.arraycopy(data,252,issuingNumber,0,4);
                    signCount=new String(issuingNumber,"utf-16le").trim();
                    System.out.println("签证次数:"+signCount);

                    nationality="";
                    certificate="";
                    signOrg="";
                    cardKind=2;
                }else{
                    byte[] remark=new byte[36];
                    // This 36-byte block ends at 270, exactly where the photo begins.
                    System.arraycopy(data,234,remark,0,36);
                    String remarkStr=new String(remark,"utf-16le").trim();
                    Logger.log(TAG,"备注:"+remarkStr);
                    nationality="";
                    certificate="";
                    signOrg="";
                    passNumber="";
                    signCount="";
                    cardKind=0;
                }
            }


            byte[] photo = new byte[1024];
            // Needs at least 1294 bytes here and 1295 for the constructor's record copy; shorter
            // input throws and the method returns null.
            System.arraycopy(data, 270, photo, 0, 1024);
            if(cardType.contains("J")){
                // Passing data as the template means the constructor copies the raw record's first
                // 1295 bytes into recordData.
                info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, data,passNumber,signCount);
            }else{
                info=new IdCardInfo(name,gender,ethnic,birthDate,address,idNumber,issuingOffice,startDate,endDate,englishName,nationality,certificate,signOrg,cardKind,photo, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }
}
