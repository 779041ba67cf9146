/*
 * Read-only table model that forwards every cell to the PropTab it was given: column 0 holds the
 * key, column 1 the value and column 2 the description, with the row count taken from
 * getCardinality.
 */
package zalvoza.tools;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo de tabela somente leitura com chave, valor e descri&ccedil;&atilde;o
 * das propriedades de uma aba.
 */
class PropModel extends AbstractTableModel {
    private final PropTab propTab;

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return propTab.getCardinality();
    }

    /**
     * Any column outside 0 to 2 gets the text "ERROR", both as a name and as a value.
     */
    public String getColumnName(int col) {
        if(col == 0) return "Propriedade";
        else if(col == 1) return "Valor";
        else if(col == 2) return "Descrição";
        else return "ERROR";
    }

    public Object getValueAt(int row, int col) {
        if(col == 0) 
            return propTab.getKey(row);
        else if(col == 1) 
            return propTab.getValue(row);
        else if(col == 2) 
            return propTab.getDescription(row);
        else return "ERROR";
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public PropModel(PropTab propTab) {
        this.propTab = propTab;
    }
}
