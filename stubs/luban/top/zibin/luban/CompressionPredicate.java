/* Stand-in for Luban's CompressionPredicate (Luban is not served here): whether a path is
 * compressed at all. */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
