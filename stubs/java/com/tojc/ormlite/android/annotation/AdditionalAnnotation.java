// Stand-in for the annotations of Android-OrmLiteContentProvider (not served): annotations only.
package com.tojc.ormlite.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class AdditionalAnnotation {

    /**
     * The content URI of an entity's table: content://authority/path.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultContentUri {
        String authority() default "";

        String path() default "";
    }

    /**
     * The MIME type of an entity's table: vnd.android.cursor.dir/vnd.name.type.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface DefaultContentMimeTypeVnd {
        String name() default "";

        String type() default "";
    }

    /**
     * The field a table is sorted by when a query gives no order.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface DefaultSortOrder {
    }
}
