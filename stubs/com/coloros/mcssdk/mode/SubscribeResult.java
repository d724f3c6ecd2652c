// Stand-in for the OPPO (ColorOS) push SDK's subscribe result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
