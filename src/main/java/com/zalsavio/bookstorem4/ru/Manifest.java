/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.zalsavio.bookstorem4.ru;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.zalsavio.bookstorem4.ru.permission.C2D_MESSAGE";
    };
}
