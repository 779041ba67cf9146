/*
 * Checks a serialized project info file for an Integer stored where a Long is expected in the
 * locking area size attribute, and can rewrite it. main validates the arguments and the file, then
 * hands off to processProjectInfo. That method deserializes one object, casts it to
 * CommonProjectInfo and inspects the attribute under the LOCKING_AREA_SIZE key. With --fix, it
 * writes the whole object back to the same file. Failures are reported on standard output and end
 * the process with negative exit codes.
 */
package zalvoza.tools;

import zalvoza.logic.CommonProjectInfo;
import zalvoza.logic.ProjectAttribute;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Identificador de projeto com inteiro no lugar de long no atributo de reserva
 * de área de projetos.
 *
 */
public class IncorrectLockingAreaSizeIdentifier {

    /**
     * Ponto de entrada 1 - CFG de projeto(obrigatório)
     *                    2- Opção de verificação ou correção
     * @param args argumentos de linha de comando.
     */
    public static void main(String[] args) {
        // At least the configuration file path is required.
        if (args.length < 1) {
            String err = "Arquivo de configuração não definido!";
            System.out.println(err + "\n\n");
            printHelp();

            System.exit(-1);
        }
        // Accepts at most two arguments: the file path and an optional option.
        if (args.length > 2) {
            String err = "Número inválido de argumentos.";
            System.out.println(err);
            System.out.println(err + "\n\n");
            printHelp();

            System.exit(-2);
        }
        String firstArg = args[0];
        // A blank path is rejected before any file check is made.
        if (firstArg == null || firstArg.trim().isEmpty()) {
            String err = "Arquivo de configuração nulo ou vazio!";
            System.out.println(err);

            System.exit(-3);
        } else {
            // --help is recognized only as the first argument; it prints the help and returns
            // normally without reading any file.
            if (firstArg.trim().equalsIgnoreCase("--help")) {
                printHelp();
            } else {
                File file = new File(firstArg);
                String absPath = file.getAbsolutePath();

                // The checks run in order (exists, not a directory, readable, non-empty), and each
                // one stops the process with its own code before deserialization is attempted.
                if (!file.exists()) {
                    String err = "Arquivo de configuração não existe: "
                            + absPath;
                    System.out.println(err);

                    System.exit(-4);
                }
                if (file.isDirectory()) {
                    String err = "Arquivo de configuração é diretório: " +
                            absPath;
                    System.out.println(err);

                    System.exit(-5);
                }
                if (!file.canRead()) {
                    String err = "Arquivo de configuração sem permissão (R): "
                            + absPath;
                    System.out.println(err);

                    System.exit(-6);
                }
                if (file.length() <= 0) {
                    String err = "Detectado arquivo de configuração zerado: "
                            + absPath;
                    System.out.println(err);

                    System.exit(-7);
                }
                boolean forceCorrection = false;
                // Only a second argument equal to --fix (trimmed, any case) enables writing; any
                // other value still runs the check without changing the file.
                if (args.length == 2) {
                    String secArg = args[1];
                    if (secArg.trim().equalsIgnoreCase("--fix")) {
                        forceCorrection = true;
                    }
                }
                // StreamCorruptedException is caught before IOException because it is a subclass
                // of it. ClassCastException comes from the cast in processProjectInfo when the
                // file holds another type.
                try {
                    processProjectInfo(file, forceCorrection);
                } catch (StreamCorruptedException e) {
                    String err = "Arquivo não é stream de objeto: " + absPath;
                    System.out.println(err);
                    System.exit(-7);
                } catch (IOException e) {
                    String err = "Falha de E/S: " + e.getMessage();
                    System.out.println(err);
                    System.exit(-8);
                } catch (ClassNotFoundException e) {
                    String msg = e.getMessage();
                    String err = "Classe de info não encontrada: " + msg;
                    System.out.println(err);
                    System.exit(-9);
                } catch (ClassCastException e) {
                    String msg = e.getMessage();
                    String err = "Arquivo não é informativo de projeto: "
                            + absPath;
                    System.out.println(err + " - " + msg);
                    System.exit(-10);
                } catch (Throwable t) {
                    String msg = t.getMessage();
                    String err = "Erro interno: " + msg;
                    System.out.println(err);
                    t.printStackTrace();
                    System.exit(-11);
                }
            }
        }
    }

    /**
     * Imprime ajuda de utilização
     */
    private static void printHelp() {
        System.out.println("\n\nIdentificação de projetos com "
                + "inteiros no lugar de longs no atributo de reserva "
                + "de área de projetos.\n");
        System.out.println("Opções:");
        System.out.println("--fix\tCorrije projeto com problema.");
        System.out.println("--help\tExibe ajuda.");
    }

    /**
     * Processa arquivo de configuração e detecta erro.
     *
     * @param cfgFile CFG do projeto.
     * @param forceCorrection indica se o arquivo deve ser corrigido.
     *
     * @throws IOException falha de E/S ao tentar extrair atributos do projeto.
     * @throws ClassNotFoundException não localiza alguma classe envolvida na
     * deserialização do arquivo
     */
    private static void processProjectInfo(
            File cfgFile,
            boolean forceCorrection)
            throws IOException, ClassNotFoundException {

        FileInputStream inFileStream = new FileInputStream(cfgFile);
        BufferedInputStream inBuffStream =
                new BufferedInputStream(inFileStream);
        DataInputStream inDataStream = new DataInputStream(inBuffStream);
        ObjectInputStream in = new ObjectInputStream(inDataStream);

        Object object = in.readObject();
        // The input is closed right after the single read, before the same file may be reopened
        // for writing below.
        in.close();

        // Class.cast throws ClassCastException when the object is not a CommonProjectInfo; main
        // reports it with exit code -10.
        CommonProjectInfo info =
                CommonProjectInfo.class.cast(object);

        ProjectAttribute prjAttr = ProjectAttribute.LOCKING_AREA_SIZE;
        String prjAttrKey = prjAttr.getAttributeKey();
        Object att = info.getAttribute(prjAttrKey);
        // Only an Integer triggers the report. A Long, a missing attribute (null fails instanceof)
        // or any other type passes silently.
        if (att instanceof Integer) {
            System.err.println("O projeto " + info.name + " do usuário " +
                    info.userId + " tem um Integer no lugar " +
                    "de um Long no atributo LOCKING_AREA_SIZE!!!");
            if (forceCorrection) {
                Integer lockingAreaSizeInt = (Integer) att;
                // Widening keeps the number: for example, Integer 1024 becomes Long 1024L.
                Long lockingAreaSizeLong = lockingAreaSizeInt.longValue();
                info.setAttribute(prjAttrKey, lockingAreaSizeLong);

                // Opening the output stream truncates cfgFile, so from here on the file holds only
                // what writeObject produces.
                FileOutputStream outFileStream = new FileOutputStream(cfgFile);
                BufferedOutputStream outBuffStream =
                        new BufferedOutputStream(outFileStream);
                DataOutputStream outDataStream =
                        new DataOutputStream(outBuffStream);
                ObjectOutputStream out =
                        new ObjectOutputStream(outDataStream);

                // The entire info object is reserialized, not just the corrected attribute.
                out.writeObject(info);

                System.out.println("Arquivo "
                        + cfgFile.getAbsolutePath()
                        + " corrigido.");
                // Closing flushes the buffered streams; until then the bytes may not have reached
                // the file.
                out.close();
            }
        }
    }
}
