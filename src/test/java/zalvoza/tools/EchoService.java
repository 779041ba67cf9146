package zalvoza.tools;

import java.rmi.RemoteException;

/**
 * Servi&ccedil;o de exemplo para o teste do gerador de proxy.
 */
public class EchoService implements EchoRemote {
    public int touched;

    public String echo(String text, int n) throws RemoteException {
        return text + n;
    }

    public void touch() throws RemoteException {
        touched++;
    }
}
