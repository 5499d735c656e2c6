/*
 * Wraps an ASM annotation in a node whose flat name/value list is a shallow copy, so members can
 * be read and replaced by name. A remapper travels with it and is copied over when the source is
 * itself adjustable. Lookup, reading and writing all go through indexOf.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import com.bawnorton.mixinsquared.adjuster.tools.type.MutableAnnotationNode;

import java.util.ArrayList;
import java.util.Optional;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.mixin.extensibility.IRemapper;

/**
 * A copy of an annotation node whose members can be adjusted
 */
public class AdjustableAnnotationNode extends AnnotationNode implements MutableAnnotationNode {
    /**
     * Null until setRemapper is called or it is copied from an adjustable source.
     */
    private IRemapper remapper;

    public AdjustableAnnotationNode(AnnotationNode node) {
        super(Opcodes.ASM9, node.desc);
        // Changes to the copy only reach the given node when the copy is written back.
        this.values = node.values == null ? null : new ArrayList<>(node.values);
        if (node instanceof AdjustableAnnotationNode) {
            this.remapper = ((AdjustableAnnotationNode) node).remapper;
        }
    }

    /**
     * @return the remapper of this annotation
     */
    public IRemapper getRemapper() {
        return remapper;
    }

    public void setRemapper(IRemapper remapper) {
        this.remapper = remapper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> get(String key) {
        int index = indexOf(key);
        // The cast is unchecked, so a wrong T fails only where the caller uses the value; a member
        // stored as null also gives empty.
        return index < 0 ? Optional.empty() : Optional.ofNullable((T) values.get(index));
    }

    @Override
    public void set(String key, Object value) {
        int index = indexOf(key);
        // An absent member is appended as a name and value pair through visit, while an existing
        // one is replaced in place and keeps its position.
        if (index < 0) {
            visit(key, value);
        } else {
            values.set(index, value);
        }
    }

    private int indexOf(String key) {
        // values holds name, value pairs, so the index is that of the value
        for (int i = 0; values != null && i < values.size(); i += 2) {
            if (key.equals(values.get(i))) {
                return i + 1;
            }
        }
        return -1;
    }
}
