/*
 * Checks server certificates by wrapping the default trust manager built from a given KeyStore,
 * and asks the user in a yes/no dialog whether to continue when that check fails. Accepted leaf
 * certificates go into a static set shared by all instances, so each one is asked about only once
 * per run. It uses the legacy com.sun.net.ssl interfaces, whose checks return booleans instead of
 * throwing.
 */
package unnamed;

import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.X509TrustManager;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

public class PromptingTrustManager implements X509TrustManager {
   private X509TrustManager delegate = null;
   /**
    * Static, so a yes given through any instance is seen by all; the no-argument promptUser asks
    * only while this is false.
    */
   public static boolean userAccepted = false;
   private static final Set acceptedCertificates = new HashSet();


   /**
    * Uses the first trust manager from the factory initialised with ks; an empty result is raised
    * as NoSuchAlgorithmException.
    */
   public PromptingTrustManager(KeyStore ks) throws NoSuchAlgorithmException, KeyStoreException {

      TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("SunX509");

      tmFactory.init(ks);

      TrustManager tms[] = tmFactory.getTrustManagers();

      if (tms.length == 0) {
         throw new NoSuchAlgorithmException("SunX509 trust manager not supported");
      }

      delegate = (X509TrustManager) tms[0];
   }
   
   public boolean promptUser(){
       if (!userAccepted) {
           userAccepted = (JOptionPane.showConfirmDialog(null, "The security certificate on this server is not valid or has expired. Do you wish to continue?",
              "Invalid Certificate", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
        }
       return userAccepted;
   }

   private boolean promptUser(X509Certificate[] certificates) {
      if (certificates == null || certificates.length == 0) {
         return false;
      }
      // The lookup, the dialog and the insert happen under one lock, so concurrent callers wait
      // instead of showing dialogs at the same time.
      synchronized (acceptedCertificates) {
         if (acceptedCertificates.contains(certificates[0])) {
            return true;
         }
         boolean accepted = (JOptionPane.showConfirmDialog(null, "The security certificate on this server is not valid or has expired. Do you wish to continue?",
            "Invalid Certificate", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
         if (accepted) {
            acceptedCertificates.add(certificates[0]);
            userAccepted = true;
         }
         return accepted;
      }
   }

   public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return delegate.getAcceptedIssuers();
   }

   public boolean isClientTrusted(X509Certificate[] certificates) {
      return delegate.isClientTrusted(certificates);
   }

   /**
    * A single-certificate chain outside its validity dates goes straight to the prompt without the
    * delegate. Otherwise the delegate decides, and the user is asked only when it rejects the
    * chain.
    */
   public boolean isServerTrusted(X509Certificate[] certificates) {
      // A lone certificate must also be within its validity period
      if (certificates != null && certificates.length == 1) {

         X509Certificate certificate = certificates[0];
         try {
            certificate.checkValidity();
         } catch (CertificateException e) {
            return promptUser(certificates);
         }
      }

      boolean ret = delegate.isServerTrusted(certificates);

      if (!ret) {
         ret = promptUser(certificates);
      }
      return ret;
   }
}
