/* The notification listener that the user enables in the system settings (button 1). */
package com.priterix.app;

import android.service.notification.NotificationListenerService;

public class WaListener extends NotificationListenerService {
}
