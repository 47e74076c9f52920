/*
 * Declares a one-method callback that receives a result as a plain Object.
 */
package com.dorvivia.mobilecontact.api;

public interface ApiBridge {
    void onResult(Object object);
}
