/*
 * CRC-32 checksum algorithm: hands a new java.util.zip.CRC32 to the zip-checksum wrapper.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.util.zip.CRC32;

public class Crc32ChecksumAlgorithm extends ZipChecksumAlgorithm {
    public Crc32ChecksumAlgorithm() {
        super(new CRC32());
    }
}
