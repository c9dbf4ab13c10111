/*
 * Mutable holder for a volume's free and total block counts, both zero when constructed.
 */
package com.alterel.base.crash.util.storage;

public final class BlockStats {
    public long freeBlocks;
    public long totalBlocks;

    public BlockStats() {
        this.freeBlocks = 0;
        this.totalBlocks = 0;
    }
}
