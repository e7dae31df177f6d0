/*
 * Callback for reporting an integer update progress and a final success flag.
 */
package com.dorderix;

public interface UpdateProgressListener {
    void updateProgressChange(int progress);
    void complete(boolean success);
}
