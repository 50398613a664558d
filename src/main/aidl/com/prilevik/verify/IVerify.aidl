// Binder contract of the app licence verification service.
package com.prilevik.verify;

interface IVerify {
    int verifyAPP(String appId, String publicKey, String packageName);
}
