/*
 * Adler-32 checksum algorithm: hands a new java.util.zip.Adler32 to the zip-checksum wrapper.
 */
package ro.ixvibex.mobile.utils.checksum.impl;

import java.util.zip.Adler32;

public class Adler32ChecksumAlgorithm extends ZipChecksumAlgorithm {
    public Adler32ChecksumAlgorithm() {
        super(new Adler32());
    }
}
