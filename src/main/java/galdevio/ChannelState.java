/*
 * Reports whether a channel's state is ready for use.
 */
package galdevio;

interface ChannelState {
  boolean isReady();
}
