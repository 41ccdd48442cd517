package com.zendavel.qsirch.models;

/**
 * A plain holder for indexing progress. The int counters stay 0 and current stays null until they
 * are set.
 */
public class Overview {
    private String current;
    private int done;
    private int indexed;
    private int todo;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getIndexed() {
        return indexed;
    }

    public void setIndexed(int indexed) {
        this.indexed = indexed;
    }

    public int getTodo() {
        return todo;
    }

    public void setTodo(int todo) {
        this.todo = todo;
    }
}
