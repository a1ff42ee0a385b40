/* Stand-in for the ad SDK's marker of event listeners. */
package com.anythink.core.api;

public interface ATEventInterface {
}
