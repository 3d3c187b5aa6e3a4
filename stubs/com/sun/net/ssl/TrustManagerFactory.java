/*
 * Stand-in for the com.sun.net.ssl API, removed from the JDK: only the members this project
 * calls, handing the work on to javax.net.ssl.
 */
package com.sun.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class TrustManagerFactory {
   private final javax.net.ssl.TrustManagerFactory factory;

   private TrustManagerFactory(javax.net.ssl.TrustManagerFactory factory) {
      this.factory = factory;
   }

   public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
      return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
   }

   /** A null key store means the default trust store (javax.net.ssl.trustStore or cacerts). */
   public void init(KeyStore ks) throws KeyStoreException {
      factory.init(ks);
   }

   public TrustManager[] getTrustManagers() {
      javax.net.ssl.TrustManager[] found = factory.getTrustManagers();
      TrustManager[] result = new TrustManager[found.length];
      for (int i = 0; i < found.length; i++) {
         final javax.net.ssl.X509TrustManager tm = (javax.net.ssl.X509TrustManager) found[i];
         result[i] = new X509TrustManager() {
            public boolean isClientTrusted(X509Certificate[] chain) {
               try {
                  tm.checkClientTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                  return true;
               } catch (CertificateException | RuntimeException e) {
                  return false;
               }
            }

            public boolean isServerTrusted(X509Certificate[] chain) {
               try {
                  tm.checkServerTrusted(chain, "UNKNOWN");
                  return true;
               } catch (CertificateException | RuntimeException e) {
                  return false;
               }
            }

            public X509Certificate[] getAcceptedIssuers() {
               return tm.getAcceptedIssuers();
            }
         };
      }
      return result;
   }
}
