package com.pelvobex.SYDReader;

/**
 * The ID source a caller hands to SYDReaderHelper.setIdFromArray and reads back with
 * getIdFromArray; the helper only keeps it.
 */
public class IdArray {
}
