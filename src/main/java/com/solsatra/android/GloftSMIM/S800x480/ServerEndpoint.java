/*
 * Holds the endpoint string and port number passed to the constructor.
 */
package com.solsatra.android.GloftSMIM.S800x480;

public final class ServerEndpoint
{
  Matrix4 handler;
  String endpoint;
  int port;

  public ServerEndpoint(GLLib lib, String endpoint, int port)
  {
    this.endpoint = endpoint;
    this.port = port;
  }
}
