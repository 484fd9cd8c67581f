/*
 * Marker type for message processors; extending Serializable makes every implementation
 * serializable.
 */
package org.elderen.push.notice;

import java.io.Serializable;

public interface MessageProcessor extends Serializable {
}
