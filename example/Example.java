/*
 * Command-line tool that loads a compiled class, wraps each runtime-visible method annotation as
 * an adjustable injector and rewrites its targets through a refmap built from the remaining
 * arguments. It then prints the method name, the annotation descriptor, and the value and target
 * of every at and slice bound. Annotations with neither ats nor slices are skipped.
 */
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableAtNode;
import com.bawnorton.mixinsquared.adjuster.tools.AdjustableInjectorNode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Reads the class file named by the first argument, applies a refmap made of the other arguments,
 * each <code>key=value</code>, to its injector annotations and prints their ats and slices
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Map<String, String> refmap = new HashMap<>();
        // Starts at 1 because args[0] is the class file path; the split limit of 2 keeps later '='
        // in the value, so "a=b=c" maps a to "b=c", and a repeated key keeps its last value.
        for (int i = 1; i < args.length; i++) {
            String[] entry = args[i].split("=", 2);
            refmap.put(entry[0], entry[1]);
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(Files.readAllBytes(Paths.get(args[0]))).accept(classNode, 0);
        for (MethodNode method : classNode.methods) {
            // ASM leaves this list null when a method has no runtime-visible annotation.
            if (method.visibleAnnotations == null) {
                continue;
            }

            for (AnnotationNode annotation : method.visibleAnnotations) {
                AdjustableInjectorNode injector = new AdjustableInjectorNode(annotation);
                if (injector.getAts().isEmpty() && injector.getSlices().isEmpty()) {
                    continue;
                }

                // Unmapped targets fall back to themselves, so they stay unchanged.
                injector.applyRefmap(target -> refmap.getOrDefault(target, target));
                System.out.println(method.name + ": " + injector.desc);
                injector.getAts().forEach(at -> print("at", at));
                // Missing bounds print as the HEAD or TAIL defaults with an empty target.
                injector.getSlices().forEach(slice -> slice.withFrom(from -> print("slice from", from))
                        .withTo(to -> print("slice to", to)));
            }
        }
    }

    private static AdjustableAtNode print(String name, AdjustableAtNode at) {
        // A missing value prints as "null", and a missing target prints as nothing.
        System.out.println("  " + name + " " + at.get("value").orElse(null) + " " + at.get("target").orElse(""));
        return at;
    }
}
