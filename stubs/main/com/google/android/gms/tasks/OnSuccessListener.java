// Stands in for com.google.android.gms.tasks.OnSuccessListener of Google Play services.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
