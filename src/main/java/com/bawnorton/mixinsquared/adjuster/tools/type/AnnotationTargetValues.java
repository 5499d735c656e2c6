/*
 * Reads and writes a nested-annotation member of a MutableAnnotationNode, which may be stored as a
 * single AnnotationNode, an AnnotationNode array or a List. get always hands back a new mutable
 * list, whatever the stored shape. set picks the shape to write from the value already stored, and
 * asks the annotation class itself when nothing is stored yet.
 */
package com.bawnorton.mixinsquared.adjuster.tools.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;

@SuppressWarnings("unchecked")
final class AnnotationTargetValues {
    private AnnotationTargetValues() {
    }

    static List<AnnotationNode> get(MutableAnnotationNode owner, String key) {
        Object value = owner.get(key).orElse(null);
        // An absent member gives an empty list, so callers can add to it.
        if (value == null) {
            return new ArrayList<>();
        }

        if (value instanceof AnnotationNode) {
            List<AnnotationNode> nodes = new ArrayList<>(1);
            nodes.add((AnnotationNode) value);
            return nodes;
        }

        if (value instanceof AnnotationNode[]) {
            return new ArrayList<>(Arrays.asList((AnnotationNode[]) value));
        }

        if (value instanceof List) {
            List<AnnotationNode> nodes = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                nodes.add((AnnotationNode) element);
            }
            return nodes;
        }

        throw new IllegalStateException("Unexpected value for annotation member " + key + ": " + value.getClass());
    }

    static void set(MutableAnnotationNode owner, String key, List<? extends AnnotationNode> nodes) {
        Object oldValue = owner.get(key).orElse(null);
        // A stored value that was a single AnnotationNode stays single: one node is written bare,
        // while two nodes become a list.
        boolean isArray = oldValue instanceof List
                || oldValue instanceof AnnotationNode[]
                || (oldValue == null && hasArrayMember(owner, key));
        owner.set(key, !isArray && nodes.size() == 1
                ? nodes.get(0)
                : new ArrayList<>(nodes));
    }

    private static boolean hasArrayMember(MutableAnnotationNode owner, String key) {
        if (!(owner instanceof AnnotationNode)) {
            return false;
        }

        String className = Type.getType(((AnnotationNode) owner).desc).getClassName();
        try {
            // Passing false loads the class without initializing it, and a missing class or member
            // means "not an array".
            Class<?> annotationType = Class.forName(className, false, AnnotationTargetValues.class.getClassLoader());
            return annotationType.getMethod(key).getReturnType().isArray();
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return false;
        }
    }
}
