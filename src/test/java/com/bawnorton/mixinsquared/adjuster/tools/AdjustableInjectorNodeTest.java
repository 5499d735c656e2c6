/*
 * Tests AdjustableInjectorNode on annotations that ASM reads from the compiled Fixture class. It
 * covers reading ats and slices, editing them while keeping each member's single or list shape,
 * applying a refmap, and handling array and invalid at values. Each injector call rereads the
 * class, so every check starts from unmodified annotations.
 */
package com.bawnorton.mixinsquared.adjuster.tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IRemapper;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.obfuscation.RemapperChain;

import static org.junit.jupiter.api.Assertions.*;

class AdjustableInjectorNodeTest {
    /**
     * Only compared by identity, to check that nested at and slice nodes carry the injector's
     * remapper.
     */
    private static final IRemapper REMAPPER = new RemapperChain();

    static class Fixture {
        @Inject(method = "tick", at = {@At(value = "INVOKE", target = "La;b()V"), @At(value = "INVOKE", target = "La;c()V")},
                slice = @Slice(from = @At(value = "INVOKE", target = "La;d()V"), to = @At(value = "INVOKE", target = "La;e()V")))
        void inject() {
        }

        @ModifyArg(method = "tick", at = @At(value = "INVOKE", target = "La;f(I)V"))
        int modifyArg(int x) {
            return x;
        }

        @ModifyConstant(method = "tick")
        int modifyConstant(int x) {
            return x;
        }
    }

    private static AdjustableInjectorNode injector(String method) throws IOException {
        ClassNode classNode = new ClassNode();
        new ClassReader(Fixture.class.getName()).accept(classNode, 0);
        for (MethodNode node : classNode.methods) {
            if (node.name.equals(method)) {
                // Takes the first visible annotation, which is the only one on each fixture
                // method.
                AdjustableInjectorNode injector = new AdjustableInjectorNode(node.visibleAnnotations.get(0));
                injector.setRemapper(REMAPPER);
                return injector;
            }
        }
        // A name matching no fixture method fails here.
        throw new IllegalArgumentException(method);
    }

    private static List<AdjustableAtNode> bounds(AdjustableSliceNode slice) {
        List<AdjustableAtNode> bounds = new ArrayList<>();
        // Returns each bound unchanged, so withBound stores it back as it was.
        UnaryOperator<AdjustableAtNode> add = at -> {
            bounds.add(at);
            return at;
        };
        // Collects from, then to, including the defaults that withBound creates when a bound is
        // missing.
        slice.withFrom(add).withTo(add);
        return bounds;
    }

    @Test
    void readsAts() throws IOException {
        List<AdjustableAtNode> ats = injector("inject").getAts();
        assertEquals(2, ats.size());
        // Index 1 is the second @At, whose target is c.
        assertEquals("La;c()V", ats.get(1).get("target").orElse(null));
        assertSame(REMAPPER, ats.get(1).getRemapper());
        assertEquals("La;f(I)V", injector("modifyArg").getAt().get("target").orElse(null));
        // modifyConstant declares no at, so there is no first at.
        assertNull(injector("modifyConstant").getAt());
    }

    @Test
    void changesAtsInTheMembersShape() throws IOException {
        AdjustableInjectorNode inject = injector("inject");
        inject.getAt().set("target", "La;g()V");
        // getAt hands out a copy, so a set without a write-back leaves the first target at b.
        assertEquals("La;b()V", inject.getAt().get("target").orElse(null));

        // withAt stores the function's result, which replaces the first at and keeps both.
        inject.withAt(at -> {
            at.set("target", "La;g()V");
            return at;
        });
        assertEquals(2, inject.getAts().size());
        assertEquals("La;g()V", inject.getAt().get("target").orElse(null));

        inject.withAts(ats -> ats.subList(0, 1));
        // Cutting to one at keeps the member a List, because it was read from an array.
        assertInstanceOf(List.class, inject.get("at").orElse(null));
        AdjustableInjectorNode modifyArg = injector("modifyArg");
        modifyArg.setAts(modifyArg.getAts());
        // modifyArg declares a single @At, so writing its ats back stores a single node rather
        // than a list.
        assertInstanceOf(AdjustableAtNode.class, modifyArg.get("at").orElse(null));
    }

    @Test
    void readsSlices() throws IOException {
        // With no slice declared, the bounds come back as the HEAD and TAIL defaults.
        List<AdjustableAtNode> defaults = bounds(injector("modifyConstant").getSlice());
        assertEquals("HEAD", defaults.get(0).get("value").orElse(null));
        assertEquals("TAIL", defaults.get(1).get("value").orElse(null));
        List<AdjustableAtNode> bounds = bounds(injector("inject").getSlice());
        assertEquals("La;d()V", bounds.get(0).get("target").orElse(null));
        assertSame(REMAPPER, bounds.get(0).getRemapper());
        assertSame(REMAPPER, bounds.get(1).getRemapper());
    }

    @Test
    void changesSlicesInTheMembersShape() throws IOException {
        for (String method : new String[]{"modifyConstant", "modifyArg"}) {
            AdjustableInjectorNode injector = injector(method);
            injector.withSlice(slice -> {
                slice.set("id", "first");
                return slice;
            });
            assertEquals("first", injector.getSlice().get("id").orElse(null));
            // The stored shape follows the declared member type: @ModifyConstant takes an array of
            // slices and @ModifyArg a single one.
            assertEquals(method.equals("modifyConstant"), injector.get("slice").orElse(null) instanceof List);
        }
    }

    @Test
    void appliesRefmapToEveryTarget() throws IOException {
        AdjustableInjectorNode inject = injector("inject");
        // The prefix makes every rewritten target differ from its input, so each assertion shows
        // that the refmap was applied.
        inject.applyRefmap(target -> "Lobf;" + target);
        List<AdjustableAtNode> ats = inject.getAts();
        assertEquals("Lobf;La;b()V", ats.get(0).get("target").orElse(null));
        assertEquals("Lobf;La;c()V", ats.get(1).get("target").orElse(null));
        List<AdjustableAtNode> bounds = bounds(inject.getSlice());
        assertEquals("Lobf;La;d()V", bounds.get(0).get("target").orElse(null));
        assertEquals("Lobf;La;e()V", bounds.get(1).get("target").orElse(null));
        // Compared against a freshly read injector, this shows that the refmap leaves the method
        // member alone.
        assertEquals(injector("inject").get("method"), inject.get("method"));
    }

    @Test
    void readsAtsFromAnArrayAndRejectsOtherValues() throws IOException {
        AdjustableInjectorNode inject = injector("inject");
        // An array of nodes is still read as two ats.
        inject.set("at", inject.getAts().toArray(new AnnotationNode[0]));
        assertEquals(2, inject.getAts().size());
        // A String at value is neither a node, a list nor an array, so getAts throws.
        inject.set("at", "HEAD");
        assertThrows(IllegalStateException.class, inject::getAts);
    }
}
