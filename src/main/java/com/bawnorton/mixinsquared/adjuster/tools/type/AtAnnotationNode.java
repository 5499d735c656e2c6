package com.bawnorton.mixinsquared.adjuster.tools.type;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAtNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.ApiStatus;
import org.objectweb.asm.tree.AnnotationNode;

/**
 * An annotation mapper that handles {@link org.spongepowered.asm.mixin.injection.At At} nodes
 */
public interface AtAnnotationNode extends RemappableAnnotationNode {
    /**
     * @return the first <code>at</code> in this annotation<br>
     * If there is no first <code>at</code>, return <code>null</code>
     */
    default AdjustableAtNode getAt() {
        // Returns null when the annotation has no at.
        List<AdjustableAtNode> ats = getAts();
        return ats.isEmpty() ? null : ats.get(0);
    }

    /**
     * Set the first <code>at</code> in this annotation to the given at
     */
    default void setAt(AdjustableAtNode at) {
        // getAts builds a new list on each call, so edits only take effect through setAts. When
        // the list is empty, the given at is appended.
        List<AdjustableAtNode> ats = getAts();
        if (ats.isEmpty()) {
            ats.add(at);
        } else {
            ats.set(0, at);
        }
        setAts(ats);
    }

    /**
     * Modify the first <code>at</code> in this annotation
     *
     * @param at the first <code>at</code> modifier
     * @return the current instance
     */
    default AtAnnotationNode withAt(UnaryOperator<AdjustableAtNode> at) {
        // The operator receives null when no at exists, and its result becomes the first at.
        setAt(at.apply(getAt()));
        return this;
    }

    /**
     * @return all <code>at</code>s in this annotation
     */
    default List<AdjustableAtNode> getAts() {
        List<AdjustableAtNode> ats = new ArrayList<>();
        for (AnnotationNode node : AnnotationTargetValues.get(this, "at")) {
            // Each wrapper gets this annotation's remapper so later remapping matches the owner.
            AdjustableAtNode at = new AdjustableAtNode(node);
            at.setRemapper(getRemapper());
            ats.add(at);
        }
        return ats;
    }

    /**
     * Set the ats to the given list
     */
    default void setAts(List<AdjustableAtNode> ats) {
        AnnotationTargetValues.set(this, "at", ats);
    }

    /**
     * Modify all the <code>at</code>s in this annotation
     *
     * @param ats all <code>at</code> modifier
     * @return the current instance
     */
    default AtAnnotationNode withAts(UnaryOperator<List<AdjustableAtNode>> ats) {
        setAts(ats.apply(getAts()));
        return this;
    }

    @Override
    @ApiStatus.Internal
    default void applyRefmap(UnaryOperator<String> refmapApplicator) {
        // Refmaps every at and then writes the whole list back, because the list holds new
        // wrappers.
        withAts(ats -> {
            for (AdjustableAtNode at : ats) {
                at.applyRefmap(refmapApplicator);
            }
            return ats;
        });
    }
}
