package com.pelvobex.SYDReader;

/**
 * One ID card as read: the text fields of the card, its 1024-byte photo and, when the card has
 * one, its fingerprint template. certtype is 0 for a resident ID card, 1 for a foreigner's
 * permanent residence card and 2 for a Hong Kong/Macao/Taiwan residence permit.
 */
public class IdentityCardZ {
    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String address;
    public String cardNo;
    public String authority;
    public String period;
    public byte[] avatar = new byte[1024];
    public String dn;
    public byte[] Fingerprint;
    public boolean FingerFlag;
    public String englishname;
    public String nation;
    public String certver;
    public String certorg;
    public int certtype;
    public String passNum;
    public String visaNum;
}
