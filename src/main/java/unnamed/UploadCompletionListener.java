/*
 * Callback that receives an UploadEvent when an upload finishes.
 */
package unnamed;

public interface UploadCompletionListener {

   void uploadCompleted(UploadEvent event);

}
