/*
 * Carries a project's name, owning user and keyed attribute map as one Serializable object, so the
 * whole set is written and read back with a single writeObject and readObject.
 */
package zalvoza.logic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Informa&ccedil;&otilde;es de um projeto, gravadas serializadas no seu
 * arquivo CFG.
 */
public class CommonProjectInfo implements Serializable {
    /**
     * Nome do projeto.
     */
    public String name;
    /**
     * Usu&aacute;rio dono do projeto.
     */
    public String userId;
    /**
     * Atributos do projeto.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * @param key chave do atributo.
     * @return o valor do atributo ou null se n&atilde;o houver.
     */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * @param key chave do atributo.
     * @param value valor do atributo.
     */
    public void setAttribute(String key, Object value) {
        // A second put under the same key replaces the first value. Values keep their runtime
        // type, so an Integer stays an Integer. Each value must itself be Serializable, or writing
        // the project fails.
        attributes.put(key, value);
    }
}
