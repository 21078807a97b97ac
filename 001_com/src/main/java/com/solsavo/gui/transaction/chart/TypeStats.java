/*
 * Holds one content type's name, byte total and count. TypeRow turns these into a bar, and
 * TypeTotalComparator orders them by total.
 */
package com.solsavo.gui.transaction.chart;

final class TypeStats {
    
	public long total;

    public String name;

    public int count;

    private ChartTypeTableModel typeModel;

    TypeStats(ChartTypeTableModel typeModel, String name) {
        
        this.typeModel = typeModel;
        this.name = name;
    }

}
