/*
 * A Context whose type is always CURRENT, which Context.getTime maps to a fixed constant instead
 * of a stored time. toString shows none of the inherited fields.
 */
package com.seldania.sanscreen.server.interfaces.data;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
public class CurrentContext extends Context implements Serializable {
    private static final long serialVersionUID = 1L;

    public CurrentContext(long id, Date createTime, String userId) {
        super(id, createTime, ContextType.CURRENT, userId);
    }

    private CurrentContext() {
    }

    @Override
    public String toString() {
        return "CurrentContext{}";
    }
}
