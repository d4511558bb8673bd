/*
 * Constants for app wall screens: a bundle extra key, two type codes and three placement ids, plus
 * RetentionSource, an annotation kept only in source and discarded at compile time.
 */
package com.galretix.primebox.data.appwall.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppWallTypes {
    public static final String EXTRA_APP_WALL_TYPE = "bundle_app_wall_type";
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;


    @Retention(RetentionPolicy.SOURCE)
    public @interface RetentionSource {
    }

    public interface PlacementIds {
        String ID_1001 = "1001";
        String ID_1002 = "1002";
        String ID_1003 = "1003";
    }

}
