/*
 * Label, value and mtjstat holder whose toString returns only the label, which may be null.
 */
package com.evrira.doyao.skeleton.bean.category;

public class FilterItem {

    public String label;
    public Object value;
    public String mtjstat;

    @Override
    public String toString() {
        return label;
    }

}
