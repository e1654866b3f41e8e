package de.dalridor;

import com.cyletec.vibe.VibeSdk;
import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ZupoMessagingService extends MessagingService {

  /**
   * Pushes whose data has a "vibe" key go only to the Vibe SDK; super is skipped, so the Capacitor
   * push plugin never receives them.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Check if push is from Vibe
    if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("vibe")) {
      // Send push data to Vibe SDK
      VibeSdk.getInstance()
          .getPushNotification()
          .handlePush(remoteMessage.getFrom(), remoteMessage.getData());
    } else {
      // Continue with your normal application flow
      super.onMessageReceived(remoteMessage);
    }
  }

}
