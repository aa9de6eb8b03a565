/*
 * Adapts a java.util.zip.Checksum to ChecksumAlgorithm, forwarding reset and update and packing
 * the running value into a byte array.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.util.zip.Checksum;

import ro.ixvibex.mobile.utils.ByteUtils;
import ro.ixvibex.mobile.utils.checksum.ChecksumAlgorithm;

/**
 * Implements a ChecksumAlgorithm using a {@link Checksum} as the implementation.
 */
public abstract class ZipChecksumAlgorithm implements ChecksumAlgorithm {
    private final Checksum checksum;

    public ZipChecksumAlgorithm(Checksum checksum) {
        this.checksum = checksum;
    }

    @Override
    public void reset() {
        checksum.reset();
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        checksum.update(input, offset, length);
    }

    @Override
    public byte[] getChecksum() {
        // getValue returns a long, but CRC32 and Adler32 values fit in 32 bits, so the int cast
        // keeps them whole; unlike digest(), getValue does not reset, so updates keep adding to
        // the same value until reset is called.
        return ByteUtils.intToByteArray((int) checksum.getValue());
    }
}
