/*
 * Supplies the proxy-specific hooks to the Generator base class. The generated class takes the
 * service class as its superclass, its constructor adds no lines, and each method body forwards to
 * the same method on super. main builds one generator from the two names, runs generate and writes
 * the resulting buffer to a file.
 */
package zalvoza.tools;

import java.lang.reflect.Method;

/**
 * Gerador da classe de proxy de um servi&ccedil;o: estende a classe do
 * servi&ccedil;o, implementa a interface remota e repassa cada chamada ao
 * servi&ccedil;o.
 */
public class ProxyGenerator extends Generator {

    /**
     * @param interfaceName nome da interface remota do servi&ccedil;o.
     * @param serviceClassName nome da classe que implementa o servi&ccedil;o.
     */
    public ProxyGenerator(String interfaceName, String serviceClassName) {
        super(interfaceName, serviceClassName, "Proxy");
    }

    protected boolean invokesSuperClassConstructor() {
        return true;
    }

    protected boolean throwsInterfaceExceptions() {
        return true;
    }

    protected void getConstructorLines(StringBuffer buffer, String[] parameterNames) {
    }

    /**
     * Repassa a chamada ao m&eacute;todo do servi&ccedil;o.
     */
    protected void getMethodLines(StringBuffer buffer, Method method, String[] parameterNames) {
        // Example: for echo returning String with parameter names {p0, p1}, this appends two
        // spaces, then "return super.echo(p0, p1);" and a newline. For touch, with no parameters,
        // it appends "super.touch();".
        buffer.append("  ");
        // Only void.class skips the return keyword; primitive returns such as int still get one.
        if (method.getReturnType() != void.class) {
            buffer.append("return ");
        }
        buffer.append("super.");
        buffer.append(method.getName());
        buffer.append("(");
        for (int i = 0; i < parameterNames.length; i++) {
            // The separator goes before every name except the first, so an empty array yields
            // "super.name()".
            if (i > 0) buffer.append(", ");
            buffer.append(parameterNames[i]);
        }
        buffer.append(");\n");
    }

    protected Class getSuperClass() throws ClassNotFoundException {
        return Class.forName(serviceClassName);
    }

    protected String getSuperClassName() {
        return serviceClassName;
    }

    protected String[] getImports() {
        return null;
    }

    /**
     * Ponto de entrada: args[0] interface remota, args[1] classe do
     * servi&ccedil;o. Grava o proxy em &lt;pacote&gt;/&lt;Servi&ccedil;o&gt;Proxy.java.
     */
    public static void main(String[] args) {
        // Any argument count other than two calls usage and stops before a generator is built.
        if (args.length != 2) {
            usage();
            return;
        }
        ProxyGenerator generator = new ProxyGenerator(args[0], args[1]);
        try {
            generator.generate();
        } catch (ClassNotFoundException e) {
            // When generate throws ClassNotFoundException the process ends with status 1, and
            // flushToFile is never reached. ProxyGeneratorTest checks for this code.
            System.err.println("Classe não encontrada: " + e.getMessage());
            System.exit(1);
        }
        // The path is relative to the working directory. ProxyGeneratorTest creates the package
        // folders before the run.
        generator.flushToFile(generator.getBuffer());
    }
}
