/*
 * Holds a table label, a count and a time value, each boxed and null until set, with plain getters
 * and setters.
 */
package com.pridarix.common.models;

public class CallWaiter {

    private String table;
    private Integer count;
    /**
     * Boxed Long, so reading it into a long before it is set throws NullPointerException.
     */
    private Long time;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
