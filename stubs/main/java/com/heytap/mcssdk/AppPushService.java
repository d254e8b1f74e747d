/*
 * Stand-in for the push SDK's AppPushService (com.heytap.mcssdk), the service of the newer push
 * channel. It receives messages the same way as the PushService stand-in.
 */
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}
