package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM messaging.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "lorrovan.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "LapnWave GCM";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // This is an ordinary broadcast, so every matching receiver gets it in no set order.
        context.sendBroadcast(intent);
    }
}
