/*
 * Lists project attributes, each tied to the string key passed to getAttribute and setAttribute of
 * CommonProjectInfo.
 */
package zalvoza.logic;

/**
 * Atributos de projeto, cada um com a chave sob a qual fica guardado em
 * {@link CommonProjectInfo}.
 */
public enum ProjectAttribute {
    /**
     * Tamanho da reserva de &aacute;rea de projetos (Long).
     */
    LOCKING_AREA_SIZE("LOCKING_AREA_SIZE");

    /**
     * For LOCKING_AREA_SIZE the key equals the constant's name.
     */
    private final String attributeKey;

    ProjectAttribute(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    /**
     * @return a chave do atributo.
     */
    public String getAttributeKey() {
        return attributeKey;
    }
}
