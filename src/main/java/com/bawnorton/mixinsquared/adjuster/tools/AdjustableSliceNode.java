/*
 * Wraps a @Slice so that callers can edit its from and to bounds as AdjustableAtNode values. Each
 * with call reads the bound, or builds a default @At when it is absent. It passes a wrapper to the
 * caller's function and stores the result back, so calls chain and always leave the member set.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import java.util.function.UnaryOperator;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * An adjustable {@link org.spongepowered.asm.mixin.injection.Slice @Slice} node
 */
public class AdjustableSliceNode extends AdjustableAnnotationNode {
    public AdjustableSliceNode(AnnotationNode node) {
        super(node);
    }

    /**
     * @return a <code>@Slice</code> with no member set
     */
    public static AdjustableSliceNode defaultNode() {
        // The fresh @Slice has a null values list until a member is set.
        return new AdjustableSliceNode(new AnnotationNode(Type.getDescriptor(Slice.class)));
    }

    /**
     * Modify the <code>from</code> of this slice, <code>@At("HEAD")</code> when unset
     *
     * @param from the <code>from</code> modifier
     * @return the current instance
     */
    public AdjustableSliceNode withFrom(UnaryOperator<AdjustableAtNode> from) {
        return withBound("from", "HEAD", from);
    }

    /**
     * Modify the <code>to</code> of this slice, <code>@At("TAIL")</code> when unset
     *
     * @param to the <code>to</code> modifier
     * @return the current instance
     */
    public AdjustableSliceNode withTo(UnaryOperator<AdjustableAtNode> to) {
        return withBound("to", "TAIL", to);
    }

    private AdjustableSliceNode withBound(String key, String defaultValue, UnaryOperator<AdjustableAtNode> bound) {
        // A present bound is the nested AnnotationNode as ASM reads it; when absent, a new @At
        // holding only the default value is built, so withTo on an empty slice yields @At("TAIL").
        AnnotationNode node = this.<AnnotationNode>get(key).orElseGet(() -> {
            AnnotationNode at = new AnnotationNode(Type.getDescriptor(At.class));
            at.visit("value", defaultValue);
            return at;
        });
        set(key, bound.apply(new AdjustableAtNode(node)));
        return this;
    }
}
