/*
 * A message processor with no behaviour of its own, created by the configuration builder as the
 * default.
 */
package org.elderen.push.notice;

public class BaseMessageProcessor implements MessageProcessor {
}
