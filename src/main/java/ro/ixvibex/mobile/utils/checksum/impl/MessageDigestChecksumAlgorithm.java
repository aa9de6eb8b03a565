/*
 * Adapts a MessageDigest to ChecksumAlgorithm by forwarding reset and update and returning the
 * digest bytes, whose length is the digest's own, such as 16 for MD5 or 32 for SHA-256.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.security.MessageDigest;

import ro.ixvibex.mobile.utils.checksum.ChecksumAlgorithm;

public abstract class MessageDigestChecksumAlgorithm implements ChecksumAlgorithm {
    private final MessageDigest messageDigest;

    public MessageDigestChecksumAlgorithm(MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    @Override
    public void reset() {
        messageDigest.reset();
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        messageDigest.update(input, offset, length);
    }

    @Override
    public byte[] getChecksum() {
        // digest() finishes the hash and also resets the MessageDigest, so the next update starts
        // a new checksum.
        return messageDigest.digest();
    }
}
