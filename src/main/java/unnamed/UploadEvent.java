package unnamed;

import java.util.EventObject;

/**
 * An event whose source is the uploader and which carries the content text given to listeners.
 */
public class UploadEvent extends EventObject {
  private String contentType = "text/html";
  private String content;
  
  public UploadEvent(Object source) {
    super(source);
  }

  public String getContent() {
    return content;
  }

  public void setContent(String string) {
    content = string;
  }
  
}
