package com.bawnorton.mixinsquared.adjuster.tools.type;

import java.util.Optional;

/**
 * An annotation whose members can be read and replaced by name
 */
public interface MutableAnnotationNode {
    /**
     * @return the value of the member with the given name<br>
     * If the member is absent, return an empty optional
     */
    <T> Optional<T> get(String key);

    /**
     * Set the member with the given name to the given value, adding the member when absent
     */
    void set(String key, Object value);
}
