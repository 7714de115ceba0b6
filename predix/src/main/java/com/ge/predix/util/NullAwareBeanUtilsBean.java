package com.ge.predix.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * Copies only the properties whose value in the source bean is not null, so a partial update
 * keeps the destination's other values.
 */
public class NullAwareBeanUtilsBean extends BeanUtilsBean {

    private static final NullAwareBeanUtilsBean INSTANCE = new NullAwareBeanUtilsBean();

    public static NullAwareBeanUtilsBean getInstance() {
        return INSTANCE;
    }

    @Override
    public void copyProperty(Object dest, String name, Object value)
            throws IllegalAccessException, InvocationTargetException {
        if (value != null) {
            super.copyProperty(dest, name, value);
        }
    }
}
