/*
 * Callback pair that receives either a success string or an error string.
 */
package com.app.classes;

public abstract class VResponse {
    public abstract void onSuccess(String str_res);

    public abstract void onError(String str_err);
}
