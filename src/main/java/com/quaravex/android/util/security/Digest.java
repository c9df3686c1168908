/*
 * Hashes text or raw bytes with SHA or MD5 through java.security.MessageDigest. The String
 * overloads hash the string's UTF-8 bytes, so a string and its UTF-8 byte array give the same
 * digest. Each method returns null instead of throwing when anything fails, including a null
 * source.
 */
package com.quaravex.android.util.security;

import java.security.MessageDigest;

public class Digest {

    /**
     * 编码:SHA
     * @param source
     * @return byte[]
     */
    public static byte[] MdigestSHA(String source) {
        MessageDigest thisMD;
        byte[] bs = null;
        try {
            // "SHA" resolves to SHA-1 in the standard providers, which gives a 20-byte result.
            thisMD = MessageDigest.getInstance("SHA");
            bs = thisMD.digest(source.getBytes("UTF8"));
        } catch (Exception e) {

        }

        return bs;
    }

    /**
     * 编码:SHA
     * @param source
     * @return byte[]
     */
    public static byte[] MdigestSHA(byte[] source) {
        MessageDigest thisMD;
        byte[] bs = null;
        try {
            thisMD = MessageDigest.getInstance("SHA");
            bs = thisMD.digest(source);
        } catch (Exception e) {

        }

        return bs;
    }

    /**
     * 编码:MD5
     * @param source
     * @return byte[]
     */
    public static byte[] MdigestMD5(String source) {
        MessageDigest thisMD;
        byte[] bs = null;
        try {
            // MD5 gives a 16-byte result.
            thisMD = MessageDigest.getInstance("MD5");
            bs = thisMD.digest(source.getBytes("UTF8"));
        } catch (Exception e) {

        }

        return bs;
    }

    /**
     * 编码:MD5
     * @param source
     * @return byte[]
     */
    public static byte[] MdigestMD5(byte[] source) {
        MessageDigest thisMD;
        byte[] bs = null;
        try {
            thisMD = MessageDigest.getInstance("MD5");
            bs = thisMD.digest(source);
        } catch (Exception e) {

        }

        return bs;
    }

}
