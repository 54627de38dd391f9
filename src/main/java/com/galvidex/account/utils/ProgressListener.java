/*
 * Callbacks receiving each batch of progress values and the final result.
 */
package com.galvidex.account.utils;

public interface ProgressListener<Progress, Result> {
    void onProgressUpdated(Progress... progress);

    void onPostExecute(Result result);
}
