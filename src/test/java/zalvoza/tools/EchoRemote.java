/*
 * Gives the proxy generator a value return, a void method and a bounded generic method to forward.
 */
package zalvoza.tools;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface remota de exemplo para o teste do gerador de proxy.
 */
public interface EchoRemote extends Remote {
    String echo(String text, int n) throws RemoteException;

    void touch() throws RemoteException;

    <T extends Comparable<T>> T max(T a, T b) throws RemoteException;
}
