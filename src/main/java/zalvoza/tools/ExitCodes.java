package zalvoza.tools;

/**
 * Códigos semânticos para a saída do serviço.
 */
enum ExitCodes {
  // erros
  IO_ERROR(-5),
  /**
   * Negative codes reach a POSIX shell modulo 256, so -4 is seen as 252.
   */
  PORT_NOT_INT(-4),
  PORT_SPEC_MISSING(-3, "Erro: o arquivo de propriedades nao especifica Server.registryPort"),
  PROPS_FILE_ERROR(-2),
  PROPS_FILE_MISSING(-1, "Erro: Arquivo de propriedades nao fornecido."),

  // não achou serviço do ZalvoZa: pode subir outro...
  PORT_AVAILABLE(0),

  // achou um servidor de algum tipo
  UNKNOWN_SERVER(1, "Erro: porta ocupada por aplicacao desconhecida"),

  // achou um servidor de ZALVOZA
  ZALVOZA_SERVER(2);

  /**
   * Codes built by this constructor have an empty message.
   */
  ExitCodes(int exitCode) {
    this.exitCode = exitCode;
    this.msg = "";
  }

  ExitCodes(int exitCode, String msg) {
    this(exitCode);
    this.msg = msg;
  }

  final int exitCode;

  String msg;
}
