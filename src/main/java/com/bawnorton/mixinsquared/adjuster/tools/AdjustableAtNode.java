/*
 * Wraps an @At so that its target member can be rewritten through a refmap function.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import com.bawnorton.mixinsquared.adjuster.tools.type.RemappableAnnotationNode;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.ApiStatus;
import org.objectweb.asm.tree.AnnotationNode;

/**
 * An adjustable {@link org.spongepowered.asm.mixin.injection.At @At} node
 */
public class AdjustableAtNode extends AdjustableAnnotationNode implements RemappableAnnotationNode {
    public AdjustableAtNode(AnnotationNode node) {
        super(node);
    }

    @Override
    @ApiStatus.Internal
    public void applyRefmap(UnaryOperator<String> refmapApplicator) {
        // The value, such as INVOKE, is kept, and an @At without a target is left untouched.
        this.<String>get("target").ifPresent(target -> set("target", refmapApplicator.apply(target)));
    }
}
