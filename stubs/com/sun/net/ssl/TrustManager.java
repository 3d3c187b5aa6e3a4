/*
 * Stand-in for the com.sun.net.ssl API, removed from the JDK: only the members this project
 * calls, handing the work on to javax.net.ssl.
 */
package com.sun.net.ssl;

public interface TrustManager {
}
