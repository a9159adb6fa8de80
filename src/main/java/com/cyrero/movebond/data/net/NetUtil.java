package com.cyrero.movebond.data.net;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers of the net layer: copying fields between entities and ui entities, and filling URL
 * templates.
 */
public class NetUtil {

    /**
     * Copies every field of src into the field of the same name in dst, the fields of the
     * superclasses included (error_id lives in the base classes). A null field of src leaves the
     * field of dst as it was, so a reply copied into the sent entity merges into it. Fields of
     * another type in dst are skipped.
     */
    public static void copyPriperties(Object src, Object dst) {
        Set<String> copied = new HashSet<String>();
        for (Class<?> srcClass = src.getClass(); srcClass != null && srcClass != Object.class;
             srcClass = srcClass.getSuperclass()) {
            for (Field srcField : srcClass.getDeclaredFields()) {
                if (Modifier.isStatic(srcField.getModifiers()) || !copied.add(srcField.getName())) {
                    continue;
                }
                Field dstField = findField(dst.getClass(), srcField.getName());
                if (dstField == null || Modifier.isFinal(dstField.getModifiers())) {
                    continue;
                }
                // A list of entities must not land in a list of ui entities.
                if (dstField.getGenericType() instanceof ParameterizedType
                        && !dstField.getGenericType().equals(srcField.getGenericType())) {
                    continue;
                }
                try {
                    srcField.setAccessible(true);
                    Object value = srcField.get(src);
                    if (value != null) {
                        dstField.setAccessible(true);
                        dstField.set(dst, value);
                    }
                } catch (IllegalArgumentException e) {
                    // same name, other type: not copied
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Fills the template: {$n} takes the n-th param, and a placeholder without a param is dropped.
     * A relative template is put under {@link ApiConnection#API_BASE_URL}, so the result is a full
     * URL. For example "device/{$1}" with "42" gives API_BASE_URL + "device/42".
     */
    public static String insertParamsIntoURL(String urlTemplate, String... params) {
        String url = urlTemplate;
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                url = url.replace("{$" + (i + 1) + "}", params[i] == null ? "" : params[i]);
            }
        }
        url = url.replaceAll("\\{\\$\\d+\\}", "");
        if (!url.contains("://")) {
            url = ApiConnection.API_BASE_URL + url;
        }
        return url;
    }
}
