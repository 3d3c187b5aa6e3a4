/*
 * Stand-in for the com.sun.net.ssl API, removed from the JDK: only the members this project
 * calls, handing the work on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {

   boolean isClientTrusted(X509Certificate[] chain);

   boolean isServerTrusted(X509Certificate[] chain);

   X509Certificate[] getAcceptedIssuers();
}
