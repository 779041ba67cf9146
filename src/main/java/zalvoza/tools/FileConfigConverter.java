package zalvoza.tools;

import java.io.File;

/**
 * Transforma nomes de arquivos .zalvoza e .zalvoza_description para o
 * formato atual, prefixando-os com ".". Para isso, exige o caminho para um
 * diretório, que será percorrido recursivamente.
 */
public class FileConfigConverter {
	

	private static boolean TEST_MODE = false;	// modo -t: omite operação que realizaria MV no arquivo (irá simular apenas) 
	private static boolean VERBOSE_MODE = false; // modo -v: imprime mensagens de debug
	
	private static void verbose(String msg) {
		if (VERBOSE_MODE) {
			System.out.println(msg);
		}
	}
	
	public static void main(String[] args) {
    String dirPath = null;

    // Flags may appear anywhere. Every other argument is taken as the directory, and the last one
    // wins.
    for (String arg : args) {
      if (arg.equals("-t")) {
        TEST_MODE = true;
      } else if (arg.equals("-v")) {
        VERBOSE_MODE = true;
      } else {
        dirPath = arg; 
      }
    }
		
		if (dirPath == null) {
			System.out.println("Não foi especificado um diretório!\n\n");
			System.out.println("Uso: java zalvoza.server.services.projectservice.TmpConverter [-t] [-v] <diretório>");
			System.out.println("   -t -> modo de testes (não faz \"renames\") ");
			System.out.println("   -v -> modo verbose");
			return;
		}
		
		substitutePath(dirPath);
	}
	
	private static void substitutePath(String dirPath) {
		System.out.println("# Analisando diretório ["+dirPath+"]...");
		File file = new File(dirPath);

		if (!file.exists()) {
			System.out.println("   [ERRO] Diretório ["+file+"] não existe");
			return;
		}
		
		if (!file.isDirectory()) {
			System.out.println("   [ERRO] ["+file+"] não é diretório");
			return;
		}
		
		substituteFile(file);
	}
	
	private static void substituteFile(File file) {
		// File.exists follows links, so a dangling link is skipped here.
		if (!file.exists())
			return;
		
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles() retorna null se o diretório não puder ser lido
			if (children != null) {
				for (File f : children) {
					substituteFile(f);
				}
			}
			return ;
		}

		/* 
		 * Verifica se é um arquivo .zalvoza e se começa com ".". Exemplo:
		 * 
		 * .file1.zalvoza -- NÃO	deve se converter!
		 * file2.zalvoza -- ok
		 * XXX.zalvoza_description -- ok
		 * ...
		 * 
		 * NÃO deve tratar arquivos que no novo esquema já deveriam começar com "."
		 */
		String fileName = file.getName();
		
		// The two checks differ only in the leading dot, so at most one matches, and other names
		// are left alone. A file named just .zalvoza counts as new format.
		if (looksNewFormat(fileName)) {
			String path = file.getAbsolutePath();
			String msg = "   [NÃO MEXI] Arquivo já aparenta novo formato: "+path;
			verbose(msg);
			 
		} else if (looksOldFormat(fileName)) {
			// For example, file2.zalvoza becomes .file2.zalvoza in the same directory.
			String newFileName = "."+fileName;
			File newFile = new File(file.getParent(), newFileName); // farei o "rename"
			// An existing target is only reported here. Whether renameTo then replaces it depends
			// on the platform.
			if (newFile.exists()) {
				String path = newFile.getAbsolutePath();
				String msg = "   [SOBREESCREVI] Arquivo já existente: "+path;
				verbose(msg);
			}
			
			// With -t the same names are computed and logged, but nothing is renamed.
			if (!TEST_MODE) {
				boolean moved = file.renameTo(newFile);
				String pth1 = file.getAbsolutePath();
				String pth2 = newFile.getAbsolutePath();
				if (!moved) {
					System.out.println("   [ERRO] Não foi possível renomear "+pth1+" -> "+pth2);
					return;
				}
				String msg  = " **[MV] ==> "+pth1+" -> "+pth2;
				verbose(msg);
			} else {
				String pth1 = file.getAbsolutePath();
				String pth2 = newFile.getAbsolutePath();
				String msg  = "   [SIMULAÇÃO-MV] "+pth1+" ==> "+pth2;
				verbose(msg);
			}
		}
	}	
	
	private static boolean looksOldFormat(String fileName) {
		// Both suffixes are tested because x.zalvoza_description does not end with .zalvoza.
		boolean zalvozaSuffix = fileName.endsWith(".zalvoza");
		boolean descriptionSuffix = fileName.endsWith(".zalvoza_description");
		boolean startsWithDot = fileName.startsWith(".");
		if (!startsWithDot && (zalvozaSuffix || descriptionSuffix)) {
			return true;
		}
		return false;
	}
	
	private static boolean looksNewFormat(String fileName) {
		boolean zalvozaSuffix = fileName.endsWith(".zalvoza");
		boolean descriptionSuffix = fileName.endsWith(".zalvoza_description");
		boolean startsWithDot = fileName.startsWith(".");
		if (startsWithDot && (zalvozaSuffix || descriptionSuffix)) {
			return true;
		}
		return false;
	}
	
}
