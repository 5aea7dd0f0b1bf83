// Stand-in for the Kochava SDK's consent status callback.
package com.kochava.base;

public interface ConsentStatusChangeListener
{
    void onConsentStatusChange();
}
