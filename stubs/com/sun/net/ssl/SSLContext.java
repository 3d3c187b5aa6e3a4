/*
 * Stand-in for the com.sun.net.ssl API, removed from the JDK: only the members this project
 * calls, handing the work on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {
   private final javax.net.ssl.SSLContext context;

   private SSLContext(javax.net.ssl.SSLContext context) {
      this.context = context;
   }

   public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
      return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
   }

   /** Each given X509TrustManager is asked during the handshake. */
   public void init(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
      javax.net.ssl.TrustManager[] wrapped = null;
      if (tm != null) {
         wrapped = new javax.net.ssl.TrustManager[tm.length];
         for (int i = 0; i < tm.length; i++) {
            final X509TrustManager trust = (X509TrustManager) tm[i];
            wrapped[i] = new javax.net.ssl.X509TrustManager() {
               public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                  if (!trust.isClientTrusted(chain)) {
                     throw new CertificateException("Client certificate not trusted");
                  }
               }

               public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                  if (!trust.isServerTrusted(chain)) {
                     throw new CertificateException("Server certificate not trusted");
                  }
               }

               public X509Certificate[] getAcceptedIssuers() {
                  return trust.getAcceptedIssuers();
               }
            };
         }
      }
      context.init(km, wrapped, random);
   }

   public SSLSocketFactory getSocketFactory() {
      return context.getSocketFactory();
   }
}
