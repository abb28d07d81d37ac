/*
 * Stand-in for Luban's OnCompressListener: onStart before work begins, then onSuccess with the
 * resulting file or onError, for each image; all on the main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
