/*
 * Holds one shared raw List in an eagerly created singleton. The setter replaces the reference,
 * and the getter returns that same list, so every caller works on one object.
 */
package com.bribemex.qzfederation.util;

import java.util.ArrayList;
import java.util.List;

public class ColumnDataUtil {

    private static ColumnDataUtil mInstance = new ColumnDataUtil();
    private List columnDataList = new ArrayList();

    public static ColumnDataUtil getInstance() {
        return mInstance;
    }

    public void setColumnDataList(List columnDataList){
        this.columnDataList = columnDataList;
    }

    public List getColumnDataList(){
        return columnDataList;
    }
}
