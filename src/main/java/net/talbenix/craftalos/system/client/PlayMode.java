/*
 * Client game mode that can also start a lobby server and a game host before connecting. Which of
 * these it starts depends on the factory used. enableLobby and enableHost decide in connect what
 * is started, and the lobby's port replaces the requested one before the host and this client
 * connect. onClose shuts down whatever was started.
 */
package net.talbenix.craftalos.system.client;

import java.io.IOException;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.server.Connection;
import net.talbenix.craftalos.system.server.GameServerClient;
import net.talbenix.craftalos.system.server.LobbyServer;
import net.talbenix.craftalos.system.server.SocketConnection;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.system.Game;

public class PlayMode extends ClientMode {
  private final boolean enableLobby;
  private final boolean enableHost;
  private final RoomConfig roomConfig;
  private LobbyServer lobby;
  private GameServerClient host;

  protected PlayMode(Game game, String fileName, Main.Mode mode, boolean lobby, RoomConfig roomConfig, String address,
      int port, boolean ssl) {
    super(game, fileName, mode);
    this.enableLobby = lobby;
    // Hosting follows from having a room config, so ClientPlay, which passes null, hosts nothing.
    this.enableHost = roomConfig != null;
    this.roomConfig = roomConfig;
    init(address, port, ssl);
  }

  public static PlayMode LocalPlay(Game game, String fileName, Main.Mode mode, RoomConfig roomConfig, int port) {
    // Local play always starts a lobby on localhost without SSL.
    return new PlayMode(game, fileName, mode, true, roomConfig, "localhost", port, false);
  }

  public static PlayMode HostPlay(Game game, String fileName, RoomConfig roomConfig, String address, int port,
      boolean ssl) {
    return new PlayMode(game, fileName, Main.Mode.HOST_PLAY, false, roomConfig, address, port, ssl);
  }

  public static PlayMode ClientPlay(Game game, String fileName, String address, int port, boolean ssl) {
    return new PlayMode(game, fileName, Main.Mode.JOIN, false, null, address, port, ssl);
  }

  public static PlayMode TestPlay(Game game, String fileName) {
    RoomConfig roomConfig = new RoomConfig();
    roomConfig.setMap("SimpleTestMap");
    roomConfig.setIsPublic("private");
    // Port 0 is handed on to connect, where the lobby's reported port replaces it.
    return LocalPlay(game, fileName, Main.Mode.TEST, roomConfig, 0);
  }

  @Override
  protected Connection connect(String address, int port, boolean ssl) {
    // A negative port skips sockets and wires the lobby, host and client together in-process.
    if (port < 0)
      return localConnect();
    if (enableLobby) {
      lobby = new LobbyServer(port, false, ssl);
      // The port the lobby reports replaces the argument, so the host and the socket below both
      // reach this lobby.
      port = lobby.getPort();
    }
    if (enableHost)
      host = new GameServerClient(roomConfig, address, port, ssl);
    try {
      return SocketConnection.open(address, port, ssl);
    } catch (IOException e) {
      // A failed connection sends the player back to the title with a localized message, and null
      // is returned.
      returnToTitle(StringManager.lang.clientFailedToConnect());
      return null;
    }
  }

  private Connection localConnect() {
    System.out.println("local connect");
    lobby = new LobbyServer();
    try {
      // The first local connection accepted goes to the host and the second is returned to this
      // client; swapping the two calls would swap the roles.
      host = new GameServerClient(roomConfig, lobby.acceptLocal());
      return lobby.acceptLocal();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected RoomConfig getRoomConfig() {
    return roomConfig;
  }

  @Override
  public void onClose() {
    super.onClose();
    // Checked for null because ClientPlay, or a port without a lobby, never creates these.
    if (lobby != null)
      lobby.close();
    if (host != null)
      host.close();
  }
}
