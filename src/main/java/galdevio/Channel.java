/*
 * Declares a closable channel that sends string data and reports its state, built by a named
 * factory.
 */
package galdevio;

interface Channel {
  void close();

  void send(String data);

  ChannelState getState();

  boolean isOpen();

  public static abstract interface Factory {
    public abstract Channel create();

    public abstract String getName();
  }
}
