/*
 * Bare pair of public name and card-number strings, with no behavior.
 */
package com.pelvobex.model;

public class IDcard {
    public String name;
    public String cardNo;
}
