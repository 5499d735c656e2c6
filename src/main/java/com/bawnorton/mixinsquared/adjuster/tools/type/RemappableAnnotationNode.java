package com.bawnorton.mixinsquared.adjuster.tools.type;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.ApiStatus;
import org.spongepowered.asm.mixin.extensibility.IRemapper;

/**
 * An annotation mapper whose targets can be remapped
 */
public interface RemappableAnnotationNode extends MutableAnnotationNode {
    /**
     * @return the remapper of this annotation
     */
    IRemapper getRemapper();

    /**
     * Apply the given refmap to the targets in this annotation
     */
    @ApiStatus.Internal
    void applyRefmap(UnaryOperator<String> refmapApplicator);
}
