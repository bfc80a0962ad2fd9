/*
 * Callbacks an unzip task uses to report progress, failure or success.
 */
package lorreno.app.install.interfaces;

public interface OnUnZipListener {
    void onProgress(long progress);

    void onFail();

    void onSuccess();
}
