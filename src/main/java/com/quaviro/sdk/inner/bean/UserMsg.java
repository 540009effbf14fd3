/*
 * Forms a tree of named counts: each node holds a name, an int count and an optional list of child
 * nodes of the same type. toString prints the children through the list's own toString, which in
 * turn calls each child's toString, so the whole tree comes out in one nested string.
 */
package com.quaviro.sdk.inner.bean;

import java.util.List;

public class UserMsg {
    private String name;
    private int count;
    /**
     * May be null or empty for a leaf; toString then prints childs=null or childs=[].
     */
    private List<UserMsg> childs;

    public List<UserMsg> getChilds() {
        return childs;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the list as given, so later changes to that list show up in this node.
     */
    public void setChilds(List<UserMsg> childs) {
        this.childs = childs;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "UserMsg{" +
                "name='" + name + '\'' +
                ", count=" + count +
                ", childs=" + childs +
                '}';
    }
}
