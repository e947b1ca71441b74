package com.onesignal;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (its 3.x line is not served here, and the push service can't
 * be reached). It hands over a user id and a registration id made on the device, once per process.
 */
public class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static final String USER_ID = UUID.randomUUID().toString();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();

    public static void idsAvailable(IdsAvailableHandler handler) {
        // Never passes null, unlike OneSignal, whose registration id can be null.
        handler.idsAvailable(USER_ID, REGISTRATION_ID);
    }
}
