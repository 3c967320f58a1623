/*
 * An ArrayList subclass, left raw-typed, that adds no members of its own.
 */
package app.list;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableList<T> extends ArrayList implements Serializable {
}
