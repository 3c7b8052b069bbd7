/*
 * Single operation that decides whether one simple type is a subtype of another.
 */
package types;

public interface SubtypeChecker {
    boolean isSubtype(SimpleType subType, SimpleType superType);
}
