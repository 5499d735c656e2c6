/*
 * Wraps an injector annotation and applies a refmap to every target by running the at handling and
 * then the slice handling, both inherited as default methods.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import com.bawnorton.mixinsquared.adjuster.tools.type.AtAnnotationNode;
import com.bawnorton.mixinsquared.adjuster.tools.type.SliceAnnotationNode;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.ApiStatus;
import org.objectweb.asm.tree.AnnotationNode;

/**
 * An adjustable injector annotation node, such as {@link org.spongepowered.asm.mixin.injection.Inject @Inject}
 * or {@link org.spongepowered.asm.mixin.injection.ModifyArg @ModifyArg}
 */
public class AdjustableInjectorNode extends AdjustableAnnotationNode implements AtAnnotationNode, SliceAnnotationNode {
    public AdjustableInjectorNode(AnnotationNode node) {
        super(node);
    }

    @Override
    @ApiStatus.Internal
    public void applyRefmap(UnaryOperator<String> refmapApplicator) {
        // Both interfaces supply a default applyRefmap, so Java requires this override, which runs
        // each one explicitly.
        AtAnnotationNode.super.applyRefmap(refmapApplicator);
        SliceAnnotationNode.super.applyRefmap(refmapApplicator);
    }
}
