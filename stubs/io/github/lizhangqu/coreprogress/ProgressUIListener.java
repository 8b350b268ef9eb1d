/*
 * Replacement for the coreprogress library's listener (not served by a registry): the progress of
 * a transfer, reported on the main thread.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    public abstract void onUIProgressStart(long totalBytes);

    /**
     * @param percent done bytes over total bytes, from 0 to 1
     * @param speed   bytes a second since the start
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public abstract void onUIProgressFinish();
}
