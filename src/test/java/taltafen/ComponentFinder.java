/*
 * Collects depth first every component of a type under a container, so index 0 is the first match
 * in getComponents order.
 */
package taltafen;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/** Finds the components of a type inside a window, in layout order. */
public class ComponentFinder {

    public static <T extends Component> T find(Container container, Class<T> type, int index) {
        List<T> found = new ArrayList<T>();
        collect(container, type, found);
        // An index past the last match throws IndexOutOfBoundsException from List.get.
        return found.get(index);
    }

    private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            // A matching container is added before its own children are searched.
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }
}
