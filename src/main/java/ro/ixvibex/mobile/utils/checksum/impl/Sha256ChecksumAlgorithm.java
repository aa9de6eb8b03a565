/*
 * SHA-256 checksum algorithm with its own MessageDigest, giving 32-byte checksums; construction
 * throws NoSuchAlgorithmException if no provider supports SHA-256.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Uses algorithm "SHA-256"
 * 
 */
public class Sha256ChecksumAlgorithm extends MessageDigestChecksumAlgorithm {
    public Sha256ChecksumAlgorithm() throws NoSuchAlgorithmException {
        super(MessageDigest.getInstance("SHA-256"));
    }
}
