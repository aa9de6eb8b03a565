/*
 * SHA-1 checksum algorithm with its own MessageDigest, giving 20-byte checksums; construction
 * throws NoSuchAlgorithmException if no provider supports SHA-1.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Uses algorithm "SHA-1"
 * 
 */
public class Sha1ChecksumAlgorithm extends MessageDigestChecksumAlgorithm {
    public Sha1ChecksumAlgorithm() throws NoSuchAlgorithmException {
        super(MessageDigest.getInstance("SHA-1"));
    }
}
