/*
 * The class the generated proxy extends. touched counts touch calls so the test can see a void
 * call arrive.
 */
package zalvoza.tools;

import java.rmi.RemoteException;

/**
 * Servi&ccedil;o de exemplo para o teste do gerador de proxy.
 */
public class EchoService implements EchoRemote {
    public int touched;

    public EchoService() {
    }

    /**
     * Private, so a subclass such as the proxy can only call the public no-argument constructor.
     */
    private EchoService(String text) {
    }

    public String echo(String text, int n) throws RemoteException {
        return text + n;
    }

    public void touch() throws RemoteException {
        touched++;
    }

    public <T extends Comparable<T>> T max(T a, T b) throws RemoteException {
        return a.compareTo(b) >= 0 ? a : b;
    }
}
