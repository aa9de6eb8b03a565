/*
 * MD5 checksum algorithm with its own MessageDigest, giving 16-byte checksums; construction throws
 * NoSuchAlgorithmException if no installed provider offers MD5.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5ChecksumAlgorithm extends MessageDigestChecksumAlgorithm {
    public Md5ChecksumAlgorithm() throws NoSuchAlgorithmException {
        super(MessageDigest.getInstance("MD5"));
    }
}
