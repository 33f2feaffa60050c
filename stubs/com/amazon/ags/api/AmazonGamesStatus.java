// Stand-in for Amazon GameCircle's service status.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    INITIALIZING, SERVICE_CONNECTED, CANNOT_INITIALIZE
}
