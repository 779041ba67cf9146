/*
 * Stand-in (stubs/) do servidor do produto, que é outro programa e não está
 * aqui: só registra, na porta Server.registryPort de um arquivo de
 * propriedades, um objeto "Server" que responde getVersionName(), para que
 * DetectServer possa ser testado. Nada mais.
 */
package zalvoza.server;

import zalvoza.remote.ServerEntryPoint;

import java.io.FileReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

public class StandInServer implements ServerEntryPoint {
  private final String versionName;

  StandInServer(String versionName) {
    this.versionName = versionName;
  }

  public String getVersionName() {
    return versionName;
  }

  /**
   * args[0] arquivo de propriedades, args[1] nome da versão. Roda até ser
   * morto.
   */
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    Reader r = new FileReader(args[0]);
    props.load(r);
    r.close();
    int port = Integer.parseInt(props.getProperty("Server.registryPort"));
    System.setProperty("java.rmi.server.hostname", "localhost");
    // Registro e objeto escutam só em loopback.
    RMIServerSocketFactory ssf = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
    Registry registry = LocateRegistry.createRegistry(port, null, ssf);
    StandInServer server = new StandInServer(args[1]);
    registry.bind("Server", UnicastRemoteObject.exportObject(server, 0, null, ssf));
    System.out.println("Servidor " + args[1] + " pronto na porta " + port);
    Thread.currentThread().join();
  }
}
