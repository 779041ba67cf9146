package zalvoza.tools;

import zalvoza.remote.ServerEntryPoint;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;

/***********************************************************************
 * Verifica se há um servidor rodando já na porta indicada no arquivo
 * de propriedades.
 * 
 * Caso não encontre um servidor, tenta criar um ServerSocket na porta
 * para atestar sua disponibilidade.
 **********************************************************************/
public class DetectServer {

  private static int port = 0;

  static final String RMI_PROPERTY_NAME = "Server.registryPort";

  /***********************************************************************
   * ponto de entrada principal
   **********************************************************************/
  public static void main(String[] args) {
    loadProperties(args);
    // Exits with ZALVOZA_SERVER or UNKNOWN_SERVER when the port answers RMI. It returns only when
    // no registry responds.
    tryZalvoZaServerConnection();

    // Passou... tentar criar um ServerSocket para atestar que ningém
    // está usando a port.
    tryTCPConnection();
    exit(ExitCodes.PORT_AVAILABLE);
  }

  /***********************************************************************
   * Carregar propriedades; 
   **********************************************************************/
  private static void loadProperties(String[] args) {
    if (args.length < 1) {
      // terminate never returns because it calls System.exit, and the following lines rely on
      // that. Otherwise iPort.intValue() would fail on null.
      terminate(ExitCodes.PROPS_FILE_MISSING);
    }
    try {
      Reader r = new FileReader(args[0]);
      // The file is loaded into the system properties because Integer.getInteger reads only from
      // there.
      System.getProperties().load(r);
      r.close();
      String sPort = System.getProperty(RMI_PROPERTY_NAME);
      if (sPort == null) {
        terminate(ExitCodes.PORT_SPEC_MISSING);
      }
      // Integer.getInteger parses with Integer.decode and returns null when that fails. So 0x44B
      // is accepted as 1099, and a leading 0 means octal.
      Integer iPort = Integer.getInteger(RMI_PROPERTY_NAME);
      if (iPort == null) {
        terminate(ExitCodes.PORT_NOT_INT);
      }
      port = iPort.intValue();
    }
    catch (Exception e) {
      String msg = "Erro no acesso ao arquivo de propriedades: " + e.getMessage();
      terminate(ExitCodes.PROPS_FILE_ERROR, msg);
    }
  }

  /**
   * Encerra o progrma, desde que seja fornecido um código correto.
   * 
   * @param exitCode
   */
  private static void terminate(ExitCodes exitCode) {
    terminate(exitCode, exitCode.msg);
  }

  /**
   * Encerra o progrma, desde que seja fornecido um código correto.
   * 
   * @param exitCode
   * @param msg
   *          a mensagem a ser impressa em System.err
   */
  private static void terminate(ExitCodes exitCode, String msg) {
    System.err.println(msg);
    exit(exitCode);
  }

  /**
   * Encerrar o programa.
   */
  private static void exit(ExitCodes code) {
    System.exit(code.exitCode);
  }

  /***********************************************************************
   * tenta conectar-se ao servidor de ZalvoZa, utilizando RMI e o serviço
   * de nomes. Esse método termina o programa,se encontrar um servidor em execução.
   * Como info adicional, imprime a versão do servidor respondente.
   **********************************************************************/
  private static void tryZalvoZaServerConnection() {
    String url = "rmi://localhost:" + port;
    String serverURL = url + "/" + "Server";
    Remote server = null;
    try {
      // No registry answering at this port is not an error. The method returns and lets the plain
      // bind test decide.
      Naming.list(url);
    }
    catch (Exception e) {
      return;
    }

    // tudo bem, estamos conseguindo conexões RMI de nomes. Vamos ver
    // se tem alguma coisa onde o nome do servidor é resolvido...

    try {
      // A registry without a usable Server binding counts as an unknown server.
      server = Naming.lookup(serverURL);
    }
    catch (Throwable e) {
      terminate(ExitCodes.UNKNOWN_SERVER,
          "Erro no lookup RMI do servidor: " + e.getClass().getName() + '\n' + e.getMessage());
    }

    try {
      // A bound object of another type fails this cast and ends as UNKNOWN_SERVER in the generic
      // branch. A null version name ends there too.
      ServerEntryPoint serverEntryPoint = (ServerEntryPoint) server;

      // ok, verificamos que é um servidor de CS...
      String versionName = serverEntryPoint.getVersionName();
      // An empty version name prints as [???].
      String msg = String.format("Servidor %s rodando na porta %d", versionName.isEmpty() ? "[???]" : versionName, port);
      terminate(ExitCodes.ZALVOZA_SERVER, msg);
    }
    catch (ServerException e) {
      // Ok, não é versão atual de CSBSASE...
      // se for UnmarshalException, porque nem são classes de ZalvoZa
      Throwable cause = e.getCause();
      // A ServerException carries the exception raised on the server side. An UnmarshalException
      // there is reported as a probable different server version.
      if (cause instanceof UnmarshalException) {
        terminate(ExitCodes.UNKNOWN_SERVER, "Porta " + port + " ocupada (provavelmente por uma versao diferente do servidor)");
      }
      else {
        terminate(ExitCodes.UNKNOWN_SERVER, "Erro no acesso ao servidor:\n" + cause.getMessage());
      }
    }
    catch (Exception e) {
      terminate(ExitCodes.UNKNOWN_SERVER, "Erro no acesso ao servidor:\n" + e.getMessage());
    }
  }

  /***********************************************************************
   * tenta criar um ServerSocket na port para atestar disponibilidade.
   * Esse método termina o programa se a porta não estiver disponível.
   **********************************************************************/
  private static void tryTCPConnection() {
    ExitCodes result = tryTCPConnection("localhost", port, true);
    if (result != ExitCodes.PORT_AVAILABLE) {
      terminate(result);
    }
  }

  /**
   * Método que efetivamente cria o socket para teste.
   * Fica completamente independente de contexto específico de ZalvoZa.
   * 
   * @param serverName
   * @param serverPort
   * @param verbose
   * @return o código do erro, caso ocorra uma situação adversa.
   */
  public static ExitCodes tryTCPConnection(String serverName, int serverPort, boolean verbose) {
    InetSocketAddress addr = new InetSocketAddress(serverName, serverPort);
    ServerSocketChannel server = null;
    try {
      server = ServerSocketChannel.open();
    }
    catch (IOException e) {
      if (verbose) {
        System.err.println(e.getMessage());
      }
      return ExitCodes.IO_ERROR;
    }
    ServerSocket socket = server.socket();
    try {
      // Any bind failure is reported as the port being taken, not as a local error.
      socket.bind(addr);
    }
    catch (IOException e) {
      return ExitCodes.UNKNOWN_SERVER;
    }
    finally {
      // The socket is closed right away so a server started afterwards can bind the port. A return
      // from this finally overrides the one above, so a close failure yields IO_ERROR even after a
      // failed bind.
      try {
        socket.close();
      }
      catch (IOException e) {
        if (verbose) {
          System.err.println("Erro ao fechar o socket:\n" + e.getMessage());
        }
        return ExitCodes.IO_ERROR;
      }
    }
    return ExitCodes.PORT_AVAILABLE;
  }

}
