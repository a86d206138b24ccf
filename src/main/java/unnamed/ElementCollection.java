/*
 * A fixed-size collection backed by a private copy of the constructor array. add and remove throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

// An immutable ordered collection of non-null elements.
public final class ElementCollection<E> extends AbstractCollection<E> {
    private final List<E> elements;

    @SafeVarargs
    public ElementCollection(E... elements) {
        // Throws NullPointerException at the first null element.
        for (E element : elements) Objects.requireNonNull(element);
        // The array is cloned, so later writes to the caller's array do not show through.
        this.elements = Arrays.asList(elements.clone());
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
