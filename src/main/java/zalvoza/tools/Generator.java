package zalvoza.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Gerador de c&oacute;digo-fonte de classes que implementam a interface
 * remota de um servi&ccedil;o.
 */
public abstract class Generator {
    /**
     * C&oacute;digo gerado.
     */
    private final StringBuffer buffer = new StringBuffer();
    /**
     * Nome completo da interface remota do servi&ccedil;o.
     */
    protected String interfaceName;
    /**
     * Nome completo da classe que implementa o servi&ccedil;o.
     */
    protected String serviceClassName;
    /**
     * Nome completo da classe gerada.
     */
    protected String genClassName;

    /**
     * Obt&eacute;m o pacote de um nome de classe.
     *
     * @param className nome completo da classe.
     * @return o pacote ou null se o nome n&atilde;o tiver pacote.
     */
    protected static String getPackageName(String className) {
        // Splits at the last dot, so "a.b.C" gives "a.b". A name with no dot gives null, and that
        // null would be printed into the package line.
        int i = className.lastIndexOf(".");
        if (i != -1) {
            return className.substring(0, i);
        }
        return null; 
    }

    /**
     * Obt&eacute;m o nome de uma classe sem o pacote.
     *
     * @param className nome completo da classe.
     * @return o nome simples ou null se o nome n&atilde;o tiver pacote.
     */
    protected static String getNoPackagesClassName(String className) {
        // Also splits at the last dot, so "a.b.C" gives "C". A name with no dot gives null rather
        // than the name itself, so every name passed here must be fully qualified.
        int i = className.lastIndexOf(".");
        if (i != -1) {
            return className.substring(i + 1);
        }
        return null; 
    }

    /**
     * Imprime o modo de uso.
     */
    protected static void usage() {
        System.out.println("uso:");
        System.out.println("args[0]: nome da interface remota do serviço");
        System.out.println(" ex.: websintesi.remote.OpenSpiritServiceInterface");
        System.out.println("\nargs[1]: nome da classe que implementa o serviço");
        System.out.println(" ex: websintesi.ssi.ospservice.OpenSpiritService");
    }

    /**
     * Construtor.
     *
     * @param interfaceName nome da interface remota do servi&ccedil;o.
     * @param serviceClassName nome da classe que implementa o servi&ccedil;o.
     * @param suffix sufixo do nome da classe gerada.
     */
    protected Generator(String interfaceName, String serviceClassName, String suffix) {
        this.interfaceName = interfaceName;
        this.serviceClassName = serviceClassName;
        // The generated class keeps the service class's package because the suffix goes on the end
        // of the full name. For example, "p.Svc" + "Proxy" gives "p.SvcProxy", which matches the
        // package line written from serviceClassName.
        genClassName = serviceClassName + suffix;
    }

    /**
     * @return o c&oacute;digo gerado.
     */
    protected StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * Gera o c&oacute;digo da classe.
     *
     * @throws ClassNotFoundException se a interface ou a superclasse n&atilde;o
     * for encontrada.
     */
    protected final void generate() throws ClassNotFoundException {
        String noPackagesClassName = getNoPackagesClassName(genClassName);
        // The interface is loaded before anything is appended. If it is missing,
        // ClassNotFoundException leaves the buffer untouched.
        Class interfaceClass = Class.forName(interfaceName);
        buffer.append("/*\n");
        // The version-control marker is built from three pieces, so this source never holds the
        // contiguous marker and only the generated file does.
        buffer.append(" * $");
        buffer.append("Id:");
        buffer.append("$\n");
        buffer.append(" */\n\n");
        buffer.append("package "); 
        buffer.append(getPackageName(serviceClassName));
        buffer.append(";\n\n");
        // The interface is imported because the implements clause names it by its simple name
        // only.
        buffer.append("import "); 
        buffer.append(interfaceName);
        buffer.append(";\n\n");
        String[] imports = getImports(); 
        // A null array from getImports means no extra imports.
        for (int i = 0; imports != null && i < imports.length; i++) {
            buffer.append("import "); 
            buffer.append(imports[i]);
            buffer.append(";\n");
        }
        buffer.append("\n\n");
        buffer.append("/**\n");
        buffer.append(" * Classe de proxy gerada automaticamente para:\n");
        buffer.append(" * interface do serviço: " + interfaceName + "\n");
        buffer.append(" * @author Example Team\n");
        buffer.append(" */\n");
        buffer.append("public class ");
        buffer.append(noPackagesClassName);
        buffer.append(" extends ");
        // The superclass name is written exactly as returned. It must be fully qualified or
        // covered by getImports, or the generated file will not compile.
        buffer.append(getSuperClassName());
        buffer.append(" implements ");
        buffer.append(getNoPackagesClassName(interfaceName));
        buffer.append(" {\n\n");
        // One of two shapes is produced: a copy of every declared superclass constructor, or a
        // single public no-argument constructor whose throws list comes from
        // getConstructorExceptions.
        if (invokesSuperClassConstructor()) redefineSuperClassConstructors(noPackagesClassName); else {
            String[] excpts = getConstructorExceptions();
            buffer.append("/**\n");
            buffer.append(" * Construtor\n");
            if (excpts != null && excpts.length > 0) {
                for (int e = 0; e < excpts.length; e++) {
                    buffer.append(" * @throws ");
                    buffer.append(excpts[e]);
                    buffer.append(" no caso de erro.\n");
                }
            }
            buffer.append(" */\n");
            buffer.append("public ");
            buffer.append(noPackagesClassName);
            buffer.append("() ");
            String[] constructorExceptions = getConstructorExceptions();
            // The throws clause is emitted only when the list is non-null and non-empty. Names are
            // separated by ", ".
            if (constructorExceptions != null && constructorExceptions.length > 0) {
                buffer.append("throws ");
                for (int j = 0; j < constructorExceptions.length; j++) {
                    if (j > 0) buffer.append(", ");
                    buffer.append(constructorExceptions[j]);
                }
            }
            buffer.append(" {}\n");
        }
        // getMethods returns every public method, including those inherited from super-interfaces,
        // in no guaranteed order. Each one gets an @Override implementation.
        Method[] methods = interfaceClass.getMethods();
        generateMethods(methods);
        buffer.append("}");
    }

    /**
     * Gera uma implementa&ccedil;&atilde;o para cada m&eacute;todo da interface.
     *
     * @param methods m&eacute;todos da interface.
     */
    private void generateMethods(Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            buffer.append("\n");
            buffer.append("/** ");
            buffer.append("\n");
            buffer.append(" * {@inheritDoc} ");
            buffer.append("\n");
            buffer.append(" */ ");
            buffer.append("\n");
            buffer.append("@Override");
            buffer.append("\n");
            buffer.append("public ");
            // A generic method declares its own type variables, with their bounds, before the
            // return type, so the ones used in its signature are in scope.
            TypeVariable[] typeParameters = methods[i].getTypeParameters();
            if (typeParameters.length > 0) {
                buffer.append("<");
                for (int j = 0; j < typeParameters.length; j++) {
                    buffer.append(typeParameters[j].getName());
                    Type[] bounds = typeParameters[j].getBounds();
                    for (int k = 0; k < bounds.length; k++) {
                        if (bounds[k] == Object.class) continue;
                        buffer.append(k == 0 ? " extends " : " & ");
                        buffer.append(bounds[k] instanceof Class ? typeToString((Class)bounds[k]) : bounds[k].toString());
                    }
                    if (j < typeParameters.length - 1) buffer.append(", ");
                }
                buffer.append("> ");
            }
            // A plain Class goes through typeToString so nested and array types read as source.
            // Parameterized types and type variables use Type.toString, which already prints a
            // source-like form.
            Type returnType = methods[i].getGenericReturnType();
            if (returnType instanceof Class) {
                buffer.append(typeToString((Class)returnType));
            } else {
                buffer.append(returnType.toString());
            }
            buffer.append(' ');
            buffer.append(methods[i].getName());
            buffer.append("(");
           Type[] parameters = methods[i].getGenericParameterTypes();
            // Parameters are named param_0, param_1, and so on. The same array is handed to
            // getMethodLines so the generated body can refer to them.
            String[] parameterNames = new String[parameters.length];
            if (parameters != null && parameters.length > 0) {
                for (int j = 0; j < parameters.length; j++) {
                    if (parameters[j] instanceof Class) {
                        buffer.append(typeToString((Class)parameters[j]));
                    } else {
                        buffer.append(parameters[j].toString());
                    }
                    parameterNames[j] = "param_" + j;
                    buffer.append(" " + parameterNames[j]);
                    if (j < parameters.length - 1) buffer.append(", ");
                }
            }
            buffer.append(") ");
            // The interface's checked exceptions are declared only when the subclass asks for it.
            // Otherwise the generated methods have no throws clause.
            if (throwsInterfaceExceptions()) {
                Type[] exceptions = methods[i].getGenericExceptionTypes();
                if (exceptions != null && exceptions.length > 0) {
                    buffer.append("throws ");
                    for (int j = 0; j < exceptions.length; j++) {
                        if (exceptions[j] instanceof Class) {
                            buffer.append(((Class)exceptions[j]).getName());
                        } else {
                            buffer.append(exceptions[j].toString());
                        }
                        if (j < exceptions.length - 1) buffer.append(", ");
                    }
                }
            }
            buffer.append(" {\n");
            // The subclass appends only the body statements. The closing brace is written right
            // after.
            getMethodLines(buffer, methods[i], parameterNames);
            buffer.append("}\n");
        }
    }

    /**
     * Gera um construtor para cada construtor declarado da superclasse,
     * repassando os par&acirc;metros a ele.
     *
     * @param noPackagesClassName nome simples da classe gerada.
     * @throws ClassNotFoundException se a superclasse n&atilde;o for
     * encontrada.
     */
    private void redefineSuperClassConstructors(String noPackagesClassName)  throws ClassNotFoundException {
        // Every declared constructor but a private one, which the subclass cannot call, gets a
        // public counterpart. If none is emitted, Java supplies the default.
        Constructor[] constructors = getSuperClass().getDeclaredConstructors();
        if (constructors == null || constructors.length <= 0) return;
        for (int i = 0; i < constructors.length; i++) {
            if (Modifier.isPrivate(constructors[i].getModifiers())) continue;
            Type[] parameters = constructors[i].getGenericParameterTypes();
            Type[] exceptions = constructors[i].getGenericExceptionTypes();
            buffer.append("/**\n");
            buffer.append(" * Construtor\n");
            if (parameters != null && parameters.length > 0) {
                for (int p = 0; p < parameters.length; p++) {
                    buffer.append(" * @param param_" + p + " geração automática.\n");
                }
                if (exceptions != null && exceptions.length > 0) {
                    for (int e = 0; e < exceptions.length; e++) {
                        buffer.append(" * @throws ");
                        if (exceptions[e] instanceof Class) {
                            buffer.append(((Class)exceptions[e]).getName());
                        } else {
                            buffer.append(exceptions[e].toString());
                        }
                        buffer.append(" no caso de erro.\n");
                    }
                }
            }
            buffer.append(" */\n");
            buffer.append("public ");
            buffer.append(noPackagesClassName);
            buffer.append("(");
            // The names follow the same param_N scheme as the @param lines above, so the
            // documentation and the signature agree.
            String[] parameterNames = new String[parameters.length];
            if (parameters != null && parameters.length > 0) {
                for (int j = 0; j < parameters.length; j++) {
                    if (parameters[j] instanceof Class) {
                        buffer.append(typeToString((Class)parameters[j]));
                    } else {
                        buffer.append(parameters[j].toString());
                    }
                    parameterNames[j] = "param_" + j;
                    buffer.append(" " + parameterNames[j]);
                    if (j < parameters.length - 1) buffer.append(", ");
                }
            }
            buffer.append(") ");
            if (exceptions != null && exceptions.length > 0) {
                buffer.append("throws ");
                for (int j = 0; j < exceptions.length; j++) {
                    if (exceptions[j] instanceof Class) {
                        buffer.append(((Class)exceptions[j]).getName());
                    } else {
                        buffer.append(exceptions[j].toString());
                    }
                    if (j < exceptions.length - 1) buffer.append(", ");
                }
            }
            buffer.append(" {\n");
            // Arguments are forwarded in declaration order. The super call is written first
            // because Java requires it to be the first statement of a constructor, and the
            // subclass lines follow it.
            buffer.append("  super(");
            if (parameters != null && parameters.length > 0) {
                for (int j = 0; j < parameters.length; j++) {
                    buffer.append(parameterNames[j]);
                    if (j < parameters.length - 1) buffer.append(", ");
                }
            }
            buffer.append(");\n");
            getConstructorLines(buffer, parameterNames);
            buffer.append("}\n");
        }
    }

    /**
     * @return true se os construtores da superclasse devem ser redefinidos.
     */
    protected abstract boolean invokesSuperClassConstructor();

    /**
     * @return true se os m&eacute;todos gerados declaram as exce&ccedil;&otilde;es
     * da interface.
     */
    protected abstract boolean throwsInterfaceExceptions();

    /**
     * @return as exce&ccedil;&otilde;es do construtor padr&atilde;o gerado.
     */
    protected String[] getConstructorExceptions() { return null; }

    /**
     * Gera o corpo de um construtor.
     *
     * @param buffer c&oacute;digo gerado.
     * @param parameterNames nomes dos par&acirc;metros do construtor.
     */
    protected abstract void getConstructorLines(StringBuffer buffer, String[] parameterNames);

    /**
     * Gera o corpo de um m&eacute;todo.
     *
     * @param buffer c&oacute;digo gerado.
     * @param method m&eacute;todo da interface.
     * @param parameterNames nomes dos par&acirc;metros do m&eacute;todo.
     */
    protected abstract void getMethodLines(StringBuffer buffer, Method method, String[] parameterNames);

    /**
     * @return a superclasse da classe gerada.
     * @throws ClassNotFoundException se a superclasse n&atilde;o for
     * encontrada.
     */
    protected abstract Class getSuperClass() throws ClassNotFoundException;

    /**
     * @return o nome da superclasse da classe gerada.
     */
    protected abstract String getSuperClassName();

    /**
     * @return os imports adicionais da classe gerada.
     */
    protected abstract String[] getImports();

    /**
     * Grava o c&oacute;digo no arquivo correspondente ao nome da classe gerada.
     *
     * @param code c&oacute;digo gerado.
     */
    protected void flushToFile(StringBuffer code) {
        // The path is relative to the working directory. For example, "p.SvcProxy" becomes
        // "p/SvcProxy.java" on Unix. Parent directories are not created, so a missing package
        // directory ends in an IOException and exit status 1.
        String sep = File.separator;
        String[] pathParts = genClassName.split("\\.");
        StringBuffer sb = new StringBuffer(pathParts[0]);
        for (int i = 1; i < pathParts.length; ++i) {
            sb.append(sep);
            sb.append(pathParts[i]);
        }
        sb.append(".java");
        String path = sb.toString();
        try {
            // The file is written as ISO-8859-1. The accented Portuguese text in the generated
            // comments fits that charset.
            Charset cs = Charset.forName("ISO-8859-1");
            CharsetEncoder encoder = cs.newEncoder();
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), encoder)));
            out.print(code.toString());
            // PrintWriter never throws on write failures, so checkError is the only way they are
            // reported. After such an error the file is still closed and the program continues.
            if(out.checkError()) 
                System.err.println("Erro gravando arquivo "+path);	
            out.close();
        } catch (IOException ie) { 
            System.err.println("Erro criando arquivo: "+path+" - "+ie.getMessage());
            ie.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Converte um tipo em seu nome no c&oacute;digo-fonte.
     *
     * @param type tipo.
     *
     * @return o nome do tipo, com "[]" para arrays e "." no lugar de "$".
     */
    private final String typeToString(Class type) {
        if(type == null) {
            throw new IllegalArgumentException("type == null");
        }
        String s = "";
        // Non-array types use getName with '$' replaced by '.'. For example, "java.util.Map$Entry"
        // becomes "java.util.Map.Entry", and primitives come out as "int" and so on.
        if(!type.isArray()) {
            s = type.getName();
            return s.replace('$', '.');
        }
        // getName on an array would give a descriptor such as "[[I", so the component type is
        // unwrapped instead, adding one "[]" per level. For example, int[][] gives "int" + "[][]".
        while(type != null && type.isArray()) {
            type = type.getComponentType();
            s = s + "[]";
        }
        s = type.getName() + s;
        return s.replace('$', '.');
    }
}
