/*
 * A progress screen. A gauge is always its first item, message lines may be appended after it, and
 * reset returns the form to the gauge alone.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public class InfoBox extends Form {	
  public static byte CONNECTING = 2;
  public static byte SENDING = 4;
  public static byte RECEIVING = 6;
  public static byte ERROR = 8; 
  /**
   * The stages are even steps on a gauge whose maximum is SENT, so SENDING (4) shows 40%.
   */
  public static byte SENT = 10;
  
  /**
   * Maximum is SENT, so SENT fills the gauge.
   */
  private Gauge progressBar = new Gauge("", false, SENT, 0);
		
  public InfoBox(final String title){
	super(title);
	append(progressBar);	
  }
  
  public void setProgress(int progress, String status){
  	// The status text is shown only when progress reaches SENT.
  	if(progress == SENT) progressBar.setLabel(status);
	progressBar.setValue(progress);
  }
  
  public void appendMessage(String desc, String message){
  	append(new StringItem(desc, message));
  }
  
  public void reset(String title){
  	setTitle(title);
	progressBar.setLabel("");
	progressBar.setValue(0);
	while(size() > 1) delete(1);
  }
}
