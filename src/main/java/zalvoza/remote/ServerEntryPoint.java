package zalvoza.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Ponto de entrada remoto do servidor, registrado como "Server" no
 * servi&ccedil;o de nomes RMI.
 */
public interface ServerEntryPoint extends Remote {
  /**
   * @return o nome da vers&atilde;o do servidor.
   */
  String getVersionName() throws RemoteException;
}
