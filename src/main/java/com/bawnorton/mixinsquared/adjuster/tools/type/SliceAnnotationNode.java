package com.bawnorton.mixinsquared.adjuster.tools.type;

import com.bawnorton.mixinsquared.adjuster.tools.AdjustableSliceNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.ApiStatus;
import org.objectweb.asm.tree.AnnotationNode;

/**
 * An annotation mapper that handles {@link org.spongepowered.asm.mixin.injection.Slice @Slice} nodes
 */
public interface SliceAnnotationNode extends RemappableAnnotationNode {
    /**
     * @return the first <code>@Slice</code> in this annotation<br>
     * If there is no first <code>@Slice</code>, return a default slice node
     */
    default AdjustableSliceNode getSlice() {
        List<AdjustableSliceNode> slices = getSlices();
        // Unlike getAt, this never returns null, and a default node stands in when no slice
        // exists.
        return slices.isEmpty() ? AdjustableSliceNode.defaultNode() : slices.get(0);
    }

    /**
     * Set the first <code>@Slice</code> in this annotation to the given slice
     */
    default void setSlice(AdjustableSliceNode slice) {
        // getSlices returns new wrappers, so changes only persist through setSlices. When the list
        // is empty, the given slice is appended.
        List<AdjustableSliceNode> slices = getSlices();
        if (slices.isEmpty()) {
            slices.add(slice);
        } else {
            slices.set(0, slice);
        }
        setSlices(slices);
    }

    /**
     * Modify the first <code>@Slice</code> in this annotation
     *
     * @param slice the first <code>@Slice</code> modifier
     * @return the current instance
     */
    default SliceAnnotationNode withSlice(UnaryOperator<AdjustableSliceNode> slice) {
        // Without an existing slice, the operator gets the default node, and whatever it returns
        // is stored as the only slice.
        setSlice(slice.apply(getSlice()));
        return this;
    }

    /**
     * @return all <code>@Slice</code>s in this annotation
     */
    default List<AdjustableSliceNode> getSlices() {
        List<AdjustableSliceNode> slices = new ArrayList<>();
        for (AnnotationNode node : AnnotationTargetValues.get(this, "slice")) {
            AdjustableSliceNode slice = new AdjustableSliceNode(node);
            // Both bounds get this annotation's remapper, just as at entries do in getAts.
            slice.withFrom(from -> {
                from.setRemapper(getRemapper());
                return from;
            }).withTo(to -> {
                to.setRemapper(getRemapper());
                return to;
            });
            slices.add(slice);
        }
        return slices;
    }

    /**
     * Set the slices to the given list
     */
    default void setSlices(List<AdjustableSliceNode> slices) {
        AnnotationTargetValues.set(this, "slice", slices);
    }

    /**
     * Modify all the <code>@Slice</code>s in this annotation
     *
     * @param slices all <code>@Slice</code> modifier
     * @return the current instance
     */
    default SliceAnnotationNode withSlices(UnaryOperator<List<AdjustableSliceNode>> slices) {
        setSlices(slices.apply(getSlices()));
        return this;
    }

    @Override
    @ApiStatus.Internal
    default void applyRefmap(UnaryOperator<String> refmapApplicator) {
        withSlices(slices -> {
            for (AdjustableSliceNode slice : slices) {
                // The from and to bounds are each refmapped before the list is written back in a
                // single set.
                slice.withFrom(from -> {
                    from.applyRefmap(refmapApplicator);
                    return from;
                }).withTo(to -> {
                    to.applyRefmap(refmapApplicator);
                    return to;
                });
            }
            return slices;
        });
    }
}
