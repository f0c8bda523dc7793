/*
 * Subclass of IdentityCardZ that adds no state and only overrides toString, printing the inherited
 * fields listed below as one line.
 */
package com.pelvobex.model;

import com.pelvobex.SYDReader.IdentityCardZ;

import java.util.Arrays;

public class IdentityCardZ1 extends IdentityCardZ {

    @Override
    public String toString() {
        // avatar and Fingerprint are arrays, so Arrays.toString lists their elements (or prints
        // null for a null array); the other fields are concatenated directly, so a null string
        // shows as null inside the quotes.
        return "IdentityCardZ1{" +
                "address='" + address + '\'' +
                ", authority='" + authority + '\'' +
                ", avatar=" + Arrays.toString(avatar) +
                ", birth='" + birth + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", ethnicity='" + ethnicity + '\'' +
                ", name='" + name + '\'' +
                ", period='" + period + '\'' +
                ", sex='" + sex + '\'' +
                ", dn='" + dn + '\'' +
                ", Fingerprint=" + Arrays.toString(Fingerprint) +
                ", FingerFlag=" + FingerFlag +
                ", englishname='" + englishname + '\'' +
                ", nation='" + nation + '\'' +
                ", certver='" + certver + '\'' +
                ", certorg='" + certorg + '\'' +
                ", certtype=" + certtype +
                ", passNum='" + passNum + '\'' +
                ", visaNum='" + visaNum + '\'' +
                '}';
    }
}
