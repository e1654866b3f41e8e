package de.dalridor;

import androidx.annotation.NonNull;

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

  /**
   * A new Firebase token goes to the Capacitor push plugin and to the Vibe SDK, which sends it with
   * the device registration so that its pushes reach this device.
   */
  @Override
  public void onNewToken(@NonNull String token) {
    super.onNewToken(token);
    VibeSdk.getInstance().getPushNotification().updatePushToken(token);
  }

}
